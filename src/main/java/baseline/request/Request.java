/*
 * Contract that RequestManager reads to build an HTTP call: method, path, media types, query
 * parameters and body.
 */
package baseline.request;

import java.io.OutputStream;

public interface Request<T> {
	T execute() throws RequestException;
	BaseRequest.HttpMethod getMethod();
	String getPath();
	String getAcceptType();
	String getContentType();
	void writeParameter(RequestManager.ParameterBuilder parameterBuilder);
	void writeBody(OutputStream outputStream) throws Exception;
}
