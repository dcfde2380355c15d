package unnamed;

public final class Terrain {
   // raw cell byte of the last Level.tileAt lookup (bit 7 = slope mirrored)
   public static int slopeFlags;
}
