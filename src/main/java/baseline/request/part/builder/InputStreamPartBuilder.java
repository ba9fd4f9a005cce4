/*
 * Wraps one InputStreamPart created at construction; addParameter changes it and returns the
 * builder for chaining. build returns that same instance every time, so later addParameter calls
 * still affect it.
 */
package baseline.request.part.builder;

import baseline.request.part.InputStreamPart;
import baseline.request.part.MimeType;

import java.io.InputStream;

public class InputStreamPartBuilder {

	private InputStreamPart isp;

	public InputStreamPartBuilder(InputStream is, MimeType contentType) {
		isp = new InputStreamPart(is, contentType);
	}

	public InputStreamPartBuilder addParameter(String key, String value) {
		isp.addParameter(key, value);
		return this;
	}

	public InputStreamPart build() {
		return isp;
	}
}
