package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every draw helper resets the clip to the full 240x320 screen afterwards, so a clip set by the
 * caller does not carry over to later draws.
 */
public final class GameUtil {
   public static void drawImage(Graphics g, Image img, int x0, int y0, int anchor) {
      drawRegion(g, img, x0, y0, img.getWidth(), img.getHeight(), 0, 0, anchor);
      g.setClip(0, 0, 240, 320);
   }

   public static void drawRgb(Graphics g, int[] argb, int interval, int scanLength, int locX, int locY, int w, int h, boolean bProcessAlpha) {
      g.drawRGB(argb, 0, scanLength, locX, locY, w, h, bProcessAlpha);
      g.setClip(0, 0, 240, 320);
   }


   public static void drawRegion(Graphics g, Image img, int x0, int y0, int w, int h, int x_src, int y_src, int anchor) {
      g.drawRegion(img, x_src, y_src, w, h, 0, x0, y0, anchor);
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Reads "{cols,rows," followed by one group per row. Each group opens with "{" and every value
    * is followed by a comma, the last included. "{2,3,{1,2,}{3,4,}{5,6,}" gives int[3][2]. Lookup
    * goes through String's class, so paths need a leading "/". On a parse error the message is
    * printed and the result is null, or partly filled if the header was read.
    */
   public static int[][] loadArray2D(String fileName) {
      int[][] DArr_int = null;
      String text = null;

      try {
         InputStream e = "".getClass().getResourceAsStream(fileName);
         byte[] lengthParam = new byte[e.available()];
         new DataInputStream(e).readFully(lengthParam);
         e.close();
         text = new String(lengthParam);
         int index2 = text.indexOf("{", 0);
         int index = text.indexOf(",", index2 + 1);
         int rowSize = Integer.parseInt(text.substring(index2 + 1, index));
         int columnSize = text.indexOf(",", index + 1);
         int intValue = Integer.parseInt(text.substring(index + 1, columnSize));
         DArr_int = new int[intValue][rowSize];

         for(int x = 0; x < intValue; ++x) {
            int arrIndex = text.indexOf("{", columnSize);
            index = arrIndex + 1;

            for(int y = 0; y < rowSize; ++y) {
               columnSize = text.indexOf(",", index);
               DArr_int[x][y] = Integer.parseInt(text.substring(index, columnSize));
               index = columnSize + 1;
            }
         }
      } catch (Exception ex) {
         System.out.println("loadTextBin arry err!!");
      }

      return DArr_int;
   }

   /**
    * Reads "{n}" followed by n values, each in braces: "{3}{7}{8}{9}" gives {7, 8, 9}. Errors
    * return null or a partly filled array, as in loadArray2D.
    */
   public static int[] loadIntArray(String fileName) {
      int[] tempArray = null;
      String text = null;

      try {
         InputStream dataSize = "".getClass().getResourceAsStream(fileName);
         byte[] index = new byte[dataSize.available()];
         new DataInputStream(dataSize).readFully(index);
         dataSize.close();
         text = new String(index);
         int start = text.indexOf("{", 0) + 1;
         int index2 = text.indexOf("}", start);
         int dataSize1 = Integer.parseInt(text.substring(start, index2));
         tempArray = new int[dataSize1];
         int pos = text.indexOf("{", index2);
         pos = pos + 1;

         for(int i = 0; i < dataSize1; ++i) {
            index2 = text.indexOf("}", pos);
            tempArray[i] = Integer.parseInt(text.substring(pos, index2));
            pos = index2 + 1;
            // After the last value no "{" remains, so pos becomes 0; this is harmless because the
            // loop then ends.
            pos = text.indexOf("{", pos);
            ++pos;
         }
      } catch (Exception e) {
         System.out.println("loadGameSettingList arry err!!");
      }

      return tempArray;
   }
}
