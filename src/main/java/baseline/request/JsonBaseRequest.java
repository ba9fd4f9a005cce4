/*
 * Base for JSON requests. It sets both Accept and Content-Type to application/json and, when the
 * class loads, registers a Date transformer with JsonParser so dates are read and written in one
 * pattern.
 */
package baseline.request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import json.parser.JsonParser;

public abstract class JsonBaseRequest<T> extends BaseRequest<T> {

	private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

	static {
		JsonParser.addTransformer(Date.class, new JsonParser.JsonTransformer<Date>() {
			
			public Date reader(final String value) {
				if (value == null)
					return null;
				// A parse failure gives null.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
				// A new formatter is made on each call because SimpleDateFormat keeps mutable
				// state while parsing.
				try {
					return simpleDateFormat.parse(value);
				} catch (ParseException e) {
					return null;
				}
			}
			
			public String writer(final Date date) {
				if (date == null)
					return null;

				// Dates are written in the format the reader parses.
				return new SimpleDateFormat(DATE_PATTERN).format(date);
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
