package unnamed;

import java.io.DataInputStream;

/*
 * A scene's map from /bin/map.bin: tile layers for MapRenderer and the
 * collision grid for Actor/Player.
 * Loading a scene's map (after GameData.loadConfig, which allocates Level.sheets):
 *    MapRenderer.level = Mode.current = Level.load(scene);
 * Level.load also reads the tile sheets of map.bin into Level.sheets.
 */
public final class Level {

   // tile sheets of /bin/map.bin (allocated by GameData.loadConfig)
   public static SpriteSheet[] sheets;
   public static int cellWidth = 16;
   public static int cellHeight = 16;

   // size in cells and in pixels
   public int columns;
   public int rows;
   public int pixelWidth;
   public int pixelHeight;
   public int layers;

   public byte[] tileIds;
   public byte[] tileIdsB;
   // collision kind per cell
   public byte[] cellKinds;

   // per tile id {slot, transform}, per slot {sheet index, frame}; both layers share them
   public byte[] slotTableA;
   public byte[] slotTableB;
   public byte[] slotFramesA;
   public byte[] slotFramesB;

   public static Level load(int scene) {
      Level level = new Level();
      try {
         DataInputStream is = new DataInputStream("".getClass().getResourceAsStream("/bin/map.bin"));
         int sheetCount = is.readShort();
         for (int i = 0; i < sheetCount; i++) {
            sheets[i] = SpriteSheet.read(is);
         }

         int[] offsets = new int[is.readShort() + 1];
         for (int i = 0; i < offsets.length; i++) {
            offsets[i] = is.readInt();
         }
         is.skipBytes(offsets[scene]);

         level.columns = is.readShort();
         level.rows = is.readShort();
         level.layers = is.readByte();
         level.pixelWidth = level.columns * cellWidth;
         level.pixelHeight = level.rows * cellHeight;
         int cells = level.columns * level.rows;
         level.tileIds = readBytes(is, cells);
         level.tileIdsB = readBytes(is, cells);
         level.cellKinds = readBytes(is, cells);
         level.slotTableA = level.slotTableB = readBytes(is, is.readShort() << 1);
         level.slotFramesA = level.slotFramesB = readBytes(is, is.readShort() << 1);
         is.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return level;
   }

   private static byte[] readBytes(DataInputStream is, int count) throws java.io.IOException {
      byte[] data = new byte[count];
      is.readFully(data);
      return data;
   }

   // collision kind of a cell (a wall, 10, left and right of the map, as Actor.checkTerrain
   // takes its edges; 0 above and below); the raw byte goes to Terrain.slopeFlags
   public int tileAt(int col, int row) {
      if (col < 0 || row < 0 || col >= this.columns || row >= this.rows) {
         Terrain.slopeFlags = col < 0 || col >= this.columns ? 10 : 0;
         return Terrain.slopeFlags;
      }
      Terrain.slopeFlags = this.cellKinds[row * this.columns + col];
      return Terrain.slopeFlags & 0x7F;
   }
}
