import java.awt.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder resources that the game loads from the classpath.
 * Run from the repository root:  java tools/ResGen.java [src/main/java] [src/main/resources]
 * Needs the Debian package fonts-wqy-zenhei (font "WenQuanYi Zen Hei Sharp") for the .bmf glyphs.
 * Art is flat colour; cards, suits and digit strips are drawn legibly with a small pixel font.
 */
public class ResGen {
  static Path out;
  static int files;
  static String chars; // every char that appears in a string or char literal of the sources

  public static void main(String[] a) throws Exception {
    Path src = Paths.get(a.length > 0 ? a[0] : "src/main/java");
    out = Paths.get(a.length > 1 ? a[1] : "src/main/resources");
    chars = literalChars(src);
    Scenes.startPath();
    Scenes.battle();
    Scenes.titleEnding();
    Scenes.map();
    Scenes.miniGame();
    Scenes.house();
    Scenes.selection();
    System.out.println(files + " files written under " + out);
  }

  // --- output helpers
  static void write(String path, byte[] data) throws IOException {
    Path p = out.resolve(path.substring(1));
    Files.createDirectories(p.getParent());
    Files.write(p, data);
    files++;
  }

  static void txt(String path, String s) throws IOException { write(path, s.getBytes("US-ASCII")); }

