/*
 * Builds and sends HTTP calls from Request descriptions. Each do method joins the base URL or an
 * absolute path with encoded query parameters and opens an HttpURLConnection, through the proxy if
 * one is set. It sets method, timeout, media-type headers and the stored cookie, writes any body,
 * then updates the cookie and wraps the connection in a Response. Every call through one manager
 * shares the same cookie.
 */
package baseline.request;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends HTTP requests and keeps the session cookie. The stored cookie is replaced by each
 * response's Set-Cookie header, or kept when it has none.
 */
public class RequestManager {
	
	/**
	 * Holds only the first name=value pair of the last Set-Cookie header; it is sent on later
	 * calls while not null.
	 */
	private String cookie = null;
	/**
	 * Prefix for relative paths; addPath appends the request path to it directly, with no
	 * separator added.
	 */
	public String url;
	private Proxy proxy;

	public RequestManager(final String url) {
		this(url, null);
	}

	public RequestManager(final String url, final Proxy proxy) {
		this.url = url;
		this.proxy = proxy;
	}
	
	public Response doPost(final Request<?> request) throws Exception {
		final StringBuilder builder = new StringBuilder();
		addPath(builder, request.getPath());
		final ParameterBuilder parameterBuilder = new ParameterBuilder();
		request.writeParameter(parameterBuilder);
		addParameters(builder, parameterBuilder);
		final URL url = URI.create(builder.toString()).toURL();
		// Without a proxy, the default connection route is used.
		final URLConnection connection = proxy != null ? url.openConnection(proxy) : url.openConnection();
		final HttpURLConnection httpConnection = (HttpURLConnection) connection;
		httpConnection.setDoOutput(true);
		httpConnection.setDoInput(true);
		httpConnection.setRequestMethod("POST");
		// Only the connect timeout is set, at 1000 ms; reads keep the connection's default.
		httpConnection.setConnectTimeout(1000);		  	
		httpConnection.setRequestProperty ("Accept", request.getAcceptType());
		httpConnection.setRequestProperty ("Content-type", request.getContentType());
		if(cookie != null){
			httpConnection.setRequestProperty("Cookie", cookie);
		}
		OutputStream outputStream = null;
	    // The body is written and the stream closed before any response header is read.
	    try {
			outputStream = httpConnection.getOutputStream();
			request.writeBody(outputStream);
		} finally {
			if(outputStream != null){
				outputStream.flush();
				outputStream.close();
			}
		}
		// Only the first pair is kept: a header "sid=abc; Path=/; HttpOnly" becomes "sid=abc".
		String setCookie = httpConnection.getHeaderField("Set-Cookie");
		this.cookie = setCookie != null ? setCookie : cookie;
        if(cookie != null && cookie.indexOf(";") >= 0){
        	this.cookie = cookie.substring(0, cookie.indexOf(";"));
        }
		return new Response(httpConnection, request);
	}
	
	/**
	 * Same steps as doPost, with PUT as the method.
	 */
	public Response doPut(final Request<?> request) throws Exception {
		final StringBuilder builder = new StringBuilder();
		addPath(builder, request.getPath());
		final ParameterBuilder parameterBuilder = new ParameterBuilder();
		request.writeParameter(parameterBuilder);
		addParameters(builder, parameterBuilder);
		final URL url = URI.create(builder.toString()).toURL();
		final URLConnection connection = proxy != null ? url.openConnection(proxy) : url.openConnection();
		final HttpURLConnection httpConnection = (HttpURLConnection) connection;
		httpConnection.setDoOutput(true);
		httpConnection.setDoInput(true);
		httpConnection.setRequestMethod("PUT");
		httpConnection.setConnectTimeout(1000);		  	
		httpConnection.setRequestProperty ("Accept", request.getAcceptType());
		httpConnection.setRequestProperty ("Content-type", request.getContentType());
		if(cookie != null){
			httpConnection.setRequestProperty("Cookie", cookie);
		}
		OutputStream outputStream = null;
	    try {
			outputStream = httpConnection.getOutputStream();
			request.writeBody(outputStream);
		} finally {
			if(outputStream != null){
				outputStream.flush();
				outputStream.close();
			}
		}
		String setCookie = httpConnection.getHeaderField("Set-Cookie");
		this.cookie = setCookie != null ? setCookie : cookie;
        if(cookie != null && cookie.indexOf(";") >= 0){
        	this.cookie = cookie.substring(0, cookie.indexOf(";"));
        }
		return new Response(httpConnection, request);
	}
	
