import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

public final class MusicPlayer {
    /**
     * The <code>Sound</code> object for the background music.
     */
	public static Sound bgMusic;
    /**
     * The <code>Sound</code> object for the hit sound.
     */
    public static Sound hitSound;
 
    /**
     * Constructs a new instance, loading the sounds.
     *
     * @param  midlet  the parent midlet whose class will be
     *         used to load the sounds
     */
	public MusicPlayer(MIDlet midlet) {
        // A missing resource makes the read fail. The exception is only printed, and the sound
        // that failed keeps its previous value, possibly null.
        try {
            // Read the sound data.
            bgMusic = loadSound(midlet, "/bg.ott", new byte[500] );
            hitSound = loadSound(midlet, "/hit.ott", new byte[50]);
        } catch (Exception e) {
			System.out.println("sound player exception = "+ e);
		}
    }
    /**
     * Loads a sound from the application's resources.
     *
     * @param  midlet    the parent midlet whose class will be
     *                   used to load the sound
     * @param  source    the path of the sound resource
     * @param  store     the buffer the resource is read into; its
     *                   length is the maximum size of the resource
     * @return  the requested <code>Sound</code>
     * @exception  Exception  if an error occured reading the sound data
     */
    private static Sound loadSound(MIDlet midlet, String source, byte[] store)
            throws Exception {
        // Read the sound data.
		DataInputStream inputStream = new DataInputStream(midlet.getClass().getResourceAsStream(source));
        int size = 0;
        // Reads until end of stream (-1) or until the buffer is full, when read gets a zero length
        // and returns 0. A longer resource is cut to store.length bytes: 500 for the music and 50
        // for the hit sound.
        for (int n; (n = inputStream.read(store, size, store.length - size)) > 0; )
            size += n;
        
        byte[] data = new byte[size];
        System.arraycopy(store, 0, data, 0, data.length);
        Sound sound = new Sound(data, Sound.FORMAT_TONE);
        inputStream.close();
		return sound;
    }
	
    /**
     * Plays the specified sound unless it is already playing.
     *
     * @param  sound  the <code>Sound</code> to play
     * @param  loops  the number of times to loop the
     *         playback, or 0 to loop forever
     */	
	public static void playSound(Sound sound, int loops) {
        try {
            // Play the sound.
            if (sound.getState() != Sound.SOUND_PLAYING) {
                // Gain is reapplied on every start. A null sound throws a NullPointerException,
                // which is caught and printed.
                sound.setGain(210);
                sound.play(loops);
            }
        } catch (Exception e) {
			System.out.println(e);
        }
    }
}
