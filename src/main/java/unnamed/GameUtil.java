/*
 * Wraps MIDP Graphics drawing so that each draw resets the clip to a fixed 240x320 area, and
 * parses integer tables out of text resources on the classpath. Both loaders read the whole
 * resource into a string and walk it with indexOf, so they depend on exact brace and comma
 * placement. On failure they print a message and return null or a partly filled array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
   public static void drawImage(Graphics g, Image img, int x0, int y0, int anchor) {
      // Draws the whole image as a region that starts at source 0,0, with no transform.
      drawRegion(g, img, x0, y0, img.getWidth(), img.getHeight(), 0, 0, anchor);
      g.setClip(0, 0, 240, 320);
   }

   public static void drawRgb(Graphics g, int[] argb, int interval, int scanLength, int locX, int locY, int w, int h, boolean processAlpha) {
      g.drawRGB(argb, 0, scanLength, locX, locY, w, h, processAlpha);
      g.setClip(0, 0, 240, 320);
   }


   /**
    * The arguments come in a different order from Graphics.drawRegion: destination first, then
    * size and source; the transform is always 0 (none).
    */
   public static void drawRegion(Graphics g, Image img, int x0, int y0, int w, int h, int srcX, int srcY, int anchor) {
      g.drawRegion(img, srcX, srcY, w, h, 0, x0, y0, anchor);
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Expects "{cols,rows," followed by one "{" per row. Every value, including the last in a row,
    * must be followed by a comma: "{2,1,{4,5,}}" gives one row {4,5}.
    */
   public static int[][] loadArray2D(String fileName) {
      int[][] table = null;
      String text = null;

      try {
         InputStream in = "".getClass().getResourceAsStream(fileName);
         // The buffer is sized from available(), so the whole resource is assumed to be readable
         // in one go.
         byte[] bytes = new byte[in.available()];
         new DataInputStream(in).readFully(bytes);
         in.close();
         text = new String(bytes);
         int open = text.indexOf("{", 0);
         int pos = text.indexOf(",", open + 1);
         int cols = Integer.parseInt(text.substring(open + 1, pos));
         int end = text.indexOf(",", pos + 1);
         int rows = Integer.parseInt(text.substring(pos + 1, end));
         table = new int[rows][cols];

         for(int row = 0; row < rows; ++row) {
            // The search starts from end, the comma after the previous value, so it finds the next
            // row's opening brace.
            int rowStart = text.indexOf("{", end);
            pos = rowStart + 1;

            for(int col = 0; col < cols; ++col) {
               end = text.indexOf(",", pos);
               table[row][col] = Integer.parseInt(text.substring(pos, end));
               pos = end + 1;
            }
         }
      } catch (Exception ex) {
         // If parsing fails after the table is allocated, the rows already read are kept and the
         // rest stay zero.
         System.out.println("loadTextBin arry err!!");
      }

      return table;
   }

   /**
    * Expects every number wrapped in braces, with the count first: "{3}{5}{7}{9}" yields {5,7,9}.
    */
   public static int[] loadIntArray(String fileName) {
      int[] values = null;
      String text = null;

      try {
         InputStream in = "".getClass().getResourceAsStream(fileName);
         byte[] bytes = new byte[in.available()];
         new DataInputStream(in).readFully(bytes);
         in.close();
         text = new String(bytes);
         int start = text.indexOf("{", 0) + 1;
         int end = text.indexOf("}", start);
         int count = Integer.parseInt(text.substring(start, end));
         values = new int[count];
         int pos = text.indexOf("{", end);
         pos = pos + 1;

         for(int i = 0; i < count; ++i) {
            end = text.indexOf("}", pos);
            values[i] = Integer.parseInt(text.substring(pos, end));
            pos = end + 1;
            // After the final value indexOf returns -1, which makes pos 0, but the loop ends
            // there.
            pos = text.indexOf("{", pos);
            ++pos;
         }
      } catch (Exception e) {
         System.out.println("loadGameSettingList arry err!!");
      }

      return values;
   }
}
