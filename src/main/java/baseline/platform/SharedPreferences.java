package baseline.platform;

/**
 * A key-value store opened through Platform.open. Call close when you are done with it.
 */
public interface SharedPreferences {

	void close();

	void putInt(String string, int timeLimitFile);

	boolean getBoolean(String string, boolean holdThismeal);

	String getString(String string, String defString);

	int getInt(String string, int defValue);

	void putString(String string, String last);

	void putBoolean(String string, boolean holdthismeal);

	void remove(String string);

}
