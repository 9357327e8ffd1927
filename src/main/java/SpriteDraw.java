/*
 * Draws sprites cut from one sheet image. load reads the image and a table of four unsigned bytes
 * per sprite: x, y, width and height on the sheet. Each draw clips to a sprite-sized box at the
 * target point and draws the whole sheet shifted, so only that sprite shows inside the clip. The
 * To variants draw into a given Graphics; draw and drawFilled use GraphicsUtil's current one and
 * save and restore its clip. load must run before any other call.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites cut from one sheet image. The sheet's ".def" resource holds an unsigned byte count,
 * then x, y, width and height per sprite as unsigned bytes.
 */
public final class SpriteDraw {
    private static Image sheet;
    private static int[] rects;

    public static final void load(String name) throws IOException {
        sheet = GraphicsUtil.loadImage(name);
        DataIo.openResource(name + ".def");
        // The count byte times four gives the table length, so the entries for sprite id start at
        // rects[id * 4].
        rects = DataIo.readUnsignedBytes(DataIo.readUnsignedByte() << 2);
        DataIo.closeInput();
    }

    public static final short getWidth(int id) {
        return (short) rects[(id << 2) + 2];
    }

    public static final short getHeight(int id) {
        return (short) rects[(id << 2) + 3];
    }

    // Draws into another Graphics, such as an offscreen buffer.
    public static final void drawTo(Graphics target, int id, int x, int y, int anchor) {
        GraphicsUtil.clipTo(target, x, y, getWidth(id), getHeight(id));
        // For a sprite at 16,8 on the sheet drawn at 100,50, the clip is 100,50 and the sheet
        // lands at 84,42, putting the sprite's corner at 100,50.
        GraphicsUtil.drawImageTo(target, sheet, x - rects[id << 2], y - rects[(id << 2) + 1], anchor);
    }

    public static final void drawTiledTo(Graphics target, int id, int x, int y, int cols, int rows, int anchor) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                drawTo(target, id, x + col * getWidth(id), y + row * getHeight(id), anchor);
            }
        }
    }

    public static final void drawFilledTo(Graphics target, int id, int x, int y, int width, int height, int anchor) {
        // Integer division drops remainders: a 30-wide area with an 8-wide sprite gets three
        // columns and leaves 6 pixels bare. A sprite of zero width or height throws here.
        drawTiledTo(target, id, x, y, width / getWidth(id), height / getHeight(id), anchor);
    }

    // Draws with GraphicsUtil's current Graphics.
    public static final void draw(int id, int x, int y, int anchor) {
        GraphicsUtil.saveClip();
        GraphicsUtil.setClipRect(x, y, getWidth(id), getHeight(id));
        GraphicsUtil.drawImage(sheet, x - rects[id << 2], y - rects[(id << 2) + 1], anchor);
        GraphicsUtil.restoreClip();
    }

    public static final void drawFilled(int id, int x, int y, int width, int height, int anchor) {
        // This steps past any remainder instead, so a 30-wide area gets four columns, at 0, 8, 16
        // and 24, and the last is drawn at full size beyond the area.
        for (int dy = 0; dy < height; dy += getHeight(id)) {
            for (int dx = 0; dx < width; dx += getWidth(id)) {
                draw(id, x + dx, y + dy, anchor);
            }
        }
    }
}
