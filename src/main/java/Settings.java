/*
 * Stores five key codes by name in one RMS record, loading all six int slots once and rewriting
 * all of them on each setInt. getInt and setInt both load through openStore, which leaves the
 * store open for the caller to close, and slot maps a name to its index.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class Settings {
	    public static RecordStore recordStore = null;
		public static boolean loaded = false;
		// slots 1-5 hold the key codes; slot 0 is not used
		public static int[] saveSlots = new int[6];
		private static final String[] slotNames = { "", "keyLeft", "keyRight", "keyFire", "keyUp", "keyDown" };
	    /**
	     * Prevents instantiation.
	     */
	    private Settings() { }
	    /**
	     * Opens the database and reads the slots, writing the fresh ones first.
	     */
	    private static void openStore() {
	        try {
	            // Opened even when the slots are loaded, since setInt writes through it next.
	            recordStore = RecordStore.openRecordStore("Settings", true);
	            if (loaded) return;
	            if (recordStore.getNumRecords() == 0) {
	                // A fresh store leaves every key unset at 0 except keyFire, which starts as
	                // Canvas.FIRE.
	                saveSlots = new int[] { 0, 0, 0, Canvas.FIRE, 0, 0 };
	                byte[] bytes = slotBytes();
	                recordStore.addRecord(bytes, 0, bytes.length);
	            } else {
	                DataInputStream ds = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
	                for (int i = 0; i < saveSlots.length; i++)
	                    saveSlots[i] = ds.readInt();
	                ds.close();
	            }
	            // Left false after an exception, so the next read loads again.
	            loaded = true;
	        } catch (Exception e) {
	            System.out.println(e);
	        }
	    }
	    /**
	     * Closes the database.
	     */
	    private static void closeStore() {
	        if (recordStore != null) {
	            try {
	                recordStore.closeRecordStore();
	            } catch (Exception e) { }
	            recordStore = null;
	        }
	    }

	    private static byte[] slotBytes() throws Exception {
	        ByteArrayOutputStream bs = new ByteArrayOutputStream();
	        DataOutputStream ds = new DataOutputStream(bs);
	        for (int i = 0; i < saveSlots.length; i++)
	            ds.writeInt(saveSlots[i]);
	        ds.close();
	        return bs.toByteArray();
	    }

	    private static int slot(String name) {
	        // Searches from the end down to 1; an unknown name returns 0, the unused slot, so it
	        // reads and writes there without error.
	        int i = slotNames.length - 1;
	        while (i > 0 && !slotNames[i].equals(name))
	            i--;
	        return i;
	    }

	    public static int getInt(String name) {
	        if (!loaded) {
	            openStore();
	            closeStore();
	        }
	        return saveSlots[slot(name)];
	    }
	    /**
	     * Sets a named setting and writes the slots to the database.
	     */
	    public static void setInt(String name, int value) {
	        // Loads first if needed, so the other slots are written back with their stored values,
	        // not with zeros.
	        openStore();
	        saveSlots[slot(name)] = value;
	        try {
	            byte[] bytes = slotBytes();
	            recordStore.setRecord(1, bytes, 0, bytes.length);
	        } catch (Exception e) {
	            System.out.println(e);
	        }
	        closeStore();
	    }
}
