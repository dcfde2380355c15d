package unnamed;

// Base of AnimatedSprite: the frame counter of a sprite's lifetime (DamageNumbers resets it).
public class GameCanvas {
   public int counter;
}
