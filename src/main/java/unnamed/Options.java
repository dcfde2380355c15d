package unnamed;

public final class Options {
   public static boolean enabled;
   // the game has no audio: only the setting is kept
   public static boolean soundOn = true;
   public static boolean showHint;
   public static boolean showDamage = true;
   public static boolean showFps;

   // hit feedback: shake the screen by amount pixels for ms milliseconds
   public static void shake(int amount, int ms) {
      ScreenEffects.shake(amount, ms);
   }

   public static void setActive(boolean active) {
      enabled = active;
   }

   public static void setSoundOn(boolean on) {
      soundOn = on;
   }

   public static void resetDefaults() {
      soundOn = true;
      showHint = false;
      showDamage = true;
      showFps = false;
   }
}
