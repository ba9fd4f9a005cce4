/*
 * POST request to the updateDeviceToken path that reports a changed push token to the server. It
 * sends the token id, the new and old registration ids and a fixed "android" device type, plus the
 * version parameter from the base class. Only the BaseModel result fields are read back.
 */
package com.pridemex.common.request;

import baseline.request.RequestManager;
import baseline.request.Response;

import com.pridemex.common.model.BaseModel;

public class UpdateDeviceToken extends GsonBaseRequest<BaseModel> {

	private final String mTokenId;
	private final String mRegId;
	private final String mOldRegId;

	public UpdateDeviceToken(String tokenId, String regId, String oldRegId) {
		mTokenId = tokenId;
		mRegId = regId;
		mOldRegId = oldRegId;
	}

	@Override
	protected BaseModel processContent(Response response) throws Exception {
		return gson.fromJson(response.asString(), BaseModel.class);
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	public void writeParameter(RequestManager.ParameterBuilder builder) {
		super.writeParameter(builder);

		builder
				.add("tokenId", mTokenId)
				.add("newToken", mRegId)
				.add("oldToken", mOldRegId)
				.add("deviceType", "android");
	}

	@Override
	public String getPath() {
		return "/api/1/updateDeviceToken";
	}
}
