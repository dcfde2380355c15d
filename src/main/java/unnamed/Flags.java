package unnamed;

public final class Flags {
   // set by the player during a special pose: the HUD is not drawn
   public static boolean hudHidden;
}
