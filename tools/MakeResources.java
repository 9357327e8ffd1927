/*
 * Builds the game's resource files in the directory named by the first argument. main collects
 * every character used in the page names and text pages and orders them into charset, with the
 * digits first. It then writes the font, the text, the sprite sheet, the menu images and the tune,
 * in that order. makeFont and makeText both read charset, so it must be set before they run. The
 * static fields dir and charset are set only in main and are shared by all the writers. Every
 * image goes through writeImage, which cuts the PNG framing the game does not read.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Makes the game's resources in the formats that the game reads (see the README):
 * java -Djava.awt.headless=true tools/MakeResources.java src/main/resources
 */
public final class MakeResources {
    /**
     * The text lines of each page, by line number; '\n' is a line break and '%' the placeholder
     * that the version fills. GameData's forms name these numbers.
     */
    private static final String[] pageNames = { "English", "Deutsch" };
    /**
     * Row i is the page for pageNames[i], and makeText writes the rows in this order. Entry 21 of
     * each row holds the '%' that encode turns into code -3.
     */
    private static final String[][] pages = {
        { "Main menu", "Continue", "New game", "Options", "Help", "About", "Exit", "Select", "Back", "Yes",
            "No", "Really exit?",
            "Pick a game under New game. The arrows or 2 4 6 8 move; 5 or the centre key fires and starts"
                + " a game that waits. The left soft key leaves a game for the menu, and Continue takes you"
                + " back. The right soft key pauses. Every game can be played by touch too. Speed and Level"
                + " in Options set where a game starts. Each level done raises LEVEL and quickens the game;"
                + " after level 15 SPEED goes up. When no tries are left, the game starts over.",
            "Sound", "Speed", "Level", "Colours", "Language", "Off", "On", "Games",
            "Brick Game\nVersion %\nTwelve games on one brick display.", "Green", "Blue", "Grey",
            "Falling blocks", "Worm", "Racing", ": ", "Ball and paddle", "Catch", "Shoot the blocks",
            "Fill the wall", "Tunnel", "Press start", "Dodge", "Crossing", "Tanks", "Five-cell blocks" },
        { "Hauptmen\u00fc", "Weiter", "Neues Spiel", "Optionen", "Hilfe", "Info", "Beenden", "W\u00e4hlen",
            "Zur\u00fcck", "Ja", "Nein", "Wirklich beenden?",
            "W\u00e4hle ein Spiel unter Neues Spiel. Die Pfeile oder 2 4 6 8 bewegen; 5 oder die"
                + " Mitteltaste feuert und startet ein wartendes Spiel. Die linke Softtaste verl\u00e4sst"
                + " ein Spiel, Weiter f\u00fchrt zur\u00fcck. Die rechte Softtaste h\u00e4lt an. Jedes"
                + " Spiel geht auch per Touch. Tempo und Stufe in Optionen legen fest, wo ein Spiel"
                + " beginnt. Jede geschaffte Stufe erh\u00f6ht LEVEL und beschleunigt; nach Stufe 15"
                + " steigt SPEED. Sind alle Versuche verbraucht, beginnt das Spiel neu.",
            "Ton", "Tempo", "Stufe", "Farben", "Sprache", "Aus", "An", "Spiele",
            "Brick Game\nVersion %\nZw\u00f6lf Spiele auf einer Steinanzeige.", "Gr\u00fcn", "Blau", "Grau",
            "Fallende Steine", "Wurm", "Rennen", ": ", "Ball und Schl\u00e4ger", "Fangen",
            "Steine abschie\u00dfen", "Mauer f\u00fcllen", "Tunnel", "Start dr\u00fccken", "Ausweichen",
            "\u00dcberqueren", "Panzer", "F\u00fcnferbl\u00f6cke" } };
    /**
     * The near-black used for lit cells, glyphs, labels, icons and the menu art.
     */
    private static final Color ink = new Color(16, 16, 16);
    /**
     * A character's index in this string is its glyph number, both in f1.def and in the codes that
     * encode produces.
     */
    private static String charset;
    private static File dir;

    public static void main(String[] args) throws Exception {
        // The first argument is the output directory; without it, args[0] throws before anything
        // is written.
        dir = new File(args[0]);
        // The TreeSet sorts and removes duplicates, so glyph numbers follow character-code order
        // and come out the same on every run.
        TreeSet<Character> chars = new TreeSet<Character>();
        for (String s : pageNames) {
            addChars(chars, s);
        }
        for (String[] page : pages) {
            for (String s : page) {
                addChars(chars, s);
            }
        }
        // Glyphs 0..9 are the digits, as MenuForm draws a number's digits as glyph codes.
        StringBuilder sb = new StringBuilder("0123456789");
        // Makes sure '.' has a glyph even if no text line contains one.
        addChars(chars, ".");
        for (char c : chars) {
            // Skips characters already in sb, such as digits that also occur in the text. A
            // duplicate would shift every later glyph number, and indexOf would only ever find the
            // first copy.
            if (sb.indexOf(String.valueOf(c)) == -1) {
                sb.append(c);
            }
        }
        charset = sb.toString();
        makeFont();
        makeText();
        makeSprites();
        makeMenuImages();
        makeTune();
    }

