package baseline.request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import json.parser.JsonParser;

public abstract class JsonBaseRequest<T> extends BaseRequest<T> {

	static {
		// Registers a Date transformer for JSON once, when the class loads.
		JsonParser.addTransformer(Date.class, new JsonParser.JsonTransformer<Date>() {
			
			public Date reader(final String value) {
				if (value == null)
					return null;
				// hh is the 12-hour clock, so an hour of 13 or more fails to parse unless leniency
				// accepts it. A parse failure gives null.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ");
				try {
					return simpleDateFormat.parse(value);
				} catch (ParseException e) {
					return null;
				}
			}
			
			public String writer(final Date date) {
				if (date == null)
					return null;

				// Dates are written with Date.toString, not in the format the reader parses.
				return date.toString();
			}
			
		});
	}

	public String getAcceptType() {
		return "application/json";
	}
	
	public String getContentType() {
		return "application/json";
	}

}
