package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextDraw {

    // One-time text setup, called at the end of GameData.loadConfig().
    public static void init() {
        Fonts.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        TextRenderer.lineHeight = Fonts.font.getHeight();
        TextRenderer.charWidth = Fonts.font.charWidth('0');
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
        drawString(g, s, x, y, anchor, color, -1);
    }

    // outline -1 = none; otherwise the text is first drawn in the outline colour one pixel around
    public static void drawString(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
