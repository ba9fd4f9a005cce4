/*
 * Sends info, warn and error messages to android.util.Log under one fixed tag, each prefixed by
 * buildExtraLog and a space. Debug messages are split into pieces of at most MAX_COLUMNS
 * characters, each logged on its own. isDebugEnabled returns false outright, while the other
 * levels ask android.util.Log.isLoggable for the tag.
 */
package baseline.android.platform;

import baseline.platform.Log;

/**
 * Android logging system implementation for {@link Log}.
 */
public class AndroidLog extends Log {

	private static final String TAG   = "msp";

	private static final int    MAX_COLUMNS = 200;
	
	private static final int STACK_LINE = 4;
	
	@Override
	protected void doDebug(String message, Throwable e) {
		// Every piece is logged with the same throwable, so a 450-character message with an
		// exception prints the stack trace three times.
		for (String chunk : chunks(message)) {
			android.util.Log.d(TAG, buildExtraLog() + " " + chunk, e);	
		}
	}

	public void d(String message) {
		// Intentionally a no-op
	}

	@Override
	protected void doInfo(String message, Throwable e) {
		android.util.Log.i(TAG, buildExtraLog() + " " + message, e);
	}

	@Override
	protected void doWarn(String message, Throwable e) {
		android.util.Log.w(TAG, buildExtraLog() + " " + message, e);
	}

	@Override
	protected void doError(String message, Throwable e) {
		android.util.Log.e(TAG, buildExtraLog() + " " + message, e);
	}

	@Override
	public boolean isDebugEnabled() {
		// Debug is reported as off regardless of the device's log settings.
		return false;
	}
	
	@Override
	public boolean isInfoEnabled() {
		return android.util.Log.isLoggable(TAG, android.util.Log.INFO);
	}
	
	@Override
	public boolean isWarnEnabled() {
		return android.util.Log.isLoggable(TAG, android.util.Log.WARN);
	}
	
	@Override
	public boolean isErrorEnabled() {
		return android.util.Log.isLoggable(TAG, android.util.Log.ERROR);
	}
	
	/**
	 * Splits the message into pieces of at most {@link #MAX_COLUMNS} characters.
	 */
	private static String[] chunks(String message) {
		if (message.length() > MAX_COLUMNS) {
			// Float division then ceiling, so 450 characters gives 450 / 200 = 2.25, rounded up to
			// 3 pieces: 0–200, 200–400 and 400–450.
			int count = (int) Math.ceil((float) message.length() / MAX_COLUMNS);
			String[] pieces = new String[count];
			for (int i = 0; i < count; i++) {
				int next = (i + 1) * MAX_COLUMNS; 
				// The last piece takes the rest of the string because its end can fall short of
				// next; substring(i * MAX_COLUMNS, next) would throw there when next exceeds the
				// length.
				if (i == count - 1) {
					pieces[i] = message.substring(i * MAX_COLUMNS);	
				} else {
					pieces[i] = message.substring(i * MAX_COLUMNS, next);
				}
			}
			return pieces;
		} else {
			// Messages of up to 200 characters, the empty one included, come back as a single
			// piece; a null message throws on length() above.
			return new String[] { message };
		}
	}
	
	private String buildExtraLog() {
		// Always empty, so each logged line is the message after a single leading space.
		return "";
	}
}
