/*
 * Loads a binary sprite archive from a classpath resource and draws its modules with MIDP
 * Graphics. load reads, strictly in order, a module count, then each module as a length-prefixed
 * block that readModule parses or that is skipped, then image paths with region tables, then
 * string groups, and finally creates the requested images. Every module is a tree of Object
 * arrays: [0] holds parts, each with layers, frame rectangles and frame points, and [1] holds
 * picture sets that choose a part and a starting offset. paint resolves a picture-set entry and
 * calls paintModule, which draws layers and recurses into nested modules; getFramePoint and
 * getFrameRect read frame data with the same flip flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSet
{
    /**
     * Indexed by the layer's transform byte XOR the action flags, and the entry is passed to
     * drawRegion as its transform argument.
     */
    private static final byte[] transformOrder = new byte[]{0, 6, 2, 4, 1, 7, 3, 5};
    private boolean             loaded;
    /**
     * modules[i] stays null for modules that load skipped; otherwise [0] holds the parts and [1]
     * the picture sets, while readModule leaves [2] unset.
     */
    Object                      modules[][];
    /**
     * imagePaths[k][0] is the resource path given to Image.createImage, and [1] is a short[][] of
     * regions, each {x, y, width, height} as passed to drawRegion.
     */
    private Object              imagePaths[][];
    /**
     * Filled lazily by getImage, with the same indices as imagePaths.
     */
    Image                       images[];
    private String              strings[][];

    public final void unload()
    {
        // After this, getModuleCount returns -1 and getImage throws NullPointerException until
        // load runs again.
        modules = null;
        imagePaths = null;
        images = null;
        strings = null;
        System.gc();
    }

    public final int getModuleCount()
    {
        // The count includes the null slots of skipped modules.
        if (modules != null)
            return modules.length;
        return -1;
    }

    private void readModule(final DataInputStream stream, int indice)
    { // ***Class Module
        try
        {
            // Every count is read as an unsigned byte (0..255), and the field order must match the
            // archive exactly. On an exception, modules[indice] is left partly built and load
            // carries on reading without knowing about the failure.
            modules[indice] = new Object[3];

            Object module[][] = new Object[stream.readByte() & 0xFF][];
            
            for (int j = 0; j < module.length; j++)
            { // ***Class Module: Class Part
                Object part[][] = new Object[stream.readByte() & 0xFF][];
                
                // part.layers
                for (int a = 0; a < part.length; a++)
                {
                    // Each layer takes three slots: [0] a one-byte type array, [1] byte data, [2]
                    // short data. The read order differs by type; fillRect and drawRect read two
                    // shorts before their colour bytes.
                    byte[] type_t = new byte[1];
                    type_t[0] = stream.readByte();
                    part[a] = new Object[3];
                    part[a][0] = type_t;

                    byte[] color = null;
                    short[] position = null;

                    if (type_t[0] == 0)
                    { // image region: picture, region, transform, offset
                        // As paintModule reads them, the three bytes are picture index, region
                        // index and transform, and the two shorts are the offset.
                        color = new byte[3];
                        position = new short[2];
                        
                        color[0] = stream.readByte();
                        color[1] = stream.readByte();
                        color[2] = stream.readByte();                    
                        position[0] = stream.readShort();
                        position[1] = stream.readShort();
                    }
                    else if (type_t[0] == 1)
                    { // fillRect

                        // paintModule uses position[0..1] as width and height and position[2..3]
                        // as offset.
                        position = new short[4];
                        color = new byte[3];

                        position[0] = stream.readShort();
                        position[1] = stream.readShort();
                        color[0] = stream.readByte();
                        color[1] = stream.readByte();
                        color[2] = stream.readByte();
                        position[2] = stream.readShort();
                        position[3] = stream.readShort();
                    }
                    else if (type_t[0] == 2)
                    { // drawRect

                        position = new short[4];
                        color = new byte[3];

                        position[0] = stream.readShort();
                        position[1] = stream.readShort();
                        color[0] = stream.readByte();
                        color[1] = stream.readByte();
                        color[2] = stream.readByte();
                        position[2] = stream.readShort();
                        position[3] = stream.readShort();
                    }
                    else if (type_t[0] == 3)
                    {

                        // Types 3, 4 and 5 are read only so that the stream stays aligned;
                        // paintModule has no case for them, so they draw nothing.
                        position = new short[2];
                        color = new byte[7];

                        color[0] = stream.readByte();
                        color[1] = stream.readByte();
                        color[2] = stream.readByte();
                        color[3] = stream.readByte();
                        color[4] = stream.readByte();
                        color[5] = stream.readByte();
                        color[6] = stream.readByte();
                        position[0] = stream.readShort();
                        position[1] = stream.readShort();
                    }
                    else if (type_t[0] == 4)
                    {
                        position = new short[4];
                        position[0] = stream.readShort();
                        position[1] = stream.readShort();
                        position[2] = stream.readShort();
                        position[3] = stream.readShort();
                    }
                    else if (type_t[0] == 5)
                    {
                        position = new short[2];
                        position[0] = stream.readShort();
                        position[1] = stream.readShort();
                    }
                    else if (type_t[0] == 6)
                    { // nested module: module type, part, offset
                        position = new short[2];
                        // The two bytes are the module index and the part index of the module to
                        // paint here, and the shorts are its extra offset.
                        color = new byte[2];
                        color[0] = stream.readByte();
                        color[1] = stream.readByte();

                        position[0] = stream.readShort();
                        position[1] = stream.readShort();
                    }

                    // An unknown type reads nothing more and stores null data, so the bytes that
                    // follow are parsed as the next layer.
                    part[a][1] = color;
                    part[a][2] = position;
                }
                module[j] = new Object[3];
                module[j][0] = part;

                // part.frameRects
                Object temp[] = new Object[stream.readByte() & 0xFF];
                // Frame rectangles are grouped per animation, each as {x, y, width, height}, and
                // getFrameRect reads them.
                for (int b = 0; b < temp.length; b++)
                {
                    Object temp2[] = new Object[stream.readByte() & 0xFF];
                    for (int b1 = 0; b1 < temp2.length; b1++)
                    {
                        short point[] = new short[4];

                        point[0] = stream.readShort();
                        point[1] = stream.readShort();
                        point[2] = stream.readShort();
                        point[3] = stream.readShort();

                        temp2[b1] = point;
                    }
                    temp[b] = temp2;
                }
                module[j][1] = temp;

                // part.framePoints
                temp = new Object[stream.readByte() & 0xFF];
                // Frame points are grouped per animation, each as {x, y}, and getFramePoint reads
                // them.
                for (int b = 0; b < temp.length; b++)
                {
                    Object temp2[] = new Object[stream.readByte() & 0xFF];
                    for (int b1 = 0; b1 < temp2.length; b1++)
                    {
                        short point[] = new short[2];

                        point[0] = stream.readShort();
                        point[1] = stream.readShort();

                        temp2[b1] = point;
                    }
                    temp[b] = temp2;
                }
                module[j][2] = temp;
            }
            modules[indice][0] = module;

            // module.picturePositions
            Object pictureSets[] = new Object[stream.readByte() & 0xFF];

            for (int a = 0; a < pictureSets.length; a++)
            {
                // paint takes the first byte of each entry as the part index and the short pair as
                // the starting offset.
                Object picturePositions[][] = new Object[stream.readByte() & 0xFF][2];
                // 2 * [0] posModule [1] pointPosition
                for (int b = 0; b < picturePositions.length; b++) // por cada picture de un modulo
                {
                    byte temp[] = new byte[2];
                    temp[0] = stream.readByte();
                    temp[1] = stream.readByte();
                    picturePositions[b][0] = temp;
                    short temp2[] = new short[2];
                    temp2[0] = stream.readShort();
                    temp2[1] = stream.readShort();
                    picturePositions[b][1] = temp2;
                }
                pictureSets[a] = picturePositions;
            }
            modules[indice][1] = pictureSets;

        }
        catch (Exception e)
        {
            System.out.println("Test load");
            e.printStackTrace();
            return;
        }
    }

    public final boolean load(String inputName, int sectoresToLoad[], int picturesToLoad[])
    {

        // Preparar lista de sectores para cargar
        
        int[] sortedModules = null;

        // The request is copied, so the caller's array is not reordered, and then sorted ascending
        // to match the single forward pass below. A duplicate index blocks all further matches,
        // e.g. {1,1,3} reads module 1 and then skips module 3.
        if (sectoresToLoad != null){
            int[] copy = new int[sectoresToLoad.length];
            for (int i = 0; i < sectoresToLoad.length; i++){
                copy[i] = sectoresToLoad[i];
            }
            
            // ordenar indirection en caso de
            // que sectoresToLoad no esté
            // ordenado
     
            for (int i = 0; i < copy.length; i++) {
                for (int j = i; j < copy.length; j++) {
                    if (copy[i] > copy[j]) {
                        int tmp = copy[i];
                        copy[i] = copy[j];
                        copy[j] = tmp;
                    }
                }
            }
            
            sortedModules = copy;
        }
            
        // loaded stays false through a failed load, and only a successful run sets it true at the
        // end.
        loaded = false;

        InputStream is = (SpriteSet.class).getResourceAsStream(inputName);
        if (is == null)
            return false;

        DataInputStream stream = new DataInputStream(is);

        try
        {
            int moduleCount = stream.readByte() & 0xFF;

            // The previous module tree is released before the new one is allocated.
            modules = null;
            System.gc();
            
            this.modules = new Object[moduleCount][];
            
            int b = 0;
            
            for (int i = 0; i < moduleCount; i++)
            {	
            	// Each module is preceded by its byte length, so unrequested ones are skipped. b
            	// walks sortedModules and advances only when a module is read, e.g. a request of
            	// {3,1} reads modules 1 and 3 and skips the rest; a null request reads every
            	// module.
            	int moduleLength = stream.readInt();
            	if (sortedModules != null && (b >= sortedModules.length || sortedModules[b] != i)){
            		stream.skipBytes(moduleLength);
            	} else {
            		readModule(stream, i);
            		b++;
            	}      
            }
            
            imagePaths = new Object[stream.readByte() & 0xFF][2];
            images = new Image[imagePaths.length];

            for (int k = 0; k < imagePaths.length; k++)
            {
                // Each region is four shorts, read in the order x, y, width, height.
                short regions[][] = new short[stream.readByte() & 0xFF][4];

                for (int i = 0; i < regions.length; i++)
                    for (int j = 0; j < regions[i].length; j++)
                        regions[i][j] = stream.readShort();

                imagePaths[k][0] = stream.readUTF();
                imagePaths[k][1] = regions;

            }

            strings = new String[stream.readByte() & 0xFF][];

            for (int i = 0; i < strings.length; i++)
            {
                strings[i] = new String[stream.readByte() & 0xFF];

                for (int j = 0; j < strings[i].length; j++)
                {
                    strings[i][j] = stream.readUTF();
                }
            }

            // A null picturesToLoad creates every image now; otherwise only the listed ones, and
            // the rest are created on first use, while getImage ignores out-of-range ids.
            if (picturesToLoad == null){
                for (int i = 0; i < imagePaths.length; i++) {
                    getImage(i);
                }
            } else {
                for (int i = 0; i < picturesToLoad.length; i++) {
                    getImage(picturesToLoad[i]);
                }
            }
               
            stream.close();
        }
        catch (Exception e)
        {
            // Any read error closes the stream and returns false; arrays already replaced keep
            // their partial contents.
            e.printStackTrace();
            try
            {
                stream.close();
            }
            catch (Exception closeError) {}
            return false;
        }

        return (loaded = true);
    }

    public final Image getImage(int id)
    {
        // Returns null for ids outside images, and throws NullPointerException if load never
        // allocated images. A failed createImage is printed and leaves the slot null, so the next
        // call tries again.
        if (id < images.length && id >= 0)
        {
            if (images[id] == null)
            {
                try
                { // load local
                    images[id] = Image.createImage((String) imagePaths[id][0]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return images[id];
        }
        return null;
    }

    // action flags: 2 = horizontal flip, 4 = vertical flip
    public final short[] getFramePoint(int type, int n, int anim, int j, int x, int y, int action, int offsetX, int offsetY)
    {
        // Reads point j of animation anim in part n. Flag 2 negates x and flag 4 negates y after
        // the offsets are added, e.g. point x 5, offsetX 2, flag 2, x 100: x1 = -7, giving 93.
        // Sums are cast to short and wrap outside its range.
        Object frame[] = (Object[]) ((Object[]) ((Object[][]) modules[type][0])[n][2])[anim];

        int x1 = offsetX + ((short[]) frame[j])[0];
        int y1 = offsetY + ((short[]) frame[j])[1];

        if ((action & 2) > 0)
            x1 = -x1;

        if ((action & 4) > 0)
            y1 = -y1;

        short ret[] = new short[2];
        ret[0] = (short) (x1 + x);
        ret[1] = (short) (y1 + y);
        return ret;
    }

    public final short[] getFrameRect(int type, int n, int anim, int j, int x, int y, int action, int offsetX, int offsetY)
    {
        Object frame[] = (Object[]) ((Object[][]) modules[type][0])[n][1];
        // Returns null when the part has no frame rectangles or the chosen animation is empty.
        if (frame == null || frame.length == 0)
            return null;
        if ((frame = (Object[]) frame[anim]) == null || frame.length == 0)
            return null;

        int x1 = offsetX + ((short[]) frame[j])[0];
        int y1 = offsetY + ((short[]) frame[j])[1];

        // A mirrored rectangle also subtracts its width minus one, so it covers the mirrored
        // pixels, e.g. x 5, width 10: -5-10+1 = -14, spanning -14..-5 as the mirror of 5..14.
        if ((action & 2) > 0)
            x1 = -x1 - ((short[]) frame[j])[2] + 1;

        if ((action & 4) > 0)
            y1 = -y1 - ((short[]) frame[j])[3] + 1;

        short ret[] = new short[4];
        ret[0] = (short) (x1 + x);
        ret[1] = (short) (y1 + y);
        ret[2] = ((short[]) frame[j])[2];
        ret[3] = ((short[]) frame[j])[3];
        return ret;
    }

    /**
     * Draws layers in stored order, so later layers cover earlier ones. overrides replaces pictures
     * by index; a null array or a missing slot falls back to this archive's images. Nested modules
     * must not refer back in a cycle, or the recursion never ends.
     */
    private void paintModule(Graphics g, int x, int y, Image overrides[], int type, int n, int action, int offsetX, int offsetY)
    {
        // The layer list of part n in module type.
        Object module[][] = (Object[][]) ((Object[][]) modules[type][0])[n][0];

        for (int m = 0; m < module.length; m++)
        {
            switch (((byte[]) module[m][0])[0])
            {
            case 0: // image region
            {
                int layerAction = action;
                int picture = ((byte[]) module[m][1])[0] & 0xFF;
                int position = 0;
                Image image;

                // The override array is indexed by the same picture index as this archive's
                // images.
                if (overrides == null || overrides.length <= picture || overrides[picture] == null)
                    image = getImage(picture);
                else
                    image = overrides[picture];

                // A missing image skips only this layer; later layers are still drawn.
                if (image == null)
                    break;
                position = ((byte[]) module[m][1])[1] & 0xFF;
                // b is the region {x, y, width, height} in the picture's region table.
                short b[] = ((short[][]) imagePaths[picture][1])[position];
                byte space = ((byte[]) module[m][1])[2];
                short poX = ((short[]) module[m][2])[0];
                short poY = ((short[]) module[m][2])[1];
                int posX = offsetX + poX;
                int posY = offsetY + poY;
                
                // bit 0 of the layer transform swaps width and height
                if((space&0x01) > 0){
                	// Once width and height are swapped, mirroring uses b[3] as the width and b[2]
                	// as the height. A single flip is exchanged for the other flag before it is
                	// combined with the transform, while both flags together stay as they are.
                	if((layerAction & 2) > 0 && (layerAction & 4) > 0){
                		posX = -posX - b[3]+1;
                		posY = -posY - b[2]+1;
                	}else if((layerAction & 2) > 0){
                		posX = -posX - b[3]+1;
                		layerAction =  ((layerAction)&(~2)) | 4;
                	}else if((layerAction & 4) > 0){
                		posY = -posY - b[2]+1;
                		layerAction = ((layerAction)&(~4)) | 2;
                	}
                }else{
                    // For an unswapped region the mirror uses b[2] as the width and b[3] as the
                    // height, the same way getFrameRect does.
                    if ((layerAction & 2) > 0)
                    	posX = -posX - b[2]+1;
                    
                    if ((layerAction & 4) > 0)
                        posY = -posY - b[3]+1;
            	}

                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x + posX, y + posY is the region's
                // top-left corner.
                int tr = space ^ layerAction;
                g.drawRegion(image, b[0], b[1], b[2], b[3], transformOrder[tr], x + posX, y + posY, 20);
                break;
            }
            case 1:
            { // LAYER fillRect
                byte color[] = ((byte[]) module[m][1]);
                short point[] = ((short[]) module[m][2]);

                int posX = offsetX + point[2];
                int posY = offsetY + point[3];

                // Mirrors around the anchor using width point[0] and height point[1]; colour bytes
                // are masked to 0..255.
                if ((action & 2) > 0)
                    posX = -posX - point[0] + 1;

                if ((action & 4) > 0)
                    posY = -posY - point[1] + 1;

                g.setColor(color[0] & 0xff, color[1] & 0xff, color[2] & 0xff);
                g.fillRect(x + posX, y + posY, point[0], point[1]);
                break;
            }
            case 2:
            { // LAYER drawRect
                byte color[] = ((byte[]) module[m][1]);
                short point[] = ((short[]) module[m][2]);

                int posX = offsetX + point[2];
                int posY = offsetY + point[3];

                // Uses the same mirroring as fillRect, and only the outline is drawn.
                if ((action & 2) > 0)
                    posX = -posX - point[0] + 1;

                if ((action & 4) > 0)
                    posY = -posY - point[1] + 1;

                g.setColor(color[0] & 0xff, color[1] & 0xff, color[2] & 0xff);
                g.drawRect(x + posX, y + posY, point[0], point[1]);
                break;
            }
            case 6:
            { // LAYER module_p
                byte pos[] = ((byte[]) module[m][1]);
                short move[] = ((short[]) module[m][2]);

                int posX = offsetX + move[0];
                int posY = offsetY + move[1];

                // Offsets add up, so the nested module is placed relative to this layer, while the
                // action flags are passed unchanged; pos[0] picks the module and pos[1] the part.
                paintModule(g, x, y, overrides, pos[0], pos[1], action, posX, posY);
                break;
            }
            default:
                break;
            }
        }

    }

    public final void paint(Graphics g, int x, int y, Image images[], int type, int moduleSet, int pos, int action)
    {
        // moduleSet picks a picture set and pos an entry in it; that entry's offset becomes the
        // starting offsetX and offsetY.
        Object module[][] = (Object[][]) ((Object[]) modules[type][1])[moduleSet];

        // The part index is masked to 0..255, and the images argument serves as overrides for the
        // whole recursive draw.
        paintModule(g, x, y, images, type, ((byte[]) module[pos][0])[0] & 0xFF, action,
                ((short[]) module[pos][1])[0], ((short[]) module[pos][1])[1]);

    }

}
