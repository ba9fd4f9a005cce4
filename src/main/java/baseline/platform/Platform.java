/*
 * Declares host services: bitmap decoding from bytes, file deletion and file streams, preference
 * stores opened by name, and version name and code.
 */
package baseline.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Platform {
	
	Object decodeBitmap(byte[] byteArray);

	void deleteFile(String fileName) throws IOException;

	SharedPreferences open(String fileName) throws IOException;

	InputStream openFileInput(String imageFileName) throws IOException;

	OutputStream openFileOutput(String imageFileName)
			throws IOException;

	String getVersion();

	int getVersionCode();

}
