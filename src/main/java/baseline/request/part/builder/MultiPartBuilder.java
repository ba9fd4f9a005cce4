/*
 * Chains addPart and addParameter onto one MultiPart made at construction and returns it from
 * build; parameters set here reach the output only when the result is nested inside another
 * MultiPart.
 */
package baseline.request.part.builder;

import baseline.request.part.MultiPart;
import baseline.request.part.Part;

public class MultiPartBuilder {

	private MultiPart mp;

	public MultiPartBuilder(String boundary, MultiPart.ContentDisposition contentDisposition) {
		mp = new MultiPart(boundary, contentDisposition);
	}

	public MultiPartBuilder addPart(Part part) {
		mp.addPart(part);
		return this;
	}

	public MultiPartBuilder addParameter(String key, String value) {
		mp.addParameter(key, value);
		return this;
	}

	public MultiPart build() {
		return mp;
	}
}
