/*
 * Persists the settings string in record 1 of the GameSettings record store, encoded with
 * writeUTF, using the same open-once, cache and write-through scheme as the saved-game store. The
 * first load on an empty store writes and caches the default Easy*On:On:On#45!45, and a stored
 * empty string is replaced by that default. loadSettings therefore returns a parsable string
 * unless the store cannot be opened or record 1 cannot be read. GameState parses the returned text
 * in its constructor.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
	    public static RecordStore recordStore = null;
		public static boolean loaded = false;
		public static String settingsText;
	    /**
	     * Prevents instantiation.
	     */
	    private SettingsStore() { }
	    /**
	     * Writes the default settings record to the database.
	     */
	    private static void writeDefaultRecord() {
	        // The default is cached before it is written, so loadSettings returns it even if
	        // adding the record fails.
	        ByteArrayOutputStream bs = new ByteArrayOutputStream();
	        DataOutputStream ds = new DataOutputStream(bs);
	        try {
	            byte[] bytes = null;
	            try {
	                settingsText = "Easy*On:On:On#45!45";
	                ds.writeUTF(settingsText);
	                bytes = bs.toByteArray();
	                ds.close();
	            } catch (IOException e) {
	    			 System.out.println(e);
	                throw new RecordStoreException();
	            }
	            // This becomes record 1, which saveSettings later overwrites with setRecord.
	            recordStore.addRecord(bytes, 0, bytes.length);
	        } catch (RecordStoreException e) {
	            closeStore();
	            System.out.println(e);
	        }
	    }
	    /**
	     * Opens the database.
	     */
	    private static void openStore() {
	        try {
	            recordStore = RecordStore.openRecordStore("GameSettings", true);
	            // Once loaded, the store is only opened for writing and the record is not read
	            // again.
	            if (loaded) return;
	            if (recordStore.getNumRecords() == 0) {
	                writeDefaultRecord();
	            } else {
	                byte[] bytes;
	                if ((bytes = recordStore.getRecord(1)) != null) {
	                    try {
	                        ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
	                        DataInputStream ds = new DataInputStream(bs);
	                        settingsText = ds.readUTF();
	                        ds.close();
	                        // An empty stored string is replaced with the default; the store is
	                        // already open here, so saveSettings writes through directly and
	                        // leaves closing to loadSettings.
	                        if (settingsText.equals("")) {
	                			settingsText = "Easy*On:On:On#45!45";
	                			saveSettings(settingsText);
	                			
	                		}
	                    } catch (IOException ex) { }
	                }
	            }
	            // Reached even after an IOException on read, so such a failure is not retried and
	            // settingsText keeps its previous value.
	            loaded = true;
	        } catch (RecordStoreException e) {
	   			 // If opening fails, loaded stays false and the next loadSettings tries again with
	   			 // settingsText unchanged.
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
	            } catch (RecordStoreException e) { }
	            recordStore = null;
	        }
	    }
	    /**
	     * Writes the settings to the database.
	     *
	     * @param  s  the settings data
	     */
	    public static void saveSettings(String s) {
	        try {
	            byte[] bytes = null;
	            try {
	                ByteArrayOutputStream bs = new ByteArrayOutputStream();
	                DataOutputStream ds = new DataOutputStream(bs);
	                ds.writeUTF(s);
	                bytes = bs.toByteArray();
	                ds.close();
	            } catch (IOException e) {
	                throw new RecordStoreException();
	            }
	            // With no open store, openStore may first load the old record into the cache; the
	            // write below then replaces it.
	            if (recordStore == null) {
	                openStore();
	                if (recordStore == null) throw new RecordStoreException(); // the store could not be opened
	                try {
	                    recordStore.setRecord(1, bytes, 0, bytes.length); // save new settings
	                } finally {
	                    closeStore();
	                }
	            } else {
	                recordStore.setRecord(1, bytes, 0, bytes.length); // save new settings
	            }
	            // Any RecordStoreException, including one raised for a failed encoding, skips this
	            // line and is swallowed, so the cache keeps the last value that was written.
	            settingsText = s;
	        } catch (RecordStoreException e) { }
	    }
	    /**
	     * Reads the settings from the database.
	     *
	     * @return  the settings data
	     */
	    public static String loadSettings() {
	        if (!loaded) {
	            openStore();
	            closeStore();
	        }
	        return settingsText;
	    }

}
