/*
 * Streams an InputStream into a part body in 512-byte chunks and reports the content type given at
 * construction, which MultiPart writes as the part's Content-Type header.
 */
package baseline.request.part;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamPart extends Part {

	private InputStream is;
	private MimeType contentType;

	public InputStreamPart(InputStream is, MimeType contentType) {
		this.is = is;
		this.contentType = contentType;
	}

	@Override
	public MimeType getContentType() {
		return contentType;
	}

	@Override
	public void write(OutputStream stream) throws IOException {
		byte[] buffer = new byte[512];
		while (true) {
			int len = is.read(buffer, 0, 512);
			// At end of stream the input is closed, so one write consumes it and a second write
			// has nothing left to copy.
			if (len == -1) {
				is.close();
				break;
			}
			stream.write(buffer, 0, len);
		}
	}
}
