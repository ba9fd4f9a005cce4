/*
 * Key-value store of int, boolean and string entries, each read with a caller-supplied default and
 * released through close.
 */
package baseline.platform;

public interface SharedPreferences {

	void close();

	void putInt(String key, int value);

	boolean getBoolean(String key, boolean defValue);

	String getString(String key, String defValue);

	int getInt(String key, int defValue);

	void putString(String key, String value);

	void putBoolean(String key, boolean value);

	void remove(String key);

}