    private static void addChars(TreeSet<Character> chars, String s) {
        for (char c : s.toCharArray()) {
            // Space, line break and '%' get no glyph, because encode writes them as the negative
            // control codes -1, -2 and -3.
            if (c != ' ' && c != '\n' && c != '%') {
                chars.add(c);
            }
        }
    }

    // The font: an image of the glyphs in rows, its ".def" and its ".map".
    private static void makeFont() throws IOException {
        Font font = new Font("SansSerif", Font.PLAIN, 11);
        FontMetrics fm = metrics(font);
        // Rows of glyphs are stacked one pixel closer than the font's full height, and this value
        // is also stored in the .def.
        int lineHeight = fm.getHeight() - 1;
        int n = charset.length();
        int[] x = new int[n];
        int[] y = new int[n];
        int[] w = new int[n];
        int px = 0;
        int py = 0;
        for (int i = 0; i < n; i++) {
            w[i] = fm.charWidth(charset.charAt(i));
            // Wraps to a new row when a glyph would pass x 255, so every x fits in the single byte
            // the .def stores. For example, px 250 with a width of 7 gives 257, so the glyph
            // starts the next row at x 0.
            if (px + w[i] > 255) {
                px = 0;
                py += lineHeight;
            }
            x[i] = px;
            y[i] = py;
            px += w[i];
        }
        // The height of py plus one row covers the last row, wherever it started.
        BufferedImage img = new BufferedImage(256, py + lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        g.setFont(font);
        g.setColor(ink);
        for (int i = 0; i < n; i++) {
            // Each glyph's baseline sits at its row top plus the ascent, less the pixel taken off
            // lineHeight.
            g.drawString(String.valueOf(charset.charAt(i)), x[i], y[i] + fm.getAscent() - 1);
        }
        writeImage(img, "f1");
        DataOutputStream def = new DataOutputStream(new FileOutputStream(new File(dir, "f1.def")));
        // Layout: count, then all x values, all y values, all widths, then line height, space
        // width and a zero byte. writeByte keeps only the low 8 bits, so the count and every
        // coordinate must stay in 0..255.
        def.writeByte(n);
        for (int v : x) {
            def.writeByte(v);
        }
        for (int v : y) {
            def.writeByte(v);
        }
        for (int v : w) {
            def.writeByte(v);
        }
        def.writeByte(lineHeight);
        def.writeByte(fm.charWidth(' '));
        def.writeByte(0);
        def.close();
        FileOutputStream map = new FileOutputStream(new File(dir, "f1.map"));
        // FF FE is the UTF-16LE byte order mark. Each glyph character then follows on its own
        // line, in glyph order, so line k of the map names glyph k.
        map.write(new byte[] { (byte) 0xFF, (byte) 0xFE });
        for (int i = 0; i < n; i++) {
            map.write((charset.charAt(i) + "\n").getBytes("UTF-16LE"));
        }
        map.close();
    }

    private static byte[] encode(String s) {
        byte[] codes = new byte[s.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = s.charAt(i);
            int glyph = charset.indexOf(c);
            // Glyphs 0..127 keep their number; glyph 128 and above map downward from -8. For
            // example, glyph 130 becomes -8 - 2 = -10. This leaves -4..-7 unused between the
            // control codes and the high glyphs.
            codes[i] = (byte) (c == ' ' ? -1 : c == '\n' ? -2 : c == '%' ? -3 : glyph < 128 ? glyph : -8 - (glyph - 128));
        }
        return codes;
    }

    // The text: a header with the page names, then one block of lines per page.
    private static void makeText() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        // Writes a count of offsets, then a start offset of 0 and the end offset of each name.
        // Name i spans offset i to offset i+1 in the name bytes. The total length of the names is
        // written once more before the bytes.
        h.writeByte(pageNames.length + 1);
        h.writeShort(0);
        for (String name : pageNames) {
            names.write(encode(name));
            h.writeShort(names.size());
        }
        h.writeShort(names.size());
        h.write(names.toByteArray());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "t1")));
        // Each section of t1 starts with its byte length as an int, so a reader can skip whole
        // pages.
        out.writeInt(header.size());
        out.write(header.toByteArray());
        for (String[] page : pages) {
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            DataOutputStream b = new DataOutputStream(block);
            ByteArrayOutputStream codes = new ByteArrayOutputStream();
            // Each page uses the same offset scheme as the header, but with a short count. A page
            // of 36 lines gives a count of 37 and offsets 0 up to the total code length.
            b.writeShort(page.length + 1);
            b.writeShort(0);
            for (String line : page) {
                codes.write(encode(line));
                b.writeShort(codes.size());
            }
            b.writeShort(codes.size());
            b.write(codes.toByteArray());
            out.writeInt(block.size());
            out.write(block.toByteArray());
        }
        out.close();
    }

    /**
     * The sprite sheet for ids 0..28: cells, frame, labels, digits and icons, and its ".def" of x,
     * y, width and height per id.
     */
    private static void makeSprites() throws IOException {
        // All 29 ids, 0..28, get a rectangle below, so none of the slots is null when the .def
        // loop reads them.
        int[][] rects = new int[29][];
        BufferedImage img = new BufferedImage(256, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(img);
        // 0 unlit and 1 lit cell
        rects[0] = new int[] { 0, 0, 9, 9 };
        rects[1] = new int[] { 9, 0, 9, 9 };
        // The unlit cell is drawn almost transparent, so the empty grid stays faintly visible.
        g.setColor(new Color(0, 0, 0, 28));
        g.drawRect(0, 0, 7, 7);
        g.fillRect(2, 2, 4, 4);
        g.setColor(ink);
        g.drawRect(9, 0, 7, 7);
        g.fillRect(11, 2, 4, 4);
        // frame: 6 top-left, 7 top-right, 2 bottom-left, 5 bottom-right, 3 top, 4 bottom, 8 side
        int[] frameIds = { 6, 7, 2, 5, 3, 4, 8 };
        int[][] frameSizes = { { 3, 3 }, { 3, 3 }, { 3, 3 }, { 3, 3 }, { 9, 3 }, { 9, 3 }, { 3, 9 } };
        g.setColor(new Color(60, 60, 60));
        // The frame pieces sit side by side after the two 9-pixel cells, at x 18, 21, 24, 27, 30,
        // 39 and 48. The last piece ends at 51, where the digits begin.
        for (int i = 0, px = 18; i < frameIds.length; px += frameSizes[i][0], i++) {
            rects[frameIds[i]] = new int[] { px, 0, frameSizes[i][0], frameSizes[i][1] };
            g.fillRect(px, 0, frameSizes[i][0], frameSizes[i][1]);
        }
        // 14..23 the digits 0..9 and 24 an unlit digit, as seven segments
        int[] segments = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F, 0x7F };
        for (int d = 0; d < 11; d++) {
            // Eleven digits 7 pixels wide from x 51 end at 128, where the menu icon begins.
            int px = 51 + d * 7;
            rects[14 + d] = new int[] { px, 0, 7, 11 };
            g.setColor(d == 10 ? new Color(0, 0, 0, 20) : ink);
            int[][] bars = { { 1, 0, 4, 1 }, { 5, 1, 1, 4 }, { 5, 6, 1, 4 }, { 1, 10, 4, 1 }, { 0, 6, 1, 4 },
                { 0, 1, 1, 4 }, { 1, 5, 4, 1 } };
            for (int s = 0; s < 7; s++) {
                if ((segments[d] >> s & 1) == 1) {
                    g.fillRect(px + bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        // Id 25 has a zero-size rectangle.
        rects[25] = new int[] { 0, 0, 0, 0 };
        // 26 the menu key, 27 resume (shown while paused), 28 pause (shown while running)
        g.setColor(ink);
        rects[26] = new int[] { 128, 0, 12, 10 };
        for (int i = 0; i < 3; i++) {
            g.fillRect(129, 1 + i * 3, 10, 2);
        }
        rects[27] = new int[] { 140, 0, 12, 10 };
        g.fillPolygon(new int[] { 143, 150, 143 }, new int[] { 0, 5, 10 }, 3);
        rects[28] = new int[] { 152, 0, 12, 10 };
        g.fillRect(155, 1, 2, 8);
        g.fillRect(159, 1, 2, 8);
        // labels: 9 LEVEL, 10 SCORE, 11 SPEED, 12 PAUSE, 13 HI-SCORE
        Font font = new Font("SansSerif", Font.BOLD, 9);
        FontMetrics fm = metrics(font);
        g.setFont(font);
        String[] labels = { "LEVEL", "SCORE", "SPEED", "PAUSE", "HI-SCORE" };
        // The labels sit in a second band at y 12, below the 11-pixel digits, with 1 pixel between
        // them. Their widths come from the font metrics, so the rectangles are measured rather
        // than fixed.
        for (int i = 0, px = 0; i < labels.length; i++) {
            int w = fm.stringWidth(labels[i]);
            rects[9 + i] = new int[] { px, 12, w, 10 };
            g.drawString(labels[i], px, 12 + fm.getAscent() - 1);
            px += w + 1;
        }
        writeImage(img, "s1");
        DataOutputStream def = new DataOutputStream(new FileOutputStream(new File(dir, "s1.def")));
        // Layout: the id count, then x, y, width and height as one byte each, in id order.
        def.writeByte(rects.length);
        for (int[] r : rects) {
            for (int v : r) {
                def.writeByte(v);
            }
        }
        def.close();
    }

    // The menu's title, background and arrows, and the splash frame: plain placeholders.
    private static void makeMenuImages() throws IOException {
        BufferedImage title = new BufferedImage(176, 30, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphics(title);
        Font font = new Font("SansSerif", Font.BOLD, 18);
        g.setFont(font);
        g.setColor(ink);
        // Centres the title across the 176-pixel width; the two sets of three squares stagger up
        // and down at the edges.
        g.drawString("BRICK GAME", (176 - metrics(font).stringWidth("BRICK GAME")) / 2, 22);
        for (int i = 0; i < 3; i++) {
            g.drawRect(4 + i * 8, 8 + (i % 2) * 8, 6, 6);
            g.drawRect(152 + i * 8, 8 + ((i + 1) % 2) * 8, 6, 6);
        }
        writeImage(title, "m1");
        BufferedImage back = new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB);
        g = graphics(back);
        for (int y = 0; y < 220; y++) {
            // Darkens by one step every 8 rows. At the last row, y 219, 219 / 8 is 27, which gives
            // (199, 205, 187).
            g.setColor(new Color(226 - y / 8, 232 - y / 8, 214 - y / 8));
            g.drawLine(0, y, 175, y);
        }
        writeImage(back, "m2");
        BufferedImage arrows = new BufferedImage(8, 16, BufferedImage.TYPE_INT_ARGB);
        g = graphics(arrows);
        g.setColor(ink);
        g.fillPolygon(new int[] { 0, 4, 8 }, new int[] { 7, 1, 7 }, 3);
        g.fillPolygon(new int[] { 0, 4, 8 }, new int[] { 9, 15, 9 }, 3);
        writeImage(arrows, "m3");
        BufferedImage splash = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        g = graphics(splash);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 96);
        g.setColor(ink);
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i < 4; i++) {
            g.drawRect(12 + i * 18, 8 + (i % 2) * 18, 16, 16);
            g.fillRect(17 + i * 18, 13 + (i % 2) * 18, 6, 6);
        }
        g.setFont(new Font("SansSerif", Font.BOLD, 16));
        g.drawString("BRICK", 24, 70);
        g.drawString("GAME", 28, 88);
        writeImage(splash, "l0");
    }

    // A short menu tune as a MIDI file.
    private static void makeTune() throws Exception {
        // With 4 ticks per quarter note, a length of 4 is a quarter, 2 an eighth and 8 a half.
        // Program 80 is set on channel 0 at tick 0.
        Sequence seq = new Sequence(Sequence.PPQ, 4);
        Track track = seq.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 80, 0), 0));
        int[] notes = { 64, 59, 60, 62, 60, 59, 57, 57, 60, 64, 62, 60, 59, 60, 62, 64, 60, 57, 57 };
        int[] lengths = { 4, 2, 2, 4, 2, 2, 4, 2, 2, 4, 2, 2, 6, 2, 4, 4, 4, 4, 8 };
        long tick = 0;
        // Each note ends on the same tick as the next one starts, so the tune has no rests. notes
        // and lengths must have the same count, 19 each.
        for (int i = 0; i < notes.length; i++) {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 90), tick));
            tick += lengths[i];
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), tick));
        }
        // Written as a type 0 MIDI file, the single-track format.
        MidiSystem.write(seq, 0, new File(dir, "a1.mid"));
    }

    private static FontMetrics metrics(Font font) {
        // Measures with a Graphics2D set up by graphics, with antialiasing off, so the widths
        // match the way the glyphs are drawn.
        return graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).getFontMetrics(font);
    }

    private static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        // With antialiasing off, every pixel is fully on or off, so glyphs and labels have no
        // partly transparent edges.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        return g;
    }

    // Writes a PNG without its 8-byte signature and its closing IEND chunk, as the game reads it.
    private static void writeImage(BufferedImage img, String name) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        byte[] bytes = png.toByteArray();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        // Skips the 8-byte signature and leaves off the last 12 bytes, IEND's length, type and
        // CRC. That removes 20 bytes in all.
        out.write(bytes, 8, bytes.length - 20);
        out.close();
    }
}