  static byte[] pngBytes(BufferedImage im) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ImageIO.write(im, "png", b);
    return b.toByteArray();
  }

  static void png(String path, BufferedImage im) throws IOException { write(path, pngBytes(im)); }

  static BufferedImage img(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); }

  static Graphics2D g(BufferedImage im, int rgb) {
    Graphics2D g = im.createGraphics();
    g.setColor(new Color(rgb, true));
    return g;
  }

  /** Flat colour art: opaque rect (flat), ellipse (blob) or rect inset by a transparent pixel (card). */
  static void art(String path, int w, int h, int rgb, int kind) throws IOException {
    BufferedImage im = img(w, h);
    Graphics2D g = g(im, 0xFF000000 | rgb);
    if (kind == 1) g.fillOval(1, 1, w - 2, h - 2); else g.fillRect(kind, kind, w - 2 * kind, h - 2 * kind);
    png(path, im);
  }

  static void flat(String p, int w, int h, int rgb) throws IOException { art(p, w, h, rgb, 0); }

  /** Pixel 0 stays transparent, so tinting and recolouring keep the shape. */
  static void blob(String p, int w, int h, int rgb) throws IOException { art(p, w, h, rgb, 1); }

  static void card(String p, int w, int h, int rgb) throws IOException { art(p, w, h, rgb, 2); }

  // --- 3x5 pixel font
  static final String PF = "0123456789AJQKOERX+-";
  static final int[] PG = {
    0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF, // 0-9
    0x2BED, 0x126A, 0x2B73, 0x5D6D, 0x2B6A, 0x79E7, 0x6BAD, 0x5AAD, 0x05D0, 0x01C0};

  /** Draws text with the 3x5 font, each pixel sx by sy, left-top at (x, y). */
  static void ptext(Graphics2D g, String s, int x, int y, int sx, int sy) {
    for (int i = 0; i < s.length(); i++) {
      int bits = PG[PF.indexOf(s.charAt(i))];
      for (int r = 0; r < 5; r++)
        for (int c = 0; c < 3; c++)
          if ((bits >> (14 - r * 3 - c) & 1) != 0) g.fillRect(x + c * sx, y + r * sy, sx, sy);
      x += 4 * sx;
    }
  }

  /** Text centred in the cell (cx, cy, cw, ch), scaled as large as fits. */
  static void ptextIn(Graphics2D g, String s, int cx, int cy, int cw, int ch) {
    int n = s.length();
    int sx = Math.max(1, (cw + 1) / (4 * n)), sy = Math.max(1, (ch - 1) / 5);
    sy = Math.min(sy, 2 * sx);
    sx = Math.min(sx, sy);
    int w = (4 * n - 1) * sx, h = 5 * sy;
    ptext(g, s, cx + (cw - w) / 2, cy + (ch - h) / 2, sx, sy);
  }

  /** Strip of ten digit cells, digits in rgb on a transparent ground. */
  static void digits(String path, int cw, int ch, int rgb) throws IOException {
    BufferedImage im = img(cw * 10, ch);
    Graphics2D g = g(im, 0xFF000000 | rgb);
    for (int d = 0; d < 10; d++) ptextIn(g, "" + d, d * cw, 0, cw, ch);
    png(path, im);
  }

  // --- sounds
  /** A quiet arpeggio of the given length in seconds (120 bpm, 96 ticks per quarter note). */
  static void midi(String path, int seed, int seconds) throws IOException {
    Buf t = new Buf().b(0, 0xC0, seed % 8); // program change
    int[] scale = {60, 64, 67, 72, 67, 64};
    for (int i = 0; i < 2 * seconds; i++) {
      int n = scale[(i + seed) % 6];
      t.b(0, 0x90, n, 40, 0x60, 0x80, n, 0); // note on, off 96 ticks later
    }
    t.b(0, 0xFF, 0x2F, 0);
    Buf d = new Buf();
    d.writeBytes("MThd".getBytes());
    d.i(6).s(0, 1, 96).writeBytes("MTrk".getBytes());
    d.i(t.size()).writeBytes(t.toByteArray());
    write(path, d.toByteArray());
  }

  /** 0.2 s fading sine beep, 8 kHz 8-bit mono PCM. */
  static void wav(String path, int hz) throws IOException {
    int n = 1600;
    Buf b = new Buf();
    b.writeBytes("RIFF".getBytes()); le(b, 36 + n, 4); b.writeBytes("WAVEfmt ".getBytes());
    le(b, 16, 4); le(b, 1, 2); le(b, 1, 2); le(b, 8000, 4); le(b, 8000, 4); le(b, 1, 2); le(b, 8, 2);
    b.writeBytes("data".getBytes()); le(b, n, 4);
    for (int i = 0; i < n; i++) b.write(128 + (int) (40 * Math.sin(2 * Math.PI * hz * i / 8000) * (n - i) / n));
    write(path, b.toByteArray());
  }

  static void le(ByteArrayOutputStream b, int v, int n) {
    for (int i = 0; i < n; i++) b.write(v >> (8 * i));
  }

  // --- .txt tables (GameUtil)
  static String ints(int... v) {
    StringBuilder s = new StringBuilder("{" + v.length + "}");
    for (int x : v) s.append('{').append(x).append('}');
    return s.append("\r\n").toString();
  }

  static String table(int[][] rows) {
    StringBuilder s = new StringBuilder("{" + rows[0].length + "," + rows.length + ",\r\n");
    for (int[] r : rows) {
      s.append('{');
      for (int x : r) s.append(x).append(',');
      s.append("}\r\n");
    }
    return s.append("}\r\n").toString();
  }

  // --- .bmf fonts (BitmapFont)
  static String literalChars(Path src) throws IOException {
    TreeSet<Character> set = new TreeSet<>();
    for (char c = 32; c < 127; c++) set.add(c);
    List<Path> ps = new ArrayList<>();
    try (var w = Files.walk(src)) { w.filter(p -> p.toString().endsWith(".java")).forEach(ps::add); }
    for (Path p : ps) {
      String s = Files.readString(p);
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '/' && i + 1 < s.length() && s.charAt(i + 1) == '/') i = s.indexOf('\n', i);
        else if (c == '/' && i + 1 < s.length() && s.charAt(i + 1) == '*') i = s.indexOf("*/", i + 2) + 1;
        else if (c == '"' || c == '\'') {
          for (i++; s.charAt(i) != c; i++) {
            char d = s.charAt(i);
            if (d == '\\') {
              d = s.charAt(++i);
              if (d == 'u') { while (s.charAt(i) == 'u') i++; d = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 3; }
              else if (d >= '0' && d <= '7') continue;
              else if ("ntrbf".indexOf(d) >= 0) continue;
            }
            if (d >= 32) set.add(d);
          }
        }
        if (i < 0) break;
      }
    }
    StringBuilder b = new StringBuilder();
    for (char c : set) b.append(c);
    return b.toString();
  }

  /** Renders every literal char with a bitmap CJK font: white fill with a dark 1-px outline. */
  static void bmf(String path, int size, int fill) throws IOException {
    Font font = new Font("WenQuanYi Zen Hei Sharp", Font.PLAIN, size);
    if (!font.getFamily().startsWith("WenQuanYi"))
      throw new IllegalStateException("font missing: apt-get install fonts-wqy-zenhei");
    String cs = "";
    for (char c : chars.toCharArray()) if (font.canDisplay(c)) cs += c;
    int n = cs.length(), cell = size + 4, atlasW = 511;
    BufferedImage tmp = img(cell, cell);
    int[] rect = new int[n];
    byte[] ox = new byte[n], oy = new byte[n], adv = new byte[n];
    List<int[]> pix = new ArrayList<>();
    int min = 0, max = 0, x = 0, y = 0, rowH = 0, base = size;
    for (int i = 0; i < n; i++) {
      Graphics2D g = tmp.createGraphics();
      g.setComposite(AlphaComposite.Clear); g.fillRect(0, 0, cell, cell);
      g.setComposite(AlphaComposite.SrcOver); g.setColor(Color.WHITE); g.setFont(font);
      g.drawString(String.valueOf(cs.charAt(i)), 2, base);
      adv[i] = (byte) g.getFontMetrics().charWidth(cs.charAt(i));
      g.dispose();
      int x0 = cell, y0 = cell, x1 = -1, y1 = -1;
      for (int yy = 0; yy < cell; yy++)
        for (int xx = 0; xx < cell; xx++)
          if (tmp.getRGB(xx, yy) >>> 24 > 127) {
            x0 = Math.min(x0, xx); x1 = Math.max(x1, xx); y0 = Math.min(y0, yy); y1 = Math.max(y1, yy);
          }
      if (x1 < 0) { rect[i] = 0; continue; } // advance only (space)
      x0--; y0--; x1++; y1++; // room for the outline
      int w = x1 - x0 + 1, h = y1 - y0 + 1;
      if (x + w > atlasW) { x = 0; y += rowH; rowH = 0; }
      int[] p = new int[w * h];
      for (int yy = 0; yy < h; yy++)
        for (int xx = 0; xx < w; xx++) {
          int sx = x0 + xx, sy = y0 + yy;
          if (on(tmp, sx, sy, cell)) p[yy * w + xx] = 2;
          else for (int k = 0; k < 9; k++)
            if (on(tmp, sx + k % 3 - 1, sy + k / 3 - 1, cell)) p[yy * w + xx] = 1;
        }
      pix.add(new int[]{x, y, w, h}); pix.add(p);
      rect[i] = x | y << 9 | w << 18 | h << 25;
      ox[i] = (byte) (x0 - 2); oy[i] = (byte) (y0 - base);
      min = Math.min(min, y0 - base); max = Math.max(max, y1 - base + 1);
      x += w; rowH = Math.max(rowH, h);
    }
    int atlasH = y + rowH;
    if (atlasH > 511) throw new IllegalStateException(path + ": atlas too tall " + atlasH);
    byte[] r = {0, 0, (byte) (fill >> 16)}, gg = {0, 0x20, (byte) (fill >> 8)}, bb = {0, 0x20, (byte) fill}, al = {0, -1, -1};
    BufferedImage atlas = new BufferedImage(atlasW, atlasH, BufferedImage.TYPE_BYTE_BINARY,
        new IndexColorModel(2, 3, r, gg, bb, al));
    WritableRaster ras = atlas.getRaster();
    for (int i = 0; i < pix.size(); i += 2) {
      int[] q = pix.get(i), p = pix.get(i + 1);
      for (int k = 0; k < p.length; k++) ras.setSample(q[0] + k % q[2], q[1] + k / q[2], 0, p[k]);
    }
    byte[] pngb = pngBytes(atlas);
    if (pngb.length > 65535) throw new IllegalStateException(path + ": atlas PNG too large");
    Buf d = new Buf().s(32, 127).utf(cs).b(min, max).s(n);
    for (int v : rect) d.i(v);
    d.writeBytes(ox); d.writeBytes(oy); d.writeBytes(adv);
    d.b(0).s(pngb.length).writeBytes(pngb);
    write(path, d.toByteArray());
  }

  static boolean on(BufferedImage im, int x, int y, int cell) {
    return x >= 0 && y >= 0 && x < cell && y < cell && im.getRGB(x, y) >>> 24 > 127;
  }

  // --- .dat sprite sets (SpriteSet)
  /** Big-endian byte buffer: b = bytes, s = shorts, i = ints, utf = DataOutput UTF. */
  static class Buf extends ByteArrayOutputStream {
    Buf b(int... v) { for (int x : v) write(x); return this; }
    Buf s(int... v) { for (int x : v) b(x >> 8, x); return this; }
    Buf i(int v) { return s(v >> 16, v); }
    Buf utf(String t) {
      try { new DataOutputStream(this).writeUTF(t); } catch (IOException e) { throw new UncheckedIOException(e); }
      return this;
    }
  }

  /** One drawable part: layers plus rect lists. */
  static class P {
    Buf l = new Buf();
    int n;
    List<int[][]> rects = new ArrayList<>();

    /** Layer type 1 fillRect (fill) or 2 drawRect, at (x, y) from the sprite origin. */
    P rect(int x, int y, int w, int h, int rgb, boolean fill) { l.b(fill ? 1 : 2).s(w, h).b(rgb >> 16, rgb >> 8, rgb).s(x, y); n++; return this; }

    /** Layer type 0: region of an image of the set. */
    P pic(int picture, int region, int x, int y) { l.b(0, picture, region, 0).s(x, y); n++; return this; }

    /** Adds a rect list ({x, y, w, h} each). */
    P hits(int[]... r) { rects.add(r); return this; }

    List<int[]> pts = new ArrayList<>();

    /** Adds a point ({x, y} from the origin) to the part's one point list (SpriteSet.getFramePoint). */
    P pt(int x, int y) { pts.add(new int[]{x, y}); return this; }
  }

  static P part() { return new P(); }

  /** Centred box, filled, with an outline. */
  static P box(int w, int h, int rgb) { return part().rect(-w / 2, -h / 2, w, h, rgb, true).rect(-w / 2, -h / 2, w - 1, h - 1, 0x202020, false); }

  /** Centred double outline (panels under text). */
  static P frame(int w, int h, int rgb) { return part().rect(-w / 2, -h / 2, w - 1, h - 1, rgb, false).rect(-w / 2 + 1, -h / 2 + 1, w - 3, h - 3, rgb, false); }

  /** Box with its top-left at the origin. */
  static P tl(int w, int h, int rgb) { return part().rect(0, 0, w, h, rgb, true); }

  static class M {
    List<P> parts = new ArrayList<>();
    List<List<int[]>> anims = new ArrayList<>();

    /** Adds an animation: each part is one frame shown for ticks+1 paints. */
    M a(int ticks, P... frames) {
      List<int[]> f = new ArrayList<>();
      for (P p : frames) {
        if (!parts.contains(p)) parts.add(p);
        f.add(new int[]{parts.indexOf(p), ticks});
      }
      anims.add(f);
      return this;
    }

    /** Adds a one-frame animation per part. */
    M each(P... ps) { for (P p : ps) a(0, p); return this; }

    Buf bytes() {
      Buf d = new Buf().b(parts.size());
      for (P p : parts) {
        d.b(p.n).writeBytes(p.l.toByteArray());
        d.b(p.rects.size());
        for (int[][] r : p.rects) { d.b(r.length); for (int[] q : r) d.s(q); }
        d.b(p.pts.isEmpty() ? 0 : 1); // at most one point list
        if (!p.pts.isEmpty()) { d.b(p.pts.size()); for (int[] q : p.pts) d.s(q); }
      }
      d.b(anims.size());
      for (List<int[]> f : anims) { d.b(f.size()); for (int[] q : f) d.b(q[0], q[1]).s(0, 0); }
      return d;
    }
  }

  static class Dat {
    final String path;
    List<M> mods = new ArrayList<>();
    List<Object[]> pics = new ArrayList<>();

    Dat(String path) { this.path = path; }

    M mod() { M m = new M(); mods.add(m); return m; }

    /** Adds an image (written here) with one region covering it. */
    Dat pic(String p, int w, int h, int rgb, boolean blob) throws IOException {
      if (blob) ResGen.blob(p, w, h, rgb); else flat(p, w, h, rgb);
      pics.add(new Object[]{p, new int[]{0, 0, w, h}});
      return this;
    }

    void save() throws IOException {
      Buf d = new Buf().b(mods.size());
      for (M m : mods) { Buf x = m.bytes(); d.i(x.size()).writeBytes(x.toByteArray()); }
      d.b(pics.size());
      for (Object[] p : pics) d.b(1).s((int[]) p[1]).utf((String) p[0]);
      write(path, d.b(0).toByteArray()); // no string groups
    }
  }

  static final int[] COLORS = {0xE04040, 0x40A040, 0x4060E0, 0xE0A020, 0xA040C0, 0x20B0B0, 0xE07090, 0x808080};

  /** Frames of a growing box, then an empty frame: a short burst that ends invisible. */
  static P[] burst(int rgb, int steps, int maxSize) {
    P[] f = new P[steps + 1];
    for (int i = 0; i < steps; i++) f[i] = box(maxSize * (i + 1) / steps, maxSize * (i + 1) / steps, rgb);
    f[steps] = part();
    return f;
  }
}

