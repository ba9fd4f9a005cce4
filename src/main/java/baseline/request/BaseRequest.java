/*
 * Base for HTTP calls. execute picks a RequestManager method from getMethod, maps the response
 * status to an exception, then passes the response to the subclass's processContent. Subclasses
 * describe the call through getPath, the media types and the optional writeParameter and writeBody
 * hooks, which RequestManager reads while building the connection.
 */
package baseline.request;

import java.io.IOException;
import java.io.OutputStream;

public abstract class BaseRequest<T> implements Request<T> {

	public static enum HttpMethod {GET, POST, PUT, DELETE};
	
	/**
	 * One manager is shared by all requests. It must be set before execute, which otherwise fails
	 * with a wrapped RequestException.
	 */
	private static RequestManager requestManager;
	
	public static void setRequestManager(final RequestManager requestManager) {
		BaseRequest.requestManager = requestManager;
	}

	public T execute() throws RequestException {
		Response response = null;
		try {
			if(requestManager == null) {
				throw new RequestException("You must be logged before use this method");
			}
			switch (getMethod()) {
			case POST:
				response = requestManager.doPost(this);
				break;
			case PUT:
				response = requestManager.doPut(this);
				break;
			case GET:
			// DELETE goes through doGet as well, which sends it under its own method.
			default:
				response = requestManager.doGet(this);
				break;
			}
            checkStatusAndThrow(response);
            return processContent(response);
        } catch(final IOException e) {
        	// If a response arrived before the IOException, its status is re-checked so a mapped
        	// error is thrown. If the status is below 300, the IOException is thrown as the cause.
        	if(response == null) {
        		throw new RequestException(e);
        	}
        	try {
                checkStatusAndThrow(response);
            } catch(final IOException e2){
                throw new RequestException(e2);
            }
            throw new RequestException(e);
        } catch(final AuthorizationException e) {
            throw e;
        } catch(final Exception e) {
            throw new RequestException(e);
        }
	}
	
	/**
	 * Statuses 300–399 throw RedirectException, 400–499 AuthorizationException and 500–599
	 * RequestException, each carrying the response text. Any other status, such as 200, passes.
	 * For example, 404 gives AuthorizationException.
	 */
	public void checkStatusAndThrow(final Response response) throws RequestException, IOException {
        if(response.getStatusCode() >= 300 && response.getStatusCode() < 400) {
            throw new RedirectException(response.asString());
        } else if(response.getStatusCode() >= 400 && response.getStatusCode() < 500) {
            throw new AuthorizationException(response.asString());
        } else if(response.getStatusCode() >= 500 && response.getStatusCode() < 600) {
            throw new RequestException(response.asString());
        }
    }
	

	public abstract HttpMethod getMethod();
	protected abstract T processContent(Response response) throws Exception ;
	public abstract String getPath();
	public abstract String getAcceptType();
	public abstract String getContentType();
	
	public void writeParameter(final RequestManager.ParameterBuilder parameterBuilder){}
	public void writeBody(OutputStream outputStream) throws Exception {}
}
