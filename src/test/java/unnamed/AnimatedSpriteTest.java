package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import game.DamageNumbers;
import game.EmulatorRunner;

// Animations of /bin/ani.bin played and drawn by AnimatedSprite.
@RunWith(EmulatorRunner.class)
public class AnimatedSpriteTest {

   @BeforeClass
   public static void loadAnimations() {
      LevelTest.loadScene();
   }

   static String box(short[] b, int at) {
      return b[at] + "," + b[at + 1] + "," + b[at + 2] + "," + b[at + 3];
   }

   @Test
   public void actionPlaysToItsEndAndBoxesFollowTheFrame() {
      // level-up aura: one action of 3 keys of 4 ticks, not looping
      AnimatedSprite aura = new AnimatedSprite(GameData.sprites[46], 0, 0, 0);
      for (int t = 1; t < 12; t++) {
         aura.update();
         assertFalse(aura.isFinished(4));
      }
      assertEquals(2, aura.frame);
      aura.update();
      assertTrue(aura.isFinished(4));
      aura.update();
      assertEquals(2, aura.frame);

      // player: idle has a body box only, an attack frame adds the attack box
      AnimatedSprite player = new AnimatedSprite(GameData.sprites[0], 0, 0, 3);
      assertEquals("-8,-32,8,0", box(player.bounds, 0));
      assertEquals("0,0,0,0", box(player.bounds, 4));
      player.play(18);
      assertEquals("6,-26,30,-6", box(player.bounds, 4));
      player.setDirection(-1);
      assertEquals("-30,-26,-6,-6", box(player.bounds, 4));
      // a looping action (three keys of 2 ticks) reports done and goes on
      for (int t = 1; t < 6; t++) {
         player.update();
         assertFalse(player.isFinished(4));
      }
      player.update();
      assertTrue(player.isFinished(4));
      // a jump starts with the motion of its first key
      player.play(8);
      byte[] motion = player.getMotion();
      assertEquals("0,-6,0,1", motion[0] + "," + motion[1] + "," + motion[2] + "," + motion[3]);
   }

   static int rgb(Image image, int x, int y) {
      int[] pixel = new int[1];
      image.getRGB(pixel, 0, 1, x, y, 1, 1);
      return pixel[0] & 0xFFFFFF;
   }

   static Image blank() {
      Image image = Image.createImage(40, 40);
      Graphics g = image.getGraphics();
      g.setColor(0x808080);
      g.fillRect(0, 0, 40, 40);
      return image;
   }

   @Test
   public void spriteLandsAtItsAnchorMirroredWhenFacingLeft() {
      // damage digit 7: an 8x10 frame centred on the anchor, white outline, black glyph at the right
      AnimatedSprite digit = new AnimatedSprite(GameData.sprites[57]);
      digit.setFrame(7);
      digit.setPosition(20, 20);
      Image image = blank();
      digit.draw(image.getGraphics());
      assertEquals(0xFFFFFF, rgb(image, 16, 15));
      assertEquals(0x808080, rgb(image, 15, 15));
      assertEquals(0x000000, rgb(image, 19, 19));
      assertEquals(0x808080, rgb(image, 20, 19));

      digit.setDirection(-1);
      image = blank();
      digit.draw(image.getGraphics());
      assertEquals(0xFFFFFF, rgb(image, 16, 15));
      assertEquals(0x808080, rgb(image, 19, 19));
      assertEquals(0x000000, rgb(image, 20, 19));

      // world coordinates: less the camera
      Camera.camX = 5;
      Camera.camY = 3;
      image = blank();
      digit.draw(image.getGraphics(), null);
      Camera.camX = Camera.camY = 0;
      assertEquals(0xFFFFFF, rgb(image, 11, 12));
      assertEquals(0x808080, rgb(image, 16, 15));
   }

   // hands out at most 3 bytes per read and skip, as a stream may
   static class Stingy extends InputStream {
      final InputStream in;

      Stingy(InputStream in) {
         this.in = in;
      }

      public int read() throws IOException {
         return in.read();
      }

      public int read(byte[] b, int off, int len) throws IOException {
         return in.read(b, off, Math.min(len, 3));
      }

      public long skip(long n) throws IOException {
         return in.skip(Math.min(n, 3));
      }
   }

   @Test
   public void sheetsReadWholeFromAStreamThatHandsOutFewBytes() throws IOException {
      DataInputStream plain = new DataInputStream("".getClass().getResourceAsStream("/bin/ani.bin"));
      int animCount = plain.readShort(), sheetCount = plain.readShort();
      int[] animOffsets = new int[animCount + 1];
      for (int i = 0; i < animOffsets.length; i++) {
         animOffsets[i] = plain.readInt();
      }
      plain.readFully(new byte[animOffsets[animCount] + (sheetCount + 1) * 4]);
      DataInputStream is = new DataInputStream(new Stingy(plain));
      SpriteSheet[] sheets = new SpriteSheet[sheetCount];
      for (int i = 0; i < sheetCount; i++) {
         sheets[i] = SpriteSheet.read(is);
      }
      assertEquals(-1, is.read());
      // the player's sheet (a plain PNG) and the drop's (a PNG with palettes)
      Image image = blank();
      sheets[0].draw(image.getGraphics(), 0, 0, 0, 0);
      sheets[8].draw(image.getGraphics(), 0, 20, 0, 0);
      assertEquals(0x2850DC, rgb(image, 5, 5));
      assertEquals(0xFF8000, rgb(image, 25, 5));
   }

   @Test
   public void damageDigitsEndAfterTheirLifetime() {
      DamageNumbers.clearAll();
      DamageNumbers.spawnNumber(7, 20, 30, 0);
      for (int frame = 1; frame < 20; frame++) {
         DamageNumbers.updateAndDraw(blank().getGraphics());
      }
      // frame 20: the digit rose to y = 10
      Image image = blank();
      DamageNumbers.updateAndDraw(image.getGraphics());
      assertEquals(0x000000, rgb(image, 19, 9));
      image = blank();
      DamageNumbers.updateAndDraw(image.getGraphics());
      for (int y = 0; y < 40; y++) {
         for (int x = 0; x < 40; x++) {
            assertEquals(0x808080, rgb(image, x, y));
         }
      }
   }
}