/** What each scene loads, with sizes and sprite contents chosen from the callers. */
class Scenes extends ResGen {
  static void startPath() throws IOException {
    // IntroScreen: logos, sound prompt, soft-key rows (4 rows of 17 px, offset n shows row n-1)
    for (String s : new String[]{"cmcc", "sp", "cp", "des0", "des1", "roll0", "roll1", "roll2"})
      card("/standard/" + s + ".png", 48, 48, COLORS[Math.abs(s.hashCode()) % 8]);
    flat("/standard/bg.png", 240, 320, 0x203050);
    BufferedImage soft = img(40, 68);
    for (int r = 0; r < 4; r++) { Graphics2D g = g(soft, 0xFF000000 | COLORS[r]); g.fillRect(1, r * 17 + 1, 38, 15); }
    png("/standard/soft.png", soft);
    card("/standard/gamelogo.png", 160, 60, 0xE0A020);
    card("/standard/sound.png", 200, 40, 0x4060E0);
    card("/standard/star.png", 50, 20, 0xF0E040);
    card("/standard/last.png", 240, 300, 0x305070);
    midi("/standard/sound.mid", 0, 3);
    // MainCanvas soft-key bar (placed HCENTER|BOTTOM at 120,320) and its 6-cell label strip
    flat("/softkey.png", 240, 34, 0x303848);
    BufferedImage sk = img(240, 16);
    for (int i = 0; i < 6; i++) { Graphics2D g = g(sk, 0xFF000000 | COLORS[i]); g.fillRect(i * 40 + 4, 2, 32, 12); }
    png("/softkey_font.png", sk);
    // Menu backdrop layers and fonts
    flat("/Menu/bg.png", 240, 320, 0x88C8F0);
    blob("/Menu/cloudBottom.png", 240, 80, 0xFFFFFF);
    blob("/Menu/cloudMcdull.png", 80, 50, 0xF8E8D0);
    blob("/Menu/cloudClover.png", 70, 50, 0xE0F8D0);
    blob("/Menu/cur_clover.png", 14, 14, 0x30A030);
    bmf("/Menu/word_d.bmf", 12, 0xFFFFFF);
    bmf("/Menu/word_b.bmf", 14, 0xFFF070);
    // menu.dat: m0 a0 header (120,65); a1 cursor; a2/a3 arrows (15,185)/(225,185); a4-a6, a9-a11
    // panels behind text; a7 panel; a8 yes/no highlight; a12/a13 scroll marks; m1 a0 list cursor.
    // a11 (settings and help pages, at 120,105) is filled down to y 300, so the white text stays
    // readable over any game screen in the pause menu. a8 hangs below its anchor (y 163 or 183),
    // over the 20 px dialog rows that start at 165 and 185.
    Dat menu = new Dat("/Menu/menu.dat");
    P panel = frame(216, 150, 0xFFFFFF);
    P textPanel = part().rect(-108, -20, 216, 215, 0x283850, true).rect(-108, -20, 215, 214, 0xFFFFFF, false);
    menu.mod().each(frame(160, 30, 0xFFFFFF), box(8, 8, 0xE0A020), box(10, 16, 0xE04040), box(10, 16, 0xE04040),
        panel, panel, panel, panel, part().rect(-35, 0, 69, 19, 0xF0E040, false), panel, frame(216, 50, 0xFFFFFF), textPanel,
        box(12, 6, 0xE0A020), box(12, 6, 0xE0A020));
    menu.mod().each(box(8, 8, 0xE0A020));
    menu.save();
    // loading.dat: m0 a0 plays once (a cover that the loader waits for), a1 backdrop,
    // a2..a12 progress bar (slot 3 at 0,0, anim 2 + progress/10); m1 a0 runner at y 303; m2 a0 icon.
    Dat ld = new Dat("/Loading/loading.dat");
    M l0 = ld.mod();
    l0.a(1, tl(240, 320, 0x101010), tl(240, 320, 0x181818), tl(240, 320, 0x202020), tl(240, 320, 0x202020));
    l0.a(0, tl(240, 320, 0x202020));
    for (int i = 0; i <= 10; i++) l0.a(0, part().rect(20, 280, 200, 8, 0x606060, false).rect(21, 281, 20 * i, 7, 0x40C040, true));
    ld.mod().a(0, box(16, 16, 0xE0A020));
    ld.mod().a(2, box(24, 24, 0x4060E0), box(20, 20, 0x6080F0), box(16, 16, 0x80A0FF), box(20, 20, 0x6080F0));
    ld.save();
    // OpeningScene: title pieces, actors (tinted: transparent pixel 0), bursts and falling cards
    card("/OpAni/title.png", 196, 100, 0xE0A020);
    card("/TitleAndEnding/img_title_and_ending_11.png", 160, 60, 0xF0C040);
    String[] actors = {"maidou", "cow", "yy", "hema", "gui", "xiaozhang", "maomi", "teacher"};
    for (int i = 0; i < 8; i++) blob("/OpAni/" + actors[i] + ".png", 60, 80, COLORS[i]);
    for (String s : new String[]{"mai", "dou_0", "dou_1", "huan", "le", "dou_2", "di", "zhu"})
      blob("/OpAni/" + s + ".png", 40, 40, 0xF0E040);
    Dat boom = new Dat("/OpAni/boom.dat"); // m0 a0/a1 play once per burst slot
    boom.mod().a(1, burst(0xF0A020, 4, 40)).a(1, burst(0xF04020, 4, 30));
    boom.save();
    Dat cardDat = new Dat("/OpAni/card.dat"); // m0 a0: one falling card per slot, looping
    cardDat.mod().a(0, part().rect(-6, -8, 12, 16, 0xFFFFFF, true).rect(-6, -8, 11, 15, 0xC02020, false));
    cardDat.save();
  }

