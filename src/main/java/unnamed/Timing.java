package unnamed;

public final class Timing {
   // frame-rate multiplier for frame windows tuned at 20 fps
   public static int frameScale() {
      return 1;
   }
}
