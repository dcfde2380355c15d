package unnamed;

public final class Mode {
   // the loaded map (the same Level as MapRenderer.level)
   public static Level current;
   public static boolean inputLocked;
}