  static void battle() throws IOException {
    // Card sheets (HandView with GameConfig.stepCoords / stepCoordsAlt: card, rank cell, suit cell).
    // Ranks: columns 0..12 = 3..A, 2; row 0 red suits (2, 3), row 1 black. Suits 0..3 = spade, club, heart, diamond.
    cards("s", 19, 26, 10, 11, 12, 13);
    cards("l", 25, 35, 12, 14, 18, 19);
    // Number strips (NumberSprite: ten cells; outline mode compares with the top-left pixel)
    digits("/num_red.png", 10, 14, 0xE02020);
    digits("/num_white.png", 7, 10, 0xFFFFFF);
    digits("/GameImg/score_num_s.png", 6, 8, 0xFFF070);
    digits("/GameImg/score_num_l.png", 12, 16, 0xFFF070);
    digits("/GameImg/score_num_m.png", 9, 12, 0xFFF070);
    digits("/GameImg/page_num.png", 6, 8, 0xFFFFFF);
    digits("/GameImg/g_score.png", 10, 14, 0xFFF070);
    digits("/GameImg/item_num.png", 6, 8, 0xFFFFFF);
    BufferedImage x = img(8, 8);
    ptextIn(g(x, 0xFFFFFFFF), "X", 0, 0, 8, 8);
    png("/GameImg/item_x.png", x);
    // Gauge: 4-px column per seat colour type (source x 1..3 + 4 * type, y 1, height 8)
    BufferedImage gauge = img(20, 10);
    int[] bar = {0xA57D29, 0xCD4B5A, 0x9E46C1, 0x3C81A7, 0x329741};
    for (int t = 0; t < 5; t++) { Graphics2D g = g(gauge, 0xFF000000 | bar[t]); g.fillRect(4 * t + 1, 1, 3, 8); }
    png("/GameImg/sgauge.png", gauge);
    // Vertical strips: seat names (5 or 4 cells), score words (2), bid words (4), greyed bids (2), level words (13)
    for (int i = 1; i <= 5; i++) rows("/GameImg/sname" + i + ".png", 44, 12, i == 5 ? 4 : 5);
    rows("/GameImg/score_word.png", 40, 14, 2);
    rows("/GameImg/call_word_0.png", 26, 16, 4);
    rows("/GameImg/call_word_1.png", 26, 16, 2);
    rows("/GameImg/page_word.png", 40, 12, 13);
    BufferedImage cur = img(30, 20);
    g(cur, 0xFFFFF070).drawRect(0, 0, 29, 19);
    png("/GameImg/call_cur.png", cur);
    card("/GameImg/hat.png", 20, 14, 0xE0A020);
    flat("/GameImg/cover.png", 240, 280, 0x304060);
    flat("/GameImg/page.png", 240, 280, 0xE8D8B0);
    card("/GameImg/page_margin_0.png", 10, 200, 0xB09070);
    card("/GameImg/page_margin_1.png", 10, 200, 0x907050);
    card("/GameImg/g_alphabet.png", 64, 16, 0xF0E040);
    // stage_bg.dat: stage k uses modules 2k (bannerLayer, anim 0 once) and 2k+1 (backgroundLayer,
    // anim 0 looping; stage 4 also anims 1 and 2 at GameConfig.boardSlots). Drawn at 0,0.
    Dat st = new Dat("/BgImg/stage_bg.dat");
    for (int k = 0; k < 13; k++) {
      st.mod().a(0, tl(240, 12, COLORS[k % 8]));
      st.mod().a(0, part().rect(200, 20, 24, 24, COLORS[(k + 3) % 8], true)).a(0, box(16, 16, 0xFFFFFF)).a(0, box(16, 16, 0xFFFFFF));
    }
    st.save();
    // character.dat: module = character type 0..23; anim = animationTable value (0,5,..,20) + difficulty 0..4.
    // Many anims play once and the battle waits for them, so each has two short frames.
    Dat ch = new Dat("/CharImg/character.dat");
    for (int t = 0; t < 24; t++) {
      M m = ch.mod();
      P body = part().rect(-14, -44, 28, 44, COLORS[t % 8], true).rect(-14, -44, 27, 43, 0x202020, false).rect(-8, -38, 16, 12, 0xF8E0C0, true);
      P[] mood = new P[5];
      for (int g = 0; g < 5; g++) mood[g] = part().rect(-14, -44, 28, 44, COLORS[t % 8], true).rect(-14, -44, 27, 43, 0x202020, false)
          .rect(-8, -38, 16, 12, 0xF8E0C0, true).rect(-4, -54, 8, 8, COLORS[(g + 4) % 8], true);
      for (int a = 0; a < 25; a++) m.a(3, mood[a / 5], body);
    }
    ch.save();
    // cardEffect.dat (specialAnim, all play once, waited on): m0 a0; m1 a0; m2 a0; m3 a0..a2; m4 a0.
    Dat ce = new Dat("/GameImg/cardEffect.dat");
    for (int i = 0; i < 5; i++) { M m = ce.mod(); for (int a = 0; a < (i == 3 ? 3 : 1); a++) m.a(1, burst(COLORS[(i + a) % 8], 5, 60)); }
    ce.save();
    // deck.dat: m0 a0..a13 deck pile at resultAnchor (once); m1 a0..a3 a card dealt toward seat 0..3 (once).
    Dat dk = new Dat("/GameImg/deck.dat");
    M d0 = dk.mod();
    for (int a = 0; a < 14; a++) d0.a(2, back(0, 2), back(0, 0));
    M d1 = dk.mod();
    int[][] to = {{80, -30}, {-80, -25}, {-80, 88}, {0, 90}};
    for (int[] v : to) d1.a(0, back(v[0] / 3, v[1] / 3), back(2 * v[0] / 3, 2 * v[1] / 3), back(v[0], v[1]), part());
    dk.save();
    // clock_forcus.dat: m0 a0/a1 result title at tipAnchor; m1 a0/a1 markers (loop);
    // m2 a0/a1 speech bubbles (once): grow, hold (text shown at frame 2), shrink, empty.
    // Images 3..8 are the bubbles in BUTTON_PALETTES[0] colours (recolorFrame swaps them per seat).
    Dat cl = new Dat("/GameImg/clock_forcus.dat");
    cl.pic("/GameImg/clock_0.png", 120, 30, 0xF0C040, false).pic("/GameImg/clock_1.png", 120, 30, 0xE06040, false)
        .pic("/GameImg/clock_2.png", 16, 16, 0x4060E0, true);
    int[][] bs = {{84, 44}, {124, 64}, {24, 14}, {44, 24}, {64, 34}, {100, 52}};
    for (int i = 0; i < 6; i++) bubble(cl, "/GameImg/bubble_" + i + ".png", bs[i][0], bs[i][1]);
    M c0 = cl.mod();
    c0.a(0, part().pic(0, 0, -60, 0)).a(0, part().pic(1, 0, -60, 0));
    cl.mod().a(0, part().pic(2, 0, -8, -8)).a(0, box(12, 12, 0xF0E040));
    M c2 = cl.mod();
    c2.anims.add(frames(c2, new int[]{5, 1, 6, 1, 3, 30, 6, 1, -1, 0}, bs));
    c2.anims.add(frames(c2, new int[]{5, 1, 7, 1, 4, 30, 8, 1, -1, 0}, bs));
    cl.save();
    // confirm.dat (absolute coordinates, slot 0 at 0,0; buttons at GameConfig.originCoords
    // 72,161 and 168,161): m0 a0 panel, a1/a2/a9 panel (once), a3 button press (once),
    // a4 selected button, a5 button, a6/a8 left label, a7 right label; m1 a0 marker (once).
    Dat cf = new Dat("/Common/confirm.dat");
    P pan = part().rect(30, 110, 180, 96, 0x283850, true).rect(30, 110, 179, 95, 0xFFFFFF, false);
    P panSmall = part().rect(70, 140, 100, 40, 0x283850, true);
    P btn = box(44, 18, 0x808080), sel = box(44, 18, 0xF0C040);
    cf.mod().a(0, pan).a(1, panSmall, pan).a(1, panSmall, pan).a(2, box(40, 16, 0xFFFFFF), sel).a(0, sel).a(0, btn)
        .a(0, box(20, 8, 0x40C040)).a(0, box(20, 8, 0xE04040)).a(0, box(20, 8, 0x40C040)).a(1, panSmall, pan);
    cf.mod().a(1, box(16, 16, 0xF0C040), box(20, 20, 0xF0E040));
    cf.save();
    // item_panel.dat: m0 a0..a9 item menu by count (once, origin 240,277 = bottom-right),
    // a10 open, a11 close; m1 a0/a1 cursor (once; SelectionScreen shows m1 a0 at item cells).
    Dat ip = new Dat("/GameImg/item_panel.dat");
    M i0 = ip.mod();
    // Each frame carries point 0 at the item icons' x (BattleScreen state 8 reads it while the menu opens or closes).
    P menuPanel = part().rect(-62, -90, 62, 90, 0x283850, true).rect(-62, -90, 61, 89, 0xFFFFFF, false).pt(-35, 0);
    for (int a = 0; a < 10; a++) i0.a(0, menuPanel);
    P half = part().rect(-62, -45, 62, 45, 0x283850, true).pt(-35, 0);
    i0.a(1, half, menuPanel).a(1, half, part().pt(-35, 0));
    ip.mod().a(1, frame(38, 38, 0xF0E040)).a(1, frame(38, 38, 0xFFFFFF));
    ip.save();
    // statistic.dat: m0 a0..a2 result panel at ringAnchor (once); m1 a0 marker at wideFrames (once).
    Dat sd = new Dat("/GameImg/statistic.dat");
    P stat = part().rect(-60, -40, 120, 80, 0x283850, true).rect(-60, -40, 119, 79, 0xFFFFFF, false);
    sd.mod().a(1, box(60, 40, 0x283850), stat).a(1, box(60, 40, 0x283850), stat).a(1, box(60, 40, 0x283850), stat);
    sd.mod().a(1, box(10, 10, 0xF0E040), box(14, 14, 0xF0E040));
    sd.save();
    // Sound: BGM ids played by MainCanvas (2..9, 15, 16) and the follow-on tracks id+10 of
    // 2, 3, 5, 6, 8; intro tracks last past their SoundManager.switchTimes. SE ids 2, 3, 4, 7.
    int[] intro = {0, 0, 14, 4, 0, 8, 6, 0, 10};
    for (int i : new int[]{2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 15, 16, 18})
      midi("/Sound/bgm/bgm_" + i + ".mid", i, i < 9 && intro[i] > 0 ? intro[i] : 8);
    for (int i : new int[]{2, 3, 4, 7}) wav("/Sound/se/se_" + i + ".wav", 440 + 110 * i);
  }

