/*
 * Plain rectangle holder that narrows its int arguments to short position and size fields.
 */
package unnamed;

public final class Rect {

    short left;
    short top;
    short width;
    short height;

    public Rect(int x, int y, int width, int height) {
        this.left = (short)x;
        this.top = (short)y;
        this.width = (short)width;
        this.height = (short)height;
    }

    public Rect() {
    }
}
