/*
 * Holds a text or primitive value as a string and writes it as the part body; the numeric and
 * boolean constructors use String.valueOf, so 2.5f becomes 2.5 and true becomes true.
 */
package baseline.request.part;

import java.io.IOException;
import java.io.OutputStream;

public class SimplePart extends Part {

	private String value;

	public SimplePart(String value) {
		super();
		this.value = value;
	}

	public SimplePart(int value) {
		super();
		this.value = String.valueOf(value);
	}

	public SimplePart(boolean value) {
		super();
		this.value = String.valueOf(value);
	}

	public SimplePart(float value) {
		super();
		this.value = String.valueOf(value);
	}

	public SimplePart(double value) {
		super();
		this.value = String.valueOf(value);
	}

	public SimplePart(long value) {
		super();
		this.value = String.valueOf(value);
	}

	@Override
	public void write(OutputStream stream) throws IOException {
		// getBytes without a charset uses the platform default, unlike parameter values in
		// MultiPart, which are UTF-8.
		stream.write(value.getBytes());
	}
}