  /** Card face, rank sheet (13 x 2), suit sheet (4) and joker halves (big joker left, small right). */
  static void cards(String sz, int cw, int ch, int rw, int rh, int sw, int sh) throws IOException {
    BufferedImage c = img(cw, ch);
    Graphics2D g = g(c, 0xFFFFFFFF);
    g.fillRoundRect(0, 0, cw, ch, 4, 4);
    g.setColor(Color.DARK_GRAY); g.drawRoundRect(0, 0, cw - 1, ch - 1, 4, 4);
    png("/GameImg/card_" + sz + ".png", c);
    String[] ranks = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"};
    BufferedImage r = img(rw * 13, rh * 2);
    for (int row = 0; row < 2; row++) {
      Graphics2D gr = g(r, row == 0 ? 0xFFD01010 : 0xFF101010);
      for (int i = 0; i < 13; i++) ptextIn(gr, ranks[i], i * rw, row * rh, rw, rh);
    }
    png("/GameImg/num_" + sz + ".png", r);
    BufferedImage s = img(sw * 4, sh);
    for (int i = 0; i < 4; i++) suit(g(s, i >= 2 ? 0xFFD01010 : 0xFF101010), i, i * sw, 0, sw, sh);
    png("/GameImg/flower_" + sz + ".png", s);
    BufferedImage j = img(cw * 2, ch);
    for (int i = 0; i < 2; i++) {
      Graphics2D gj = g(j, 0xFFFFFFFF);
      gj.fillRoundRect(i * cw, 0, cw, ch, 4, 4);
      gj.setColor(Color.DARK_GRAY); gj.drawRoundRect(i * cw, 0, cw - 1, ch - 1, 4, 4);
      gj.setColor(i == 0 ? new Color(0xD01010) : new Color(0x101010));
      ptextIn(gj, "J", i * cw + 1, 2, cw / 2, ch / 3);
      ptextIn(gj, "O", i * cw + 1, 2 + ch / 3, cw / 2, ch / 3);
      ptextIn(gj, "K", i * cw + 1, 2 + 2 * ch / 3 - 2, cw / 2, ch / 3);
      suit(gj, 4, i * cw + cw / 2, ch / 2, cw / 2 - 1, ch / 2 - 2);
    }
    png("/GameImg/joker_" + sz + ".png", j);
  }

