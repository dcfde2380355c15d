package unnamed;

public final class Rect {

    short left;
    short top;
    short right;
    short bottom;

    public Rect(int x1, int y1, int x2, int y2) {
        this.left = (short)x1;
        this.top = (short)y1;
        this.right = (short)x2;
        this.bottom = (short)y2;
    }

    public Rect() {
    }
}