	/**
	 * Serves GET and DELETE with no request body, so output is not enabled, and connect is called
	 * explicitly before the headers are read.
	 */
	public Response doGet(final Request<?> request) throws Exception {
		final StringBuilder builder = new StringBuilder();
		addPath(builder, request.getPath());
		final ParameterBuilder parameterBuilder = new ParameterBuilder();
		request.writeParameter(parameterBuilder);
		addParameters(builder, parameterBuilder);
		final URL url = new URL(builder.toString());
		final URLConnection connection = proxy != null ? url.openConnection(proxy) : url.openConnection();
		final HttpURLConnection httpConnection = (HttpURLConnection) connection;
		httpConnection.setDoInput(true);
		httpConnection.setRequestMethod(request.getMethod() == BaseRequest.HttpMethod.DELETE ? "DELETE" : "GET");
		httpConnection.setConnectTimeout(1000);
		httpConnection.setRequestProperty ("Accept", request.getAcceptType());
		httpConnection.setRequestProperty ("Content-type", request.getContentType());
		if(cookie != null){
			httpConnection.setRequestProperty("Cookie", cookie);
		}
		httpConnection.connect();
		String setCookie = httpConnection.getHeaderField("Set-Cookie");
		this.cookie = setCookie != null ? setCookie : cookie;
		if(cookie != null && cookie.indexOf(";") >= 0){
			this.cookie = cookie.substring(0, cookie.indexOf(";"));
		}
		return new Response(httpConnection, request);
	}
	
	private void addPath(final StringBuilder stringBuilder, final String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			stringBuilder.append(path);
		} else {
			stringBuilder.append(url);
			stringBuilder.append(path);
		}
	}
	
	/**
	 * With no parameters nothing is appended, so the URL carries no "?".
	 */
	private static void addParameters(final StringBuilder stringBuilder, final ParameterBuilder parameterBuilder) {
		if(parameterBuilder == null || parameterBuilder.size() == 0 ) return;
		stringBuilder.append("?");
		stringBuilder.append(parameterBuilder.build());
	}
	
	public static class ParameterBuilder {
		
		/**
		 * Insertion order is kept. A repeated key replaces the value but keeps its first position.
		 */
		private Map<String, String> parameters = new LinkedHashMap<String, String>();
		
		public ParameterBuilder add(final String key, final String value) {
			parameters.put(key, value);
			return this;
		}
		
		public ParameterBuilder add(final String key, final int value) {
			return add(key, String.valueOf(value));
		}
		
		public ParameterBuilder add(final String key, final boolean value) {
			return add(key, String.valueOf(value));
		}
		
		public ParameterBuilder add(final String key, final long value) {
			return add(key, String.valueOf(value));
		}
		
		public ParameterBuilder add(final String key, final float value) {
			return add(key, String.valueOf(value));
		}
		
		public ParameterBuilder add(final String key, final double value) {
			return add(key, String.valueOf(value));
		}
		
		public int size() {
			return parameters.size();
		}
		
		/**
		 * Encodes each key and value as UTF-8 form data: add("q", "a b").add("page", 2) gives
		 * "q=a+b&page=2". It needs at least one parameter, which addParameters checks first.
		 */
		public String build() {
			String tempUrl = "";
			for(final String key : parameters.keySet()) {
				try {
					tempUrl = tempUrl + "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(parameters.get(key), "UTF-8");
				} catch (final UnsupportedEncodingException e) {
					// Do nothing
				}
			}
			// Drops the leading "&" added before the first pair.
			return tempUrl.substring(1);
		}
		
	}
}
