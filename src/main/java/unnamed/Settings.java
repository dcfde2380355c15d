package unnamed;

public final class Settings {
   // while set, Actor.scaleSlow divides every per-frame step by three
   public static boolean slowMotion;
}
