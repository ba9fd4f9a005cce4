/*
 * Base of every multipart piece. It holds header parameters in a HashMap and leaves body writing
 * to subclasses; the default null content type makes MultiPart omit the Content-Type line.
 */
package baseline.request.part;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class Part {

	protected HashMap<String, String> parameters;

	public Part() {
		parameters = new HashMap<String, String>();
	}

	public void addParameter(String key, String value) {
		// A repeated key replaces the earlier value.
		parameters.put(key, value);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public MimeType getContentType() {
		return null;
	}

	public abstract void write(OutputStream stream) throws IOException;
}
