/*
 * Base for JSON requests. It builds one Gson per request with the shared long date format, so
 * dates parse the same way in every response. It adds the app's version name to the parameters of
 * each request. It also declares a JSON accept type and a plain-text ASCII content type, which
 * subclasses may override.
 */
package com.pridemex.common.request;

import baseline.request.BaseRequest;
import baseline.request.RequestManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridemex.common.BuildConfig;
import com.pridemex.common.Constants;

public abstract class GsonBaseRequest<T> extends BaseRequest<T> {
	protected Gson gson;
	public GsonBaseRequest() {
		gson = new GsonBuilder().setDateFormat(Constants.longDateFormat).create();
	}
	@Override
	public void writeParameter(RequestManager.ParameterBuilder builder){
		super.writeParameter(builder);
		builder.add("version", BuildConfig.VERSION_NAME);
	}
	@Override
	public String getAcceptType() {
		return "application/json";
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=us-ascii";
	}
}
