/*
 * Saves and restores game progress in MIDP record stores, one store per id string, with the
 * payload kept in record 1. saveGame wraps a byte buffer in a DataOutputStream, serializeRecord
 * writes the fields for that id, and writeRecord stores the bytes; loadGame reverses this through
 * readRecord and deserializeRecord, which must read fields in exactly the order they were written.
 * "CL_GAME_RL" holds the player's items, stats, gold, effects, skills and achievements, and
 * "CL_GAME_TL" holds the game version, named data, flags, item table states and position. Player
 * fields are written from MainCanvas.player but read back into the static state Player.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import game.Achievements;
import game.GameUtil;
import game.Item;
import game.MainCanvas;

public final class GameStore {
	/**
	 * After an RL or TL record is built, its first 16 bytes are copied into buffers[0]; buffers[1]
	 * is not touched in this class.
	 */
	static private byte[][] buffers = new byte[2][16];

	/**
	 * Receives player data on load; the static initializer creates it so deserializeRecord always
	 * has an object to fill.
	 */
	public static Player state;

	static {
		state = new Player();
	}

	public GameStore() {
	}

	
	/**
	 * Field order in each branch is the record format, so any change must be mirrored in
	 * deserializeRecord. An id outside the five handled values returns null, and writeRecord then
	 * fails on r.length and returns false.
	 */
	static private byte[] serializeRecord(String id, int recordID,
			ByteArrayOutputStream baos, DataOutputStream dos) throws IOException {

		byte[] data = null;

		if (id.equals("CL_GAME_RL")) {


			dos.writeInt(Player.itemSerial);

			Enumeration k = MainCanvas.player.equipment.keys();
			dos.writeInt(MainCanvas.player.equipment.size());

			// Equipped items write both state and slots arrays, while inventory items write only
			// state, matching the Item.create calls on load.
			while (k.hasMoreElements()) {
				Item e = (Item) (MainCanvas.player.equipment.get(k
						.nextElement()));

				GameUtil.writeShortArray(e.state, dos);
				GameUtil.writeShortArray(e.slots, dos);
			}

			k = MainCanvas.player.inventory.keys();
			dos.writeInt(MainCanvas.player.inventory.size());

			while (k.hasMoreElements()) {

				Item e = (Item) MainCanvas.player.inventory.get(k.nextElement());

				GameUtil.writeShortArray(e.state, dos);
			}

			GameUtil.writeShortArray(MainCanvas.player.stats, dos);
			dos.writeLong(MainCanvas.player.gold);


			// Each effect row is written as raw bytes with no length prefix, so loading depends on
			// effectValues[i] already having the saved length.
			for (int i = 0; i < 11; i++)
				dos.write(MainCanvas.player.effectValues[i]);

			dos.writeInt(MainCanvas.player.skills.length);

			// Each skill contributes two short arrays; the loader builds the skill from the first
			// and assigns the second as its state.
			for (int i = 0; i < MainCanvas.player.skills.length; i++) {
				GameUtil.writeShortArray(MainCanvas.player.skills[i].state,
						dos);
				GameUtil.writeShortArray(MainCanvas.player.skills[i].state,
						dos);
			}

			// The fixed counts of 4 progress ints and 14 unlock flags must match the loader and
			// the sizes of the Achievements arrays.
			for (int x = 0; x < 4; x++) {
				dos.writeInt(Achievements.progress[x]);
			}

			for (int x = 0; x < 14; x++) {
				dos.writeBoolean(Achievements.unlocked[x]);
			}

			data = baos.toByteArray();

			System.arraycopy(data ,
					0,
					buffers[0],
							0,
					buffers[0].length);

		} else if (id.equals("CL_GAME_TL")) {
			System.out.println("-------write DB_NAME_GAME--------");

			dos.writeInt(MainCanvas.gameVersion);

			Enumeration k = MainCanvas.namedData.keys();
			// The entry count is written as a short, so more than 32767 entries would not read
			// back correctly.
			dos.writeShort(MainCanvas.namedData.size());

			Object key = null;
			short[] sceneStats = null;
			
			while (k.hasMoreElements()) {
				key = k.nextElement();
				sceneStats = (short[])MainCanvas.namedData.get(key);
				
				dos.writeUTF((String) key);
				
				GameUtil.writeShortArray(sceneStats, dos);
			}

			GameUtil.writeShortArray(FlagTable.flags, dos);

			// the count covers every slot, but only filled slots are written
			dos.writeInt(ItemTable.entries.length);
			for (int x = 0; x < ItemTable.entries.length; x++) {

				if (ItemTable.entries[x] != null)
					dos.writeShort(ItemTable.entries[x].state);
			}

			// The loader reads this short and discards it.
			dos.writeShort(MainCanvas.player.stats[37]);

			dos.writeInt(MainCanvas.player.sceneId);

			dos.writeInt(MainCanvas.player.posY);

			data = baos.toByteArray();
			System.out.println("-------write rms end--------");

			System.arraycopy(data,
					0,
					buffers[0],
							0,
					buffers[0].length);

		} else if (id.equals("CL_GAME_CF")) {

			// CF, CLEAR and JS write nothing, so their records are empty byte arrays and loading
			// them restores nothing.
			data = baos.toByteArray();
		} else if (id.equals("CL_GAME_CLEAR")) {
			data = baos.toByteArray();
		} else if (id.equals("CL_GAME_JS")) {
			data = baos.toByteArray();
		}

		return data;
	}

	/**
	 * Always returns true; a short or corrupt record shows up as an IOException such as
	 * EOFException, and fields read before the failure stay assigned.
	 */
	static private boolean deserializeRecord(String key, DataInputStream dis)
			throws IOException {

		if (key.equals("CL_GAME_RL")) {
			int count;


			Player.itemSerial = dis.readInt();

			count = dis.readInt();
			// Fresh tables replace the previous maps, so nothing from an earlier load remains.
			// Keys are the item code as a decimal string, so two items with the same code leave
			// only the later one.
			state.equipment = new Hashtable();

			for (int i = 0; i < count; i++) {

				Item e = Item.create(GameUtil.readShortArray(dis), GameUtil
						.readShortArray(dis));

				state.equipment.put(e.getCode() + "", e);
			}

			count = dis.readInt();
			state.inventory = new Hashtable();

			for (int i = 0; i < count; i++) {
				Item e = Item.create(GameUtil.readShortArray(dis), null);

				state.inventory.put(e.getCode() + "", e);
			}

		

			state.stats = GameUtil.readShortArray(dis);

			state.gold = dis.readLong();


			for (int i = 0; i < 11; i++)
				dis.read(state.effectValues[i]);

			count = dis.readInt();

			// Indexes state.skills up to the saved count, so that array must already be at least
			// that long.
			for (int i = 0; i < count; i++) {

				state.skills[i] = Item.create(
						GameUtil.readShortArray(dis), null);
				state.skills[i].state = GameUtil.readShortArray(dis);
			}

			for (int x = 0; x < 4; x++) {
				Achievements.progress[x] = dis.readInt();
			}

			for (int x = 0; x < 14; x++) {
				Achievements.unlocked[x] = dis.readBoolean();
			}

		} else if (key.equals("CL_GAME_TL")) {

			System.out.println("-------read DB_NAME_GAME--------");
			int count;

			MainCanvas.gameVersion = dis.readInt();

			// Cleared first so keys absent from the record do not survive the load.
			MainCanvas.namedData.clear();

			count = dis.readShort();

			for (int i = 0; i < count; i++) {
				String k = dis.readUTF();
				short[] sceneStats = GameUtil.readShortArray(dis);

				MainCanvas.namedData.put(k, sceneStats);
			}

			FlagTable.flags = GameUtil.readShortArray(dis);

			count = dis.readInt();

			// A short is read only for slots that are non-null now, so the record lines up only if
			// the same slots are filled as when it was saved.
			for (int x = 0; x < count; x++) {
				if (ItemTable.entries[x] != null)
					ItemTable.entries[x].state = dis.readShort();
			}

			dis.readShort();

			state.sceneId = dis.readInt();
			state.posY = dis.readInt();
			System.out.println("-------read rms end--------");

		} else if (key.equals("CL_GAME_CF")) {

		} else if (key.equals("CL_GAME_CLEAR")) {

		} else if (key.equals("CL_GAME_JS")) {
		}

		return true;
		
		
	}

	/**
	 * Opens "CL_GAME_TL" without creating it; a missing store throws and is reported as false, and
	 * an empty store also gives false.
	 */
	public static boolean hasSavedGame() {
		try {
			RecordStore store = RecordStore.openRecordStore(
					"CL_GAME_TL", false);

			if (store != null && store.getNumRecords() > 0) {
				store.closeRecordStore();
				return true;
			} else
				store.closeRecordStore();

		} catch (Exception err) {
		}

		return false;
	}

	/**
	 * Any exception during serialization or writing yields false rather than propagating.
	 */
	public static boolean saveGame(String id) {
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			byte[] record = serializeRecord(id, 1, baos, dos);

			boolean saved = writeRecord(id, 1, record);

			baos.close();
			return saved;
		} catch (Exception err) {
			return false;
		}
	}

	// Every store keeps its data in record 1.
	static private boolean writeRecord(String id, int recordID, byte[] r) {
		// Declared outside the try so the catch block can still close the store.
		RecordStore store = null;
		try {

			store = RecordStore.openRecordStore(id, true);


			if (store == null) {
				store.closeRecordStore();
				return false;
			}

			// setRecord(1, ...) needs record 1 to exist; on a new store a one-byte placeholder is
			// added, which RMS numbers 1.
			while (store.getNumRecords() <= 0)
				store.addRecord(new byte[1], 0, 1);

			store.setRecord(1, r, 0, r.length);

			store.closeRecordStore();

			return true;
		} catch (Exception err) {
			err.printStackTrace();
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Exception closeErr) {
			}
			return false;
		}
	}

	/**
	 * Returns false when the store is empty or any read fails.
	 */
	public static boolean loadGame(String id) {
		try {

			byte[] data = readRecord(id, 1);

			if (data == null)
				return false;

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					data));

			deserializeRecord(id, dis);

			dis.close();

			return true;
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	static private byte[] readRecord(String id, int recordID) {
		try {


			// Opens with create set to true, so reading an id that was never saved leaves an empty
			// store behind and returns null.
			RecordStore store = RecordStore.openRecordStore(id, true);

			if (store == null || store.getNumRecords() <= 0) {
				store.closeRecordStore();
				return null;
			}

			byte[] r = store.getRecord(1);

			store.closeRecordStore();

			return r;
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}
}
