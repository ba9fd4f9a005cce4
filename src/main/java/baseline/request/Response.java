package baseline.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a request: its status and its body as text, read once and kept. For a status of
 * 400 or more the body is the connection's error stream. The request is named by the caller only.
 */
public class Response {

	private final HttpURLConnection connection;
	/**
	 * Set by the first complete asString call; later calls return it without touching the
	 * connection.
	 */
	private String body;

	public Response(final HttpURLConnection connection, final Request<?> request) {
		this.connection = connection;
	}

	public int getStatusCode() throws IOException {
		return connection.getResponseCode();
	}

	public String asString() throws IOException {
		if (body != null) {
			return body;
		}
		// The error stream can be null when there is no error body; the body is then empty text.
		final InputStream in = getStatusCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			try {
				final byte[] buffer = new byte[1024];
				for (int len; (len = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
		}
		// Decoded as UTF-8 whatever charset the server declares.
		body = out.toString("UTF-8");
		return body;
	}
}
