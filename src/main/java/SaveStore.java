/*
 * Persists a single saved-game string in record 1 of the SavedGame record store, encoded with
 * writeUTF. loadGame opens the store once, reads record 1 into savedGameText, marks it loaded and
 * closes it again; later calls return the cached text. saveGame encodes its argument and
 * overwrites record 1, opening and closing the store around the write when it is not already open.
 * The cache is updated only after the write succeeds.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {
	    public static RecordStore recordStore = null;
		public static boolean loaded = false;
		public static String savedGameText;
	    /**
	     * Prevents instantiation.
	     */
	    private SaveStore() { }
	    /**
	     * Writes an empty record to the database.
	     */
	    private static void writeEmptyRecord() {
	        // Adds the first record so that record 1 exists for later setRecord calls;
	        // savedGameText is not set here, so after a first run loadGame returns null until
	        // saveGame succeeds.
	        ByteArrayOutputStream bs = new ByteArrayOutputStream();
	        DataOutputStream ds = new DataOutputStream(bs);
	        try {
	            byte[] bytes = null;
	            try {
	                ds.writeUTF("");
	                bytes = bs.toByteArray();
	                ds.close();
	            } catch (IOException e) {
	    			 System.out.println(e);
	                throw new RecordStoreException();
	            }
	            recordStore.addRecord(bytes, 0, bytes.length);
	        } catch (RecordStoreException e) {
	            // On failure the store is closed and recordStore becomes null.
	            closeStore();
	            System.out.println(e);
	        }
	    }
	    /**
	     * Opens the database.
	     */
	    private static void openStore() {
	        try {
	            recordStore = RecordStore.openRecordStore("SavedGame", true);
	            // Once loaded, the store is only opened for writing and its content is not read
	            // again.
	            if (loaded) return;
	            if (recordStore.getNumRecords() == 0) {
	                writeEmptyRecord();
	            } else {
	                byte[] bytes;
	                if ((bytes = recordStore.getRecord(1)) != null) {
	                    try {
	                        ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
	                        DataInputStream ds = new DataInputStream(bs);
	                        savedGameText = ds.readUTF();
	                        ds.close();
	                        if (savedGameText.equals("")) {
	                			savedGameText = "";
	                			saveGame(savedGameText);
	                			
	                		}
	                    } catch (IOException ex) { }
	                }
	            }
	            // Reached even when reading record 1 threw IOException, so a failed read is not
	            // retried and the cached text keeps its old value.
	            loaded = true;
	        } catch (RecordStoreException e) {
	   			 // If the store cannot be opened, loaded stays false and the next loadGame tries
	   			 // again.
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
	     * Writes the saved game to the database.
	     *
	     * @param  s  the saved game data
	     */
	    public static void saveGame(String s) {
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
	            // With no open store, openStore may first load record 1 into the cache; the write
	            // below then replaces that record.
	            if (recordStore == null) {
	                openStore();
	                if (recordStore == null) throw new RecordStoreException(); // the store could not be opened
	                try {
	                    recordStore.setRecord(1, bytes, 0, bytes.length); // save new game state
	                } finally {
	                    closeStore();
	                }
	            } else {
	                recordStore.setRecord(1, bytes, 0, bytes.length); // save new game state
	            }
	            // Any RecordStoreException, including one raised for a failed encoding, skips this
	            // line and is swallowed, leaving the cached text unchanged.
	            savedGameText = s;
	        } catch (RecordStoreException e) { }
	    }
	    /**
	     * Reads the saved game from the database.
	     *
	     * @return  the saved game data
	     */
	    public static String loadGame() {
	        if (!loaded) {
	            openStore();
	            closeStore();
	        }
	        return savedGameText;
	    }

}
