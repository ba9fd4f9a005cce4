/*
 * POST request to the lookupOrganization path. Unlike the parameter-based requests, it puts its
 * search criteria in a JSON body and overrides the content type to match. writeBody streams one
 * object through a Gson JsonWriter: city, state, the isOutsideUS flag and the program identifier.
 * The reply is parsed into an OrganizationsLookup, whose list holds the matching rows.
 */
package com.pridemex.common.request;

import baseline.request.Response;

import com.google.gson.stream.JsonWriter;
import com.pridemex.common.model.OrganizationsLookup;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class RequestLookupOrganization extends GsonBaseRequest<OrganizationsLookup> {

    private final String city;
    private final String state;
    private final boolean notUs;
    private final String programIdent;

    public RequestLookupOrganization(String city, String state, boolean notUs, String programIdent) {
        this.city = city;
        this.state = state;
        this.notUs = notUs;
        this.programIdent = programIdent;
    }

    @Override
    protected OrganizationsLookup processContent(Response response) throws Exception {
	    return gson.fromJson(response.asString(), OrganizationsLookup.class);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public void writeBody(OutputStream os) throws Exception {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(os));
        writer
            .beginObject()
            .name("city").value(city)
            .name("state").value(state)
            .name("isOutsideUS").value(notUs)
            .name("programIdent").value(programIdent)
        ;
	    // Closing the object before flushing matters: flush pushes the buffered text to the
	    // stream. The writer itself is left open, so the caller keeps ownership of the stream.
	    writer.endObject();
	    writer.flush();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getPath() {
        return "/api/1/lookupOrganization";
    }
}
