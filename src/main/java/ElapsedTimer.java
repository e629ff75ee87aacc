/**
 * Measures wall-clock milliseconds since the last reset and sleeps out what is left of a target
 * duration, so reset should run before the other calls.
 */
public final class ElapsedTimer {
	private long startTime;

	public final void reset() {
		this.startTime = System.currentTimeMillis();
	}

	public final int elapsedMillis() {
		return (int) (System.currentTimeMillis() - this.startTime);
	}

	public final void sleepRemaining(long millis) {
		long remaining = millis - elapsedMillis();
		if (remaining > 0L) {
			try {
				Thread.sleep(remaining);
			} catch (Exception ignored) {
			}
		}

	}
}