  /** Suit 0 spade, 1 club, 2 heart, 3 diamond, 4 star, filled in the cell. */
  static void suit(Graphics2D g, int s, int x, int y, int w, int h) {
    double cx = x + w / 2.0, cy = y + h / 2.0, r = Math.min(w, h) / 2.0 - 1;
    Area a = new Area();
    if (s == 3) a.add(new Area(new Polygon(new int[]{(int) cx, (int) (cx + r * 0.8), (int) cx, (int) (cx - r * 0.8)},
        new int[]{(int) (cy - r), (int) cy, (int) (cy + r), (int) cy}, 4)));
    else if (s == 1) {
      double q = r * 0.5;
      a.add(new Area(new Ellipse2D.Double(cx - q, cy - r, 2 * q, 2 * q)));
      a.add(new Area(new Ellipse2D.Double(cx - r, cy - q * 0.6, 2 * q, 2 * q)));
      a.add(new Area(new Ellipse2D.Double(cx, cy - q * 0.6, 2 * q, 2 * q)));
      a.add(new Area(new Rectangle2D.Double(cx - r * 0.15, cy, r * 0.3, r)));
    } else if (s == 4) {
      Path2D p = new Path2D.Double();
      for (int i = 0; i < 10; i++) {
        double ang = Math.PI * i / 5 - Math.PI / 2, rr = i % 2 == 0 ? r : r * 0.45;
        if (i == 0) p.moveTo(cx + rr * Math.cos(ang), cy + rr * Math.sin(ang)); else p.lineTo(cx + rr * Math.cos(ang), cy + rr * Math.sin(ang));
      }
      p.closePath();
      a.add(new Area(p));
    } else {
      double q = r * 0.52;
      Area heart = new Area(new Ellipse2D.Double(cx - 2 * q, cy - r * 0.75, 2 * q, 2 * q));
      heart.add(new Area(new Ellipse2D.Double(cx, cy - r * 0.75, 2 * q, 2 * q)));
      heart.add(new Area(new Polygon(new int[]{(int) (cx - 2 * q + 0.5), (int) (cx + 2 * q), (int) cx},
          new int[]{(int) (cy - r * 0.75 + q + 1), (int) (cy - r * 0.75 + q + 1), (int) (cy + r)}, 3)));
      if (s == 0) {
        heart.transform(AffineTransform.getRotateInstance(Math.PI, cx, cy));
        heart.add(new Area(new Rectangle2D.Double(cx - r * 0.15, cy, r * 0.3, r)));
      }
      a.add(heart);
    }
    g.fill(a);
  }

  /** Vertical strip of n cells, each a flat bar of its own colour. */
  static void rows(String path, int w, int h, int n) throws IOException {
    BufferedImage im = img(w, h * n);
    for (int i = 0; i < n; i++) { Graphics2D g = g(im, 0xFF000000 | COLORS[i % 8]); g.fillRect(1, i * h + 1, w - 2, h - 2); }
    png(path, im);
  }

  /** Face-down card at (dx, dy) from the origin. */
  static P back(int dx, int dy) {
    return part().rect(dx - 9, dy - 13, 19, 26, 0x2050A0, true).rect(dx - 9, dy - 13, 18, 25, 0xFFFFFF, false);
  }

  /** Speech bubble image in the BUTTON_PALETTES[0] colours on a transparent ground. */
  static void bubble(Dat d, String path, int w, int h) throws IOException {
    BufferedImage im = img(w, h);
    Graphics2D g = g(im, 0xFFFAF4DD);
    g.fillRoundRect(1, 1, w - 2, h - 2, 10, 10);
    g.setColor(new Color(0xE7C375)); g.drawRoundRect(1, 1, w - 3, h - 3, 10, 10);
    png(path, im);
    d.pics.add(new Object[]{path, new int[]{0, 0, w, h}});
  }

  /** Anim from pairs (image index or -1 for empty, ticks), each image centred above the origin. */
  static List<int[]> frames(M m, int[] spec, int[][] sizes) {
    List<int[]> f = new ArrayList<>();
    for (int i = 0; i < spec.length; i += 2) {
      P p = part();
      if (spec[i] >= 0) p.pic(spec[i], 0, -sizes[spec[i] - 3][0] / 2, -sizes[spec[i] - 3][1]);
      f.add(new int[]{m.parts.size(), spec[i + 1], 0, 0});
      m.parts.add(p);
    }
    return f;
  }
  static void titleEnding() throws IOException {
    // EndingSetting.txt (EndingScene): see the per-index comments in the generated table below.
    txt("/TitleAndEnding/EndingSetting.txt", ints(
        100, -6, 0, 20, 0, 0, 220, 0, 260, 0,   // [0] line y, [1] line speed, [2..7] m0/m1 x,y,dx, [8] intro length
        0, 8, 262, 224, 52, 0, 0, 8, 8, 224,    // [11..14] box 1 (bottom band), [17..20] box 0 (top band)
        52, 120, 100, 200, 60, 64, 256, 226, 54, 226, // [21..24] box 2 (middle), [25] top band h, [26] bottom band y, [27..32] speaker marks
        310, 120, 160, 320, -1, 48, 54, 150, 60, 260)); // [33] credits y, [34] step, [35]/[36] cp/over line, [37] stop y, [38] hold, [39] cloud y
    card("/TitleAndEnding/m0.png", 240, 60, 0xB0D8F0);
    card("/TitleAndEnding/m1.png", 240, 60, 0x90C070);
    card("/TitleAndEnding/cp.png", 120, 40, 0xE0A020);
    card("/TitleAndEnding/over.png", 160, 60, 0xE06040);
    // img_title_and_ending.dat: slot 0 at 0,0 shows a picture between the text bands
    // (m0 a0, m2 a0, m3 a0/a1/a5 once); m3 a2 and a4 play once and the scene waits for them;
    // m3 a3 loops; m1 a0, m2 a1, m3 a6 are credit decorations; m4 a0 marks the speaker.
    Dat te = new Dat("/TitleAndEnding/img_title_and_ending.dat");
    te.mod().a(0, pic(0xB0D8F0));
    te.mod().a(3, tl(8, 8, 0xF0E040), part());
    te.mod().a(0, pic(0xE0C0A0)).a(3, tl(8, 8, 0xF0E040), part());
    M m3 = te.mod();
    m3.a(0, pic(0xA0C0E0)).a(0, pic(0xC0A0E0));
    P[] fly = new P[9];
    for (int i = 0; i < 8; i++) fly[i] = part().rect(200 - 22 * i, 150 - 8 * i, 24, 12, 0xFFFFFF, true);
    fly[8] = part();
    m3.a(2, fly).a(0, box(10, 10, 0xF0E040)).a(2, fly).a(0, pic(0xE0E0A0)).a(3, tl(8, 8, 0xF0E040), part());
    te.mod().a(2, box(8, 8, 0xE04040), box(6, 6, 0xE04040));
    te.save();
  }

