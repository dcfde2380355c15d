package unnamed;

/* Trạng thái phím: MainCanvas.keyPressed/keyReleased ghi vào, Player/GameMenu/MenuCursor đọc ra. */
public final class Equipment {

    private static int pressed;
    private static int held;

    public static void press(int mask) {
        pressed |= mask;
        held |= mask;
    }

    public static void release(int mask) {
        held &= ~mask;
    }

    public static boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isKeyHeld(int mask) {
        return (held & mask) != 0;
    }

    public static void clearKeys() {
        pressed = 0;
    }

    public static boolean hasInput() {
        return pressed != 0;
    }
}
