package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    private static int clipX;

    private static int clipY;

    private static int clipWidth;

    private static int clipHeight;

    private static short scrollX = 0;

    private static String lastScrollText = "";

    public static int charWidth, lineHeight;

    private static void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    private static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static int drawWrappedText(Graphics g, String text, int offsetY, int x, int y, int maxWidth, int maxHeight, int anchor, int color, int outline) {
        String lineText = null;
        int currentWidth = 0;
        int textX = x;
        int textY = y;
        int endY = 0;
        int lineStart = 0;

        Font font = g.getFont();
        int textLen = text.length();
        int margin = maxWidth - font.stringWidth("nhung");

        for (int i = 0; i < textLen; i++) {
            char ch = text.charAt(i);
            currentWidth += font.charWidth(ch);

            if (ch == '&') {
                // Line break character
                lineText = text.substring(lineStart, i - 1 + 1);
                lineStart = i + 1;
                currentWidth = 0;
            } else if (currentWidth > maxWidth || (ch == ' ' && currentWidth > margin)) {
                // Word wrap
                i--;
                lineText = text.substring(lineStart, i + 1);
                currentWidth = 0;
                lineStart = i + 1;
            } else if (i == text.length() - 1) {
                // End of text
                lineText = text.substring(lineStart, i + 1);
                currentWidth = 0;
            }

            if (lineText != null) {
                saveClip(g);
                g.setClip(x, y, maxWidth, maxHeight);

                switch (anchor) {
                    case 17: // Centered
                        textX = x + (maxWidth >> 1);
                        break;
                    case 20: // Top-left: drawn here and again below
                        TextDraw.drawString(g, lineText, textX, textY + offsetY, anchor, color, outline);
                        break;
                }

                TextDraw.drawString(g, lineText, textX, textY + offsetY, anchor, color, outline);
                textY += 15;
                endY = textY;
                lineText = null;
                restoreClip(g);
            }
        }

        return endY - y;
    }

    public static void drawText(Graphics g, String text, int x, int y, int color, int stroke, int anchor) {
        TextDraw.drawString(g, text, x, y, anchor, color, 0);
    }

    public static final void drawScrollingText(Graphics g, String text, Rect rect, int color, int outline) {
        if (text == null || text == "") {
            return;
        }

        if (!lastScrollText.equals(text)) {
            scrollX = (short) (-rect.width);
            lastScrollText = text;
        }

        saveClip(g);
        g.setClip(rect.left, rect.top, rect.width - 3, rect.height);
        TextDraw.drawString(g, text, rect.left - scrollX, rect.top + (rect.height >> 1), 20, color, outline);
        scrollX += 5;

        if (scrollX > g.getFont().stringWidth(text)) {
            scrollX = (short) (-rect.width);
        }

        restoreClip(g);
    }

    public static int drawWrappedTextInBox(Graphics g, String text, int offsetY, short[] box, int color, int outline) {
        short textY = box[1];
        short boxWidth = box[2];
        int currentWidth = 0;
        String lineText = null;
        short endY = 0;
        int lineStart = 0;

        saveClip(g);
        g.setClip(box[0], box[1], box[2], box[3]);

        int textLen = text.length();
        Font font = g.getFont();
        int margin = boxWidth - font.stringWidth("nhung");

        for (int i = 0; i < textLen; i++) {
            char ch = text.charAt(i);
            currentWidth += font.charWidth(ch);

            if (ch == '&' || ch == '|') {
                // Line break characters
                lineText = text.substring(lineStart, i - 1 + 1);
                lineStart = i + 1;
                currentWidth = 0;
            } else if (currentWidth > boxWidth || (ch == ' ' && currentWidth > margin)) {
                // Word wrap
                i--;
                lineText = text.substring(lineStart, i + 1);
                currentWidth = 0;
                lineStart = i + 1;
            } else if (i == text.length() - 1) {
                // End of text
                lineText = text.substring(lineStart, i + 1);
                currentWidth = 0;
            }

            if (lineText != null) {
                short[] drawRect = computeRect(box, 17, false);
                TextDraw.drawString(g, lineText, drawRect[0], textY + offsetY, 17, color, outline);
                endY = textY += 13;
                lineText = null;
            }
        }

        restoreClip(g);
        return endY - box[1];
    }

    private static short[] computeRect(short[] srcRect, int anchor, boolean subtractOffset) {
        short[] rect = new short[6];
        rect[0] = srcRect[0];
        rect[2] = srcRect[0];
        rect[3] = srcRect[1];
        rect[4] = srcRect[2];
        rect[5] = srcRect[3];
        rect[1] = srcRect[1];

        if ((anchor & Graphics.BOTTOM) != 0) {
            rect[1] += srcRect[3];
        }

        if ((anchor & Graphics.HCENTER) != 0) {
            rect[0] += srcRect[2] >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            rect[0] += srcRect[2];
        }

        if (subtractOffset) {
            rect[0] -= UiLayout.offsetX;
            rect[1] -= UiLayout.offsetY;
            rect[2] -= UiLayout.offsetX;
            rect[3] -= UiLayout.offsetY;
        }

        return rect;
    }

    public static void drawMarquee(Graphics g, String text, int anchor, short[] rect) {
        short[] drawRect = computeRect(rect, anchor, true);

        if (drawRect.length == 6) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();

            g.setClip(drawRect[2], drawRect[3], drawRect[4], drawRect[5]);
            int textWidth = g.getFont().stringWidth(text);

            if (textWidth > drawRect[4] + 3) {
                int overflow = textWidth - drawRect[4] + 30;
                long time = System.currentTimeMillis();
                long scrollPos = (time / 30L) % (2 * overflow);
                int offset = (int) (Math.abs(scrollPos - overflow) - 15L);

                if ((anchor & Graphics.RIGHT) != 0) {
                    drawRect[0] += offset;
                } else {
                    drawRect[0] -= offset;
                }
            }

            TextDraw.drawString(g, text, drawRect[0], drawRect[1], anchor, 16777215);
            g.setClip(clipX, clipY, clipW, clipH);
        } else {
            TextDraw.drawString(g, text, drawRect[0], drawRect[1], anchor, 16777215);
        }
    }

    public static int drawFitted(Graphics g, String text, int anchor, short[] rect, int availableWidth) {
        short[] drawRect = computeRect(rect, 36, true);
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipW = g.getClipWidth();
        int origClipH = g.getClipHeight();

        Font font = g.getFont();
        int textWidth = font.stringWidth(text);
        int printedWidth = textWidth;

        if (textWidth > availableWidth) {
            printedWidth = availableWidth;
            drawRect[4] = (short) availableWidth;
        }

        g.setClip(drawRect[2], drawRect[3], drawRect[4], drawRect[5]);

        if (textWidth > drawRect[4] + 3) {
            int overflow = textWidth - drawRect[4] + 30;
            long time = System.currentTimeMillis();
            long scrollPos = (time / 30L) % (2 * overflow);
            int offset = (int) (Math.abs(scrollPos - overflow) - 15L);
            drawRect[0] -= offset;
        }

        TextDraw.drawString(g, text, drawRect[0], drawRect[1], 36, 16777215);
        g.setClip(origClipX, origClipY, origClipW, origClipH);

        return printedWidth;
    }
}
