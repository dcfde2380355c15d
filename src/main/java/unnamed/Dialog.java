package unnamed;

import javax.microedition.lcdui.Graphics;

// Dialog.drawText is TextDraw.drawString under another name.
public final class Dialog {

    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
        TextDraw.drawString(g, s, x, y, anchor, color);
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        TextDraw.drawString(g, s, x, y, anchor, color, outline);
    }
}
