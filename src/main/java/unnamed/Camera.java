package unnamed;

public final class Camera {
   // top-left of the view in world pixels (world -> screen = pos - camX)
   public static int camX;
   public static int camY;
   // centre of the view in world pixels
   public static int x;
   public static int y;
   // {camX, camY, camX + 320, camY + 240}
   public static short[] viewRect = new short[4];
   // clamp rectangle while lockCamera is set (left, top, right, bottom)
   public static short[] camBounds = new short[4];
   public static boolean lockCamera;
   public static boolean focusLocked;
   public static int focusId;
   public static Camera instance = new Camera();
   private static int targetX;
   private static int targetY;

   // sets the centre the camera moves toward
   public static void moveTo(int cx, int cy) {
      targetX = cx;
      targetY = cy;
   }

   // one camera step: move toward the target, keep the view inside the bounds
   public void update() {
      x += step(targetX - x);
      y += step(targetY - y);
      if (lockCamera) {
         x = clamp(x, camBounds[0] + 160, camBounds[2] - 160);
         y = clamp(y, camBounds[1] + 120, camBounds[3] - 120);
      }

      x = clamp(x, 160, Mode.current.pixelWidth - 160);
      y = clamp(y, 120, Mode.current.pixelHeight - 120);
      camX = x - 160;
      camY = y - 120;
      viewRect[0] = (short)camX;
      viewRect[1] = (short)camY;
      viewRect[2] = (short)(camX + 320);
      viewRect[3] = (short)(camY + 240);
   }

   private static int step(int distance) {
      int move = distance / 4;
      return move == 0 ? distance : move;
   }

   // max first, so an area smaller than the view keeps its left/top edge
   private static int clamp(int value, int min, int max) {
      if (value > max) {
         value = max;
      }

      return value < min ? min : value;
   }
}
