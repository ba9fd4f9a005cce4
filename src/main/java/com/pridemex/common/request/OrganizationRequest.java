/*
 * POST request to the getOrganization path. It sends an organization's web identifier and program
 * identifier as parameters and parses the JSON reply into an Organization.
 */
package com.pridemex.common.request;

import baseline.request.RequestManager;
import baseline.request.Response;

import com.pridemex.common.model.Organization;

public class OrganizationRequest extends GsonBaseRequest<Organization> {

	private final String orgId;
	private final String programIdent;

	public OrganizationRequest(String orgId, String programIdent) {
		this.orgId = orgId;
		this.programIdent = programIdent;
	}

	@Override
	protected Organization processContent(Response response) throws Exception {
		return gson.fromJson(response.asString(), Organization.class);
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	public void writeParameter(RequestManager.ParameterBuilder builder) {
		// Calling super first keeps the version parameter that the base class adds.
		super.writeParameter(builder);

		builder.add("clientWebIdentifier",orgId)
			.add("programIdent", programIdent);
	}

	@Override
	public String getPath() {
		return "/api/1/getOrganization";
	}
}
