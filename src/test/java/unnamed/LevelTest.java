package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import game.EmulatorRunner;

// The map of scene 0 from /bin/map.bin: collision for Actor, tiles for MapRenderer.
@RunWith(EmulatorRunner.class)
public class LevelTest {

   static Level level;

   // what a scene load does: config, the scene's animations, its map
   static void loadScene() {
      if (level != null) {
         return;
      }
      GameData.getInstance().loadConfig();
      int[] ids = new int[GameData.sceneAnimIds[0].length];
      for (int i = 0; i < ids.length; i++) {
         ids[i] = GameData.sceneAnimIds[0][i];
      }
      Animation.loadAnimations("/bin/ani.bin", ids, GameData.sprites, GameData.sheets);
      Animation.frames = GameData.sheets;
      MapRenderer.level = Mode.current = level = Level.load(0);
   }

   @BeforeClass
   public static void load() {
      loadScene();
   }

   // an enemy-shaped actor (body box 16x24 above its feet) moving vertically for 30 frames
   static int fall(int x, int y, int velY) {
      QuestHandler actor = new QuestHandler();
      actor.animation = new AnimatedSprite(GameData.sprites[1], x, y);
      actor.moveFlags = 0x1000000;
      actor.posX = x << 8;
      actor.posY = y << 8;
      actor.velY = velY << 8;
      for (int frame = 0; frame < 30; frame++) {
         actor.updatePhysics();
         actor.velY = velY << 8;
      }
      return actor.posY >> 8;
   }

   @Test
   public void groundPlatformAndMapEdgesStopAnActor() {
      assertEquals(10, Mode.current.tileAt(3, 12));
      assertEquals(17, Mode.current.tileAt(14, 9));
      // left and right of the map a wall, above and below nothing
      assertEquals(10, Mode.current.tileAt(-1, 5));
      assertEquals(10, Mode.current.tileAt(40, 5));
      assertEquals(0, Mode.current.tileAt(5, 15));
      // ground: rows 12-14; the feet rest on the last pixel above row 12
      assertEquals(191, fall(100, 100, 8));
      // platform: row 9, columns 14-18
      assertEquals(143, fall(260, 100, 8));
      // rising through the platform from below: not stopped
      assertEquals(185 - 4 * 30, fall(260, 185, -4));
   }

   @Test
   public void mapRendererDrawsTheTilesIntoItsBuffer() {
      MapRenderer.initBuffer();
      new MapRenderer(level).updateViewport(0, 0, true);
      MapRenderer.wrapEnabled = true;
      Image screen = Image.createImage(320, 240);
      MapRenderer.drawWorld(screen.getGraphics(), 0, 0);
      assertEquals(0x785A3C, AnimatedSpriteTest.rgb(screen, 8, 200));
      assertEquals(0x969696, AnimatedSpriteTest.rgb(screen, 230, 150));
      assertEquals(0x000000, AnimatedSpriteTest.rgb(screen, 100, 100));
   }
}