  /** A picture area between the dialogue bands of the ending scenes. */
  static P pic(int rgb) { return part().rect(20, 72, 200, 176, rgb, true).rect(20, 72, 199, 175, 0x404040, false); }

  static void map() throws IOException {
    // Map 400 x 480; 15 scene spots on a 4-column grid, PigPos holds their centres (player start).
    int[][] spot = new int[15][];
    for (int i = 0; i < 15; i++) spot[i] = new int[]{50 + (i % 4) * 100, 60 + (i / 4) * 110};
    txt("/MapView/PigPos.txt", table(spot));
    txt("/MapView/MapSetting.txt", ints(400, 480, 4, 4, 3, 3, 400, 40, -1, 250, 150, -1));
    // Bus loop of 12 stops (the anim changes at stops 3 and 5), car loop of 10 (changes at 6).
    txt("/MapView/BusPos.txt", table(new int[][]{{10, 110}, {90, 110}, {170, 110}, {250, 110}, {250, 200},
        {250, 330}, {190, 330}, {130, 330}, {70, 330}, {10, 330}, {10, 260}, {10, 180}}));
    txt("/MapView/CarPos.txt", table(new int[][]{{20, 440}, {80, 440}, {140, 440}, {200, 440}, {260, 440},
        {340, 440}, {340, 400}, {240, 400}, {140, 400}, {40, 400}}));
    bmf("/MapView/mapwords.bmf", 12, 0xFFFFFF);
    // img_map.dat: 14 modules (MapScene builds moduleCount + 5 slots and uses slot 18);
    // m11 a0 is the map (played once, slot 0 at the scroll offset) and its part carries
    // rect list 0 with the 15 scene hit boxes; m7 a0 shows image 7, which tintFrame(7) pulses.
    Dat md = new Dat("/MapView/img_map.dat");
    for (int i = 0; i < 8; i++) md.pic("/MapView/map_" + i + ".png", 60, 60, COLORS[i], true);
    md.mod().a(0, tl(40, 24, 0xF0C020)).a(0, tl(40, 24, 0xE0B010)).a(0, tl(24, 40, 0xF0C020)); // m0 bus
    md.mod().a(0, tl(24, 14, 0xC03030)).a(0, tl(24, 14, 0xC03030)).a(0, tl(14, 24, 0xC03030)); // m1 car
    md.mod().a(0, box(50, 20, 0xFFFFFF)).a(0, box(40, 16, 0xFFFFFF));                         // m2 drifting clouds
    md.mod().a(0, part().rect(0, 0, 240, 20, 0x283850, true));                                // m3
    md.mod().a(0, box(20, 10, 0xFFFFFF));                                                      // m4 flyer (ending)
    md.mod().a(0, part().rect(0, 0, 10, 10, 0xF0E040, true)).a(0, part().rect(0, 0, 10, 10, 0xE0A020, true)); // m5
    md.mod().a(0, part().rect(0, 0, 1, 1, 0x308030, true));                                   // m6
    md.mod().a(0, part().pic(7, 0, 320, 390));                                                 // m7 glow on image 7
    md.mod().a(0, part().rect(0, 0, 240, 20, 0x283850, true));                                // m8
    md.mod().a(0, part().rect(0, 0, 240, 20, 0x283850, true));                                // m9
    md.mod().a(0, box(16, 8, 0xF0E040)).a(0, box(16, 8, 0xF0E040)).a(0, box(8, 16, 0xF0E040)).a(0, box(8, 16, 0xF0E040)); // m10 edge arrows
    P map = part().rect(0, 0, 400, 480, 0x70B060, true);
    int[][] hits = new int[15][];
    for (int i = 0; i < 15; i++) {
      map.rect(spot[i][0] - 16, spot[i][1] - 16, 32, 32, COLORS[i % 8], true).rect(spot[i][0] - 16, spot[i][1] - 16, 31, 31, 0x202020, false);
      hits[i] = new int[]{spot[i][0] - 16, spot[i][1] - 16, 32, 32};
    }
    map.hits(hits);
    md.mod().a(0, map).a(0, part());                                                           // m11 map + hit boxes
    md.mod().a(0, box(10, 16, 0xE04040));                                                      // m12 player
    md.mod().a(0, box(14, 10, 0xF0A0B0));                                                      // m13 pig
    md.save();
  }

  static void miniGame() throws IOException {
    // GameSetting.txt (PigMiniGame): times in seconds at [7] frames per second.
    txt("/MiniGame/GameSetting.txt", ints(
        1, 8, 3, 2, 1, 30, 4, 15, 120, 270,   // [0],[1] scores, [2] countdown, [3],[4] overlay, [5] round, [6] result, [7] fps, [8],[9] pig x / ground
        4, 8, 45, 3, 0, 4, 0, 3, 0, 4,        // [10],[11] speeds, [12] boost ticks, [13..20] fall speed / gravity of kinds 0..3
        0, 15, 3, 0, 0, 0, 0, 0, 0, 0,        // [21] spawn interval, [22] lane period, [24],[25] bg
        0, 180, 100, 272, 30, 6, 232, 6, 150, 150, // [30],[31] baoshanx, [32],[33] shadow, [34],[35] score, [36],[37] time, [38..41] results
        150, 180, 8, 4, 120, 100, 120, 220, 110, 182, // [42],[43] x0, [44..47] stage sprites, [48],[49] x1
        200, 40));                            // [50],[51] boost mark
    txt("/MiniGame/DownProbabilityList.txt", table(new int[][]{{10, 20, 40, 20, 10}}));
    txt("/MiniGame/MoveProbabilityList.txt", table(new int[][]{{34, 33, 33}, {33, 34, 33}, {33, 33, 34}}));
    int[][] items = new int[7][];
    for (int i = 0; i < 7; i++) items[i] = new int[]{65, 15, 15, 5};
    txt("/MiniGame/ItemProbabilityList.txt", table(items));
    txt("/MiniGame/BaoziXY.txt", table(new int[][]{{60, 70}, {120, 70}, {180, 70}}));
    txt("/MiniGame/LigenXY.txt", table(new int[][]{{0, 60, 60}, {0, 120, 60}, {0, 180, 60}}));
    card("/MiniGame/baoshanx.png", 240, 90, 0xE8D8B0);
    blob("/MiniGame/shadow.png", 40, 10, 0x404040);
    card("/MiniGame/x0.png", 20, 16, 0xF0F0E0);
    card("/MiniGame/x1.png", 20, 16, 0xF0F0E0);
    digits("/MiniGame/num_yellow.png", 8, 12, 0xFFE040);
    digits("/MiniGame/num_blue.png", 8, 12, 0x40A0FF);
    digits("/MiniGame/num_white.png", 7, 10, 0xFFFFFF);
    // img_bg.dat: m0 a0 sky; m1 a0/a1 countdown overlay; m2 a0 result title (once) then a1;
    // m3 a0, m4 a0 result decorations.
    Dat bg = new Dat("/MiniGame/img_bg.dat");
    bg.mod().a(0, tl(240, 320, 0x9AD0F0));
    bg.mod().a(0, box(80, 30, 0xF0C040)).a(0, box(80, 30, 0x40C040));
    bg.mod().a(1, box(60, 20, 0xF0C040), box(120, 40, 0xF0C040)).a(0, box(120, 40, 0xF0C040));
    bg.mod().a(0, box(60, 24, 0xE06040));
    bg.mod().a(0, box(60, 24, 0x4060E0));
    bg.save();
    // runrunpig.dat: m0 a0..a3 pig and m2 a0..a3 falling items (kinds 0..3), every part with
    // rect list 0 for the collision test; m1 a0/a1 throwers; m3 a0 catch (once), a1 boost mark;
    // m4 a0 loop; m5 a0, m6 a0 once (jump, fall).
    Dat rp = new Dat("/MiniGame/runrunpig.dat");
    M pig = rp.mod();
    for (int a = 0; a < 4; a++)
      pig.a(2, part().rect(-16, -30, 32, 30, 0xF0A0B0, true).rect(-16, -30, 31, 29, 0x603030, false).hits(new int[]{-16, -30, 32, 30}),
          part().rect(-16, -28, 32, 28, 0xF0A0B0, true).rect(-16, -28, 31, 27, 0x603030, false).hits(new int[]{-16, -30, 32, 30}));
    rp.mod().a(0, box(30, 40, 0xC08040)).a(0, box(30, 40, 0xA06030));
    M it = rp.mod();
    int[] kinds = {0xFFFFF0, 0xD0D0D0, 0xE09040, 0x603010};
    for (int k = 0; k < 4; k++) it.a(0, box(16, 16, kinds[k]).hits(new int[]{-8, -8, 16, 16}));
    rp.mod().a(1, burst(0xF0E040, 3, 30)).a(0, box(12, 12, 0xF04040));
    rp.mod().a(0, box(30, 6, 0x806040));
    rp.mod().a(1, burst(0xFFFFFF, 3, 24));
    rp.mod().a(1, burst(0x804020, 3, 24));
    rp.save();
  }

