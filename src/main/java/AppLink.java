import javax.microedition.midlet.MIDlet;

/** The MIDlet: runs the game's canvas on a thread of its own and ends when it returns. */
public final class AppLink extends MIDlet implements Runnable {
	public static AppLink instance;

	protected final void startApp() {
		// startApp can be called again after a pause; only the first call starts the game thread.
		if (instance == null) {
			instance = this;
			new Thread(this).start();
		}
	}

	public final void run() {
		try {
			new MainCanvas().showModal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached whether the canvas returned or threw, so the music stops and the MIDlet ends
		// either way.
		destroyApp(true);
		notifyDestroyed();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		GameUtil.stopMusic();
	}
}
