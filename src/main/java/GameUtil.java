/*
 * Static helpers shared by the game. Timing is delegated to a single ElapsedTimer. It also offers
 * sleeping, a random range, the app's properties and profile, and one MIDI Player at a time, held
 * in music and replaced or closed through playMusic and stopMusic.
 */
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameUtil {
	private static final ElapsedTimer timer = new ElapsedTimer();
	private static final Random random = new Random();
	static boolean soundEnabled;
	/** The tune playing now, or null. */
	static Player music;

	public static final void resetTimer() {
		timer.reset();
	}

	public static final int elapsedMillis() {
		return timer.elapsedMillis();
	}

	public static final void waitElapsed(long millis) {
		timer.sleepRemaining(millis);
	}

	/**
	 * An interrupt is swallowed, so the pause may end early.
	 */
	public static final void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ignored) {
		}
	}

	/** A random number from min to max, both included. */
	public static final int randomRange(int min, int max) {
		// max - min + 1 makes max reachable: for 3 to 5, nextInt(3) gives 0 to 2, so the result is
		// 3 to 5. Random.nextInt throws if max is below min.
		return min + random.nextInt(max - min + 1);
	}

	public static final void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	/** Plays a MIDI resource while sound is on; a new tune stops the old one. */
	public static final void playMusic(String name, boolean loop) {
		// The old tune is stopped before the checks, so turning sound off or passing null still
		// silences it.
		stopMusic();
		if (!soundEnabled || name == null) {
			return;
		}
		try {
			music = Manager.createPlayer(GameUtil.class.getResourceAsStream("/" + name), "audio/midi");
			// A loop count of -1 repeats the tune until it is stopped.
			music.setLoopCount(loop ? -1 : 1);
			music.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	public static final String getAppProperty(String key) {
		// This relies on AppLink.instance, which is set only in startApp.
		return AppLink.instance.getAppProperty(key);
	}

	public static final String getProfile() {
		return System.getProperty("microedition.profiles");
	}
}
