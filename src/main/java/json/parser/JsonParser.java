/*
 * Collects string values in nested, insertion-ordered maps and serializes them as compact JSON
 * text. A stack of open maps starts with the root. object() adds a new map under the current top
 * and pushes it, add() writes into the top, and end() pops back toward the root. toJson() walks
 * the root recursively, so it can be called at any point, even while objects are still open.
 */
package json.parser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a JSON object: object(name) opens a nested object, end() closes it, and toJson() writes
 * the whole document. Transformers say how a type is read from and written to JSON text.
 */
public class JsonParser {

	private static final Map<Class<?>, JsonTransformer<?>> transformers = new HashMap<Class<?>, JsonTransformer<?>>();

	private final Map<String, Object> root = new LinkedHashMap<String, Object>();
	/**
	 * The top of the deque is the map that add() and object() write into, and the root always sits
	 * at the bottom.
	 */
	private final Deque<Map<String, Object>> open = new ArrayDeque<Map<String, Object>>();

	public JsonParser() {
		open.push(root);
	}

	public static <T> void addTransformer(final Class<T> type, final JsonTransformer<T> transformer) {
		transformers.put(type, transformer);
	}

	public JsonParser object(final String name) {
		final Map<String, Object> object = new LinkedHashMap<String, Object>();
		open.peek().put(name, object);
		open.push(object);
		return this;
	}

	public JsonParser add(final String key, final String value) {
		open.peek().put(key, value);
		return this;
	}

	public JsonParser end() {
		// The root is never popped, so extra calls are ignored: object("a").end().end() leaves the
		// root open instead of emptying the stack.
		if (open.size() > 1) {
			open.pop();
		}
		return this;
	}

	public String toJson() {
		final StringBuilder builder = new StringBuilder();
		write(builder, root);
		return builder.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(final StringBuilder builder, final Object value) {
		if (value == null) {
			builder.append("null");
		} else if (value instanceof Map) {
			builder.append('{');
			String separator = "";
			// Keys go through write as well, so they get the same quoting and escaping as values.
			for (final Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				builder.append(separator);
				write(builder, entry.getKey());
				builder.append(':');
				write(builder, entry.getValue());
				separator = ",";
			}
			builder.append('}');
		} else {
			builder.append('"');
			for (final char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					builder.append('\\').append(c);
				} else if (c < 0x20) {
					builder.append(String.format("\\u%04x", (int) c));
				} else {
					builder.append(c);
				}
			}
			builder.append('"');
		}
	}

	public interface JsonTransformer<T> {
		T reader(String value);

		String writer(T value);
	}
}
