/*
 * Describes a POST to /example/upload whose body is a multipart/form-data form with one text field
 * and one small in-memory file. processContent ignores the answer and returns true. The boundary
 * constant feeds both the Content-Type header and the body builder, and they must agree for the
 * server to split the body into parts.
 */
package baseline.request;

import baseline.request.part.MimeType;
import baseline.request.part.MultiPart;
import baseline.request.part.builder.InputStreamPartBuilder;
import baseline.request.part.builder.MultiPartBuilder;
import baseline.request.part.builder.SimplePartBuilder;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

/**
 * Sample form upload: a text field and a file, as multipart/form-data.
 */
public class MultiPartExampleRequest extends BaseRequest<Boolean> {

	/**
	 * No part's content may contain this text, because the server splits the body wherever it
	 * appears; CoreTest expects exactly this value in the header.
	 */
	private static final String BOUNDARY = "baseline-example-boundary";

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected Boolean processContent(final Response response) throws Exception {
		return true;
	}

	@Override
	public String getPath() {
		return "/example/upload";
	}

	@Override
	public String getAcceptType() {
		return "*/*";
	}

	@Override
	public String getContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/**
	 * The parts are built here each time, since a file part's stream can be read only once.
	 */
	@Override
	public void writeBody(final OutputStream outputStream) throws Exception {
		// The file text is encoded as UTF-8 before it is wrapped, so the file part carries these
		// 11 bytes after its headers.
		new MultiPartBuilder(BOUNDARY, MultiPart.ContentDisposition.FORM_DATA)
				.addPart(new SimplePartBuilder("Alex").addParameter("name", "first-name").build())
				.addPart(new InputStreamPartBuilder(new ByteArrayInputStream("Sample file".getBytes("UTF-8")), MimeType.TEXT_PLAIN)
						.addParameter("name", "file")
						.addParameter("filename", "sample.txt")
						.build())
				.build()
				.write(outputStream);
	}
}
