package baseline.request.part;

/**
 * A part's content type, as written in its Content-Type header.
 */
public enum MimeType {
	TEXT_PLAIN("text/plain");

	/**
	 * Text written after "Content-Type: " in a part's header.
	 */
	final String contentType;

	private MimeType(String contentType) {
		this.contentType = contentType;
	}
}