  static void house() throws IOException {
    // HouseSetting.txt (HouseScreen "houseSettings"): layout of the zodiac grid and the item shop.
    txt("/SupernaturalHouse/HouseSetting.txt", ints(
        0, 0, 0, 0, 0, 0, 36, 70, 56, 56,        // [0],[1] offset, [6],[7] grid origin, [8],[9] cell step
        12, 4, 3, 15, 4, 24, 70, 40, 46, 62,     // [10] cells, [11] cols, [12] rows, [13] items, [14] rows shown, [15],[16] item image, [17] row h, [18],[19] label
        8, 70, 24, 70, 130, 64, 0, 0, 168, 64,   // [20],[21] arrow, [22],[23] slot frame, [24],[25] basket, [28],[29] price
        210, 64, 120, 232, 200, 20, 190, 70, 72, 296, // [30],[31] stock, [32],[33] info, [34],[35] total, [36],[37] trend, [38],[39] button
        168, 296));                               // [40],[41] button
    int[][] price = new int[3][15];
    for (int i = 0; i < 15; i++) { price[0][i] = 10 + i; price[1][i] = 5 + i / 2; price[2][i] = 20 + 2 * i; }
    txt("/SupernaturalHouse/ItemPrice.txt", table(price));
    bmf("/SupernaturalHouse/secretwords.bmf", 12, 0xFFF0C0);
    digits("/SupernaturalHouse/num_pink.png", 7, 10, 0xF080B0);
    digits("/SupernaturalHouse/num_green.png", 7, 10, 0x60E060);
    for (int i = 0; i < 12; i++) blob("/SupernaturalHouse/constellation_image/c" + i + ".png", 40, 40, COLORS[i % 8]);
    for (int i = 0; i < 15; i++) blob("/SupernaturalHouse/item_image/i" + i + ".png", 30, 30, COLORS[(i * 3) % 8]);
    // img_house.dat: m0 a0 room (slot 0 at 0,0); m1 a0/a1 panel frames; m2 a0 cell sparkle
    // (once), a2 title, a3 cell frame; m3 a0 shop mark; m4 a0/a1 price trend (once), a2/a3
    // buttons, a4/a5 pressed (once), a6/a7 row arrow (a7 selected), a8 slot frame, a9/a10 slot
    // flash (once, waited on); m5 a0 cursor; m6 a0 selector.
    Dat hd = new Dat("/SupernaturalHouse/img_house.dat");
    hd.mod().a(0, tl(240, 320, 0x503060));
    hd.mod().a(0, part().rect(8, 36, 223, 200, 0xE0C0F0, false)).a(0, part().rect(4, 40, 231, 176, 0xE0C0F0, false));
    hd.mod().a(1, burst(0xF0E040, 3, 30)).a(0, part()).a(0, part().rect(60, 6, 120, 22, 0x805090, true)).a(0, frame(48, 48, 0xC0A0E0));
    hd.mod().a(0, part().rect(60, 6, 120, 22, 0x805090, true));
    M h4 = hd.mod();
    h4.a(2, box(8, 8, 0x40C040), part()).a(2, box(8, 8, 0xE04040), part()).a(0, box(50, 20, 0x808080)).a(0, box(50, 20, 0x808080))
        .a(2, box(50, 20, 0xF0C040), box(50, 20, 0x808080)).a(2, box(50, 20, 0xF0C040), box(50, 20, 0x808080))
        .a(0, box(8, 8, 0x808080)).a(0, box(8, 8, 0xF0E040)).a(0, frame(34, 34, 0xC0A0E0))
        .a(2, frame(34, 34, 0xF0E040), frame(34, 34, 0xC0A0E0)).a(2, frame(34, 34, 0xE04040), frame(34, 34, 0xC0A0E0));
    hd.mod().a(0, frame(52, 52, 0xF0E040));
    hd.mod().a(0, box(8, 8, 0xF0E040));
    hd.save();
  }

  static void selection() throws IOException {
    // sel.dat: m0 a0 backdrop (slot 0 at 0,0, once), a1..a3 cursor marks; m1..m7 the seven
    // characters at GameConfig.pieceCoords: a0 selected (loop), a1 confirmed (once, waited on), a2 idle.
    Dat sd = new Dat("/SelectionImg/sel.dat");
    sd.mod().a(0, tl(240, 320, 0x4070A0)).a(0, box(10, 10, 0xF0E040)).a(0, box(10, 10, 0xF0E040)).a(0, box(10, 10, 0xF0E040));
    for (int c = 0; c < 7; c++) {
      P idle = part().rect(-14, -22, 28, 44, COLORS[c], true).rect(-14, -22, 27, 43, 0x202020, false);
      P up = part().rect(-14, -26, 28, 44, COLORS[c], true).rect(-14, -26, 27, 43, 0xFFFFFF, false);
      sd.mod().a(3, up, idle).a(2, up, idle, up, idle).a(0, idle);
    }
    sd.save();
    BufferedImage hl = img(50, 60);
    g(hl, 0xFFF0E040).drawRect(0, 0, 49, 59);
    png("/SelectionImg/highlight.png", hl);
    card("/SelectionImg/mask.png", 64, 64, 0x203040);
    bmf("/SelectionImg/selection_achievement.bmf", 12, 0xFFF070);
    bmf("/g_name.bmf", 12, 0xFFFFFF);
    bmf("/achievement.bmf", 12, 0xFFF070);
  }
}
