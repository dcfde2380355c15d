/*
 * Loads the game's binary resources into static arrays that the rest of the game reads directly.
 * loadConfig has to run first: config.bin holds the byte position of each scene within scenes.bin,
 * the counts that size the sprite and sheet arrays, and the per-scene animation and class tables.
 * loadScene then seeks to one scene and reads its actor stats and block records. It also pulls
 * that scene's key arrays and string table from their own files, using indexes stored in the scene
 * header. loadChoices and loadCss read separate tables, and read failures are caught and printed,
 * leaving earlier arrays as they were.
 */
package unnamed;

import game.GameLog;
import game.MainCanvas;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameData {

    /**
     * Created lazily by getInstance; every data field is static, so the instance only serves to
     * call loadConfig.
     */
    private static GameData instance;
    private static int sceneCount;
    /**
     * Holds sceneCount + 1 byte positions in scenes.bin; loadScene skips to entry index, so index
     * must be below that length.
     */
    private static int[] sceneOffsets;
    public static int spriteCount;
    public static short tileCount;
    private static short sheetCount;
    private static int classCount;
    /**
     * classKinds through classFlags are parallel arrays, one entry per class, filled in the order
     * each record is read in loadConfig.
     */
    public static short[] classKinds;
    public static short[] classAiIds;
    public static byte[] classAnimSpeeds;
    private static byte[] classFlags;
    public static short publicAnimId;
    public static short mapHeight;
    public static short iconAnimId;
    public static Animation[] sprites;
    public static SpriteSheet[] sheets;
    public static Animation[] spritePool = new Animation[100];
    public static SpriteSheet[] tilePool = new SpriteSheet[100];
    /**
     * One list of animation ids per scene, each list prefixed in config.bin by its own length.
     */
    public static short[][] sceneAnimIds;
    public static byte[] classAttrs;
    private static int stringTableIndex;
    private static int keyArrayIndex;
    public static int sceneFlags;
    public static int actorCount;
    /**
     * All actors' stats as one flat array; actor i's stats run from actorStatStarts[i] up to
     * actorStatStarts[i + 1].
     */
    public static short[] actorStats;
    /**
     * Offsets in scenes.bin are in bytes and are halved into short indexes, so a byte offset of 40
     * becomes index 20; there are actorCount + 1 entries so the last one closes the final actor.
     */
    public static short[] actorStatStarts;
    public static int blockCount;
    public static short[] blockIds;
    public static byte[] blockCellCounts;
    public static short[][] blockCells;
    /**
     * Indexed by block, then by cell; each byte array holds that cell's records back to back, nine
     * bytes each.
     */
    public static byte[][][] blockData;
    /**
     * Each inner array holds four ints per unit of its stored length, as loadKeyArrays multiplies
     * that length by four.
     */
    public static int[][] keyArrays;
    public static String[][] choiceTexts;
    /**
     * choiceTargets[i][j] is the list of shorts read just before the text choiceTexts[i][j].
     */
    private static short[][][] choiceTargets;
    public static String[] choiceTitles;
    public static short[][] choiceOptions;
    /**
     * One slot per choice, reset to -1 whenever loadChoices runs.
     */
    public static int[] choiceFlags;
    public static short[][] cssValues;

    private GameData() {
    }

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    /**
     * Each value is read in sequence, so the field order in config.bin has to match these reads
     * exactly; loadScene depends on the sceneOffsets set here.
     */
    public final void loadConfig() {
        try {
            DataInputStream dataInputStream;
            dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/bin/config.bin"));
            // The scene count is a signed byte, so config.bin can describe at most 127 scenes; one
            // extra offset is read after the last scene.
            sceneOffsets = new int[(sceneCount = dataInputStream.readByte()) + 1];
            for (int i = 0; i < sceneOffsets.length; i++) {
                sceneOffsets[i] = dataInputStream.readInt();
            }
            publicAnimId = dataInputStream.readShort();
            mapHeight = dataInputStream.readShort();
            iconAnimId = dataInputStream.readShort();
            // This short is read and discarded so the stream stays positioned on the next field.
            dataInputStream.readShort();
            spriteCount = dataInputStream.readShort();
            tileCount = dataInputStream.readShort();
            sheetCount = dataInputStream.readShort();
            // Level.sheets is replaced on every call, while sheets and sprites below are created
            // only once and keep their contents across calls.
            Level.sheets = new SpriteSheet[tileCount];
            if (sheets == null) {
                sheets = new SpriteSheet[sheetCount];
            }
            if (sprites == null) {
                sprites = new Animation[spriteCount];
            }
            sceneAnimIds = new short[sceneCount][];
            for (int i = 0; i < sceneCount; i++) {
                sceneAnimIds[i] = new short[dataInputStream.readShort()];
                for (int j = 0; j < sceneAnimIds[i].length; j++) {
                    sceneAnimIds[i][j] = dataInputStream.readShort();
                }
            }
            // The class count is also a signed byte; each class record is two shorts then three
            // bytes, seven bytes in all.
            classKinds = new short[classCount = dataInputStream.readByte()];
            classAiIds = new short[classCount];
            classAnimSpeeds = new byte[classCount];
            classAttrs = new byte[classCount];
            classFlags = new byte[classCount];
            for (int i = 0; i < classCount; i++) {
                classKinds[i] = dataInputStream.readShort();
                classAiIds[i] = dataInputStream.readShort();
                classAnimSpeeds[i] = dataInputStream.readByte();
                classAttrs[i] = dataInputStream.readByte();
                classFlags[i] = dataInputStream.readByte();
            }
            dataInputStream.close();
        } catch (Exception e) {
            if (GameLog.enabled) {
                System.out.println("/bin/config.binis  failing Load");
                e.printStackTrace();
            }
        }
        // Runs even when loading failed.
        TextDraw.init();
    }

    /**
     * Reopens scenes.bin from its start on each call and skips to the scene's position, so
     * loadConfig must have filled sceneOffsets first.
     */
    public static void loadScene(int index) {
        try {
            DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/bin/scenes.bin"));
            dataInputStream.skipBytes(sceneOffsets[index]);
            // The string table and key array indexes read here are used only after the scene
            // stream is closed.
            stringTableIndex = dataInputStream.readShort();
            keyArrayIndex = dataInputStream.readShort();
            sceneFlags = dataInputStream.readInt();
            dataInputStream.readShort();
            // Fresh actor index and flag arrays sized by this scene's actor count replace the
            // previous scene's ones.
            MainCanvas.actorIndex = new short[actorCount = dataInputStream.readShort()];
            int[] offsets = new int[actorCount + 1];
            actorStatStarts = new short[actorCount + 1];
            MainCanvas.actorFlags = new long[actorCount];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dataInputStream.readInt();
                actorStatStarts[i] = (short)(offsets[i] >> 1);
            }
            // The final offset is the total byte size of the stats, so halving it gives the number
            // of shorts; 120 bytes gives 60 stats.
            actorStats = new short[offsets[actorCount] >> 1];
            for (int i = 0; i < actorStats.length; i++) {
                actorStats[i] = dataInputStream.readShort();
            }
            readBlocks(dataInputStream);
            dataInputStream.close();
            // A negative key array index means the scene has none, and keyArrays then keeps its
            // previous contents.
            if (keyArrayIndex >= 0) {
                loadKeyArrays(keyArrayIndex);
            }
            // readStringTable returns null on failure, and that null then replaces
            // MainCanvas.strings.
            MainCanvas.strings = readStringTable("/bin/string.bin", stringTableIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads table index from a file laid out as a count n, n + 1 int offsets, then the tables.
     * Offsets count from the end of the offset table, because skipBytes runs after the offsets are
     * read; a negative index reads the table that starts right there. Each table is a short count
     * followed by that many modified-UTF-8 strings.
     */
    private static String[] readStringTable(String path, int index) {
        String[] strings = null;
        try {
            DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(path));
            int[] offsets = new int[dataInputStream.readShort() + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dataInputStream.readInt();
            }
            if (index >= 0) {
                dataInputStream.skipBytes(offsets[index]);
            }
            strings = new String[dataInputStream.readShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * Reads the block section that follows the actor stats and leaves the stream just past it; the
     * block count and each cell count are signed bytes.
     */
    private static void readBlocks(DataInputStream dataInputStream) throws IOException {
        blockIds = new short[blockCount = dataInputStream.readByte()];
        blockCellCounts = new byte[blockCount];
        blockCells = new short[blockCount][];
        blockData = new byte[blockCount][][];
        for (int i = 0; i < blockCount; i++) {
            blockIds[i] = dataInputStream.readShort();
            byte cellCount = dataInputStream.readByte();
            blockCellCounts[i] = cellCount;
            blockCells[i] = new short[cellCount];
            blockData[i] = new byte[cellCount][];
            for (int j = 0; j < cellCount; j++) {
                blockCells[i][j] = dataInputStream.readShort();
                byte recordCount = dataInputStream.readByte();
                // each record is 9 bytes long
                blockData[i][j] = new byte[recordCount * 9];
                // readFully either fills the whole buffer or throws, so three records consume
                // exactly 27 bytes.
                dataInputStream.readFully(blockData[i][j]);
            }
        }
    }

    /**
     * Uses the same layout as readStringTable: a count, count + 1 offsets measured from after
     * them, then the tables. A table is a short array count, then for each array a short length
     * followed by four ints per unit of that length.
     */
    private static void loadKeyArrays(int index) {
        try {
            DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/bin/keyArray.bin"));
            int[] offsets = new int[dataInputStream.readShort() + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dataInputStream.readInt();
            }
            dataInputStream.skipBytes(offsets[index]);
            keyArrays = new int[dataInputStream.readShort()][];
            for (int i = 0; i < keyArrays.length; i++) {
                // A stored length of 3 becomes 12 ints.
                short length = (short)(dataInputStream.readShort() << 2);
                keyArrays[i] = new int[length];
                for (int j = 0; j < length; j++) {
                    keyArrays[i][j] = dataInputStream.readInt();
                }
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires choiceFlags to be allocated already.
     */
    private static void clearChoiceFlags() {
        for (int i = 0; i < choiceFlags.length; i++) {
            choiceFlags[i] = -1;
        }
    }

    /**
     * Reads every choice record from choice.bin one after another, after first reading past the
     * offset table. Each record is an option list, a title, and a list of texts, with each text
     * preceded by its own list of target shorts.
     */
    public static void loadChoices() {
        try {
            DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/bin/choice.bin"));
            choiceFlags = new int[dataInputStream.readShort()];
            clearChoiceFlags();
            int[] offsets = new int[choiceFlags.length + 1];
            choiceTitles = new String[offsets.length - 1];
            choiceOptions = new short[offsets.length - 1][];
            choiceTexts = new String[offsets.length - 1][];
            choiceTargets = new short[offsets.length - 1][][];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < offsets.length - 1; i++) {
                short optionCount = dataInputStream.readShort();
                choiceOptions[i] = new short[optionCount];
                for (int j = 0; j < optionCount; j++) {
                    choiceOptions[i][j] = dataInputStream.readShort();
                }
                choiceTitles[i] = dataInputStream.readUTF();
                short textCount = dataInputStream.readShort();
                choiceTexts[i] = new String[textCount];
                choiceTargets[i] = new short[textCount][];
                for (int j = 0; j < textCount; j++) {
                    short targetCount = dataInputStream.readShort();
                    choiceTargets[i][j] = new short[targetCount];
                    for (int k = 0; k < targetCount; k++) {
                        choiceTargets[i][j][k] = dataInputStream.readShort();
                    }
                    choiceTexts[i][j] = dataInputStream.readUTF();
                }
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * CSS.bin is a row count followed by three shorts per row, read row by row into cssValues.
     */
    public static void loadCss() {
        try {
            DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/bin/CSS.bin"));
            cssValues = new short[dataInputStream.readShort()][3];
            for (int i = 0; i < cssValues.length; i++) {
                for (int j = 0; j < 3; j++) {
                    cssValues[i][j] = dataInputStream.readShort();
                }
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
