package game;

public final class GameLog {
    // print diagnostics
    public static boolean enabled = true;
    // extra animation-data sanity messages
    public static boolean debug = false;

    // assertion-style log: prints the message when the condition does not hold
    public static void log(boolean condition, String message) {
        if (enabled && !condition) {
            System.out.println(message);
        }
    }
}
