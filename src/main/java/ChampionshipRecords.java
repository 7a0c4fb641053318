/*
 * Keeps the ten best championship results in two arrays and in record 1 of the RMS store
 * ChampionshipRecords. Reads load the arrays from that record once and serve them until clear;
 * record inserts a result in order and rewrites the record. Each load or write opens the store and
 * closes it again. Both directions use one layout: for each row a UTF name, empty for an empty
 * row, then an int score.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ChampionshipRecords {
	    public static RecordStore recordStore = null;
		public static boolean loaded = false;
		// the ten best results, best first; a null name is an empty row
		public static String[] names = new String[10];
		public static int[] scores = new int[10];
	    /**
	     * Prevents instantiation.
	     */
	    private ChampionshipRecords() { }
	    /**
	     * Opens the database and reads the table, writing an empty one first.
	     */
	    private static void openStore() {
	        try {
	            // The store is opened even when the table is already loaded, because record writes
	            // through it next; the caller closes it.
	            recordStore = RecordStore.openRecordStore("ChampionshipRecords", true);
	            if (loaded) return;
	            // A new store gets the current arrays as record 1, so that later reads and
	            // setRecord(1, ...) find it; these arrays are empty after class load or clear.
	            if (recordStore.getNumRecords() == 0) {
	                byte[] bytes = tableBytes();
	                recordStore.addRecord(bytes, 0, bytes.length);
	            } else {
	                DataInputStream ds = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
	                for (int i = 0; i < names.length; i++) {
	                    names[i] = ds.readUTF();
	                    if (names[i].equals(""))
	                        names[i] = null;
	                    scores[i] = ds.readInt();
	                }
	                ds.close();
	            }
	            // Set only when nothing threw, so a failed load is tried again on the next read.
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

	    private static byte[] tableBytes() throws Exception {
	        ByteArrayOutputStream bs = new ByteArrayOutputStream();
	        DataOutputStream ds = new DataOutputStream(bs);
	        for (int i = 0; i < names.length; i++) {
	            ds.writeUTF(names[i] == null ? "" : names[i]);
	            ds.writeInt(scores[i]);
	        }
	        ds.close();
	        return bs.toByteArray();
	    }
	    /**
	     * Puts a result in its place, best first, and writes the table.
	     */
	    public static void record(int score, String name) {
	        openStore();
	        int place = 0;
	        // Skips filled rows scoring at least as much, so a tie goes below the older equal
	        // result, and the first empty row ends the scan; for example, scores 110 and 100 with
	        // a new 100 give place 2.
	        while (place < names.length && names[place] != null && scores[place] >= score)
	            place++;
	        // A place of 10 means a full table whose last score beats this one, so nothing changes
	        // and nothing is written.
	        if (place < names.length) {
	            // Shifting from the bottom up drops the old row 9 and frees row place.
	            for (int i = names.length - 1; i > place; i--) {
	                names[i] = names[i - 1];
	                scores[i] = scores[i - 1];
	            }
	            names[place] = name;
	            scores[place] = score;
	            try {
	                byte[] bytes = tableBytes();
	                recordStore.setRecord(1, bytes, 0, bytes.length);
	            } catch (Exception e) {
	                System.out.println(e);
	            }
	        }
	        closeStore();
	    }

	    public static String getName(int i) {
	        if (!loaded) {
	            openStore();
	            closeStore();
	        }
	        // An empty row reads as null, and an i outside 0-9 throws
	        // ArrayIndexOutOfBoundsException.
	        return names[i];
	    }

	    public static int getScore(int i) {
	        if (!loaded) {
	            openStore();
	            closeStore();
	        }
	        return scores[i];
	    }
	    /**
	     * Drops the table held in memory: the next read comes from the database.
	     */
	    public static void clear() {
	        loaded = false;
	        names = new String[10];
	        scores = new int[10];
	    }
}
