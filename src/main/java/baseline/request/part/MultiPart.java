/*
 * Writes a list of Parts as one multipart body in which every part shares one boundary and one
 * Content-Disposition token, and each part's parameters and optional content type become header
 * lines. A MultiPart is itself a Part, so it can be nested inside another one. In that case its
 * own parameters appear in the outer header, because its own write never reads them.
 */
package baseline.request.part;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Writes a multipart body: a boundary and a header block before each part, then the closing
 * boundary with trailing hyphens.
 */
public class MultiPart extends Part {

	private static String CRLF = "\r\n";
	private static String TWO_HYPHENS = "--";
	/**
	 * A reader splits the body on this string, so it must not occur inside any part's bytes.
	 */
	private String boundary;
	private ContentDisposition contentDisposition;
	private List<Part> parts;

	public MultiPart(String boundary, ContentDisposition contentDisposition) {
		this.boundary = boundary;
		this.contentDisposition = contentDisposition;
		this.parts = new LinkedList<Part>();
	}

	public void addPart(Part part) {
		parts.add(part);
	}

	@Override
	public void write(OutputStream stream) throws IOException {
		DataOutputStream out = new DataOutputStream(stream);
		for (Part part : parts) {
			// With boundary b, FORM_DATA and a SimplePart 1 carrying name=a, one pass writes --b,
			// then Content-Disposition: form-data; name="a", then a blank line, then 1, each ended
			// by CRLF.
			out.writeBytes(TWO_HYPHENS + boundary + CRLF);
			out.writeBytes("Content-Disposition: ");
			out.writeBytes(contentDisposition.getContentDisposition());
			writeParameters(out, part.getParameters());
			out.writeBytes(CRLF);
			writeContentType(out, part.getContentType());
			// This CRLF makes the blank line that separates headers from the body; the
			// Content-Type line already ends with its own CRLF.
			out.writeBytes(CRLF);
			part.write(out);
			out.writeBytes(CRLF);
		}
		// With no parts, only this closing line is written.
		out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);
	}

	/**
	 * Writes each entry as ; key="value" with no escaping, in HashMap order, so parameter order is
	 * not stable. Values are written as UTF-8.
	 */
	private static void writeParameters(DataOutputStream stream, Map<String, String> map) throws IOException {
		for (String key : map.keySet()) {
			stream.writeBytes("; ");
			// writeBytes keeps only the low byte of each char, so keys must be ASCII, unlike
			// values.
			stream.writeBytes(key);
			stream.writeBytes("=\"");
			stream.write(map.get(key).getBytes("UTF-8"));
			stream.writeBytes("\"");
		}
	}

	private static void writeContentType(DataOutputStream stream, MimeType contentType) throws IOException {
		if (contentType == null) {
			return;
		}
		stream.writeBytes("Content-Type: ");
		stream.writeBytes(contentType.contentType);
		stream.writeBytes(CRLF);
	}

	public static enum ContentDisposition {
		FORM_DATA("form-data"), FILE("file");

		String content;

		private ContentDisposition(String content) {
			this.content = content;
		}

		public String getContentDisposition() {
			return content;
		}
	}
}
