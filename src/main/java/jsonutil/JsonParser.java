package jsonutil;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text to maps, lists, strings, numbers and booleans, and maps back to JSON text.
 */
public abstract class JsonParser {
	public static Object parse(String json) throws JSONException {
		// Only the first value is read; text after it is ignored.
		return convert(new org.json.JSONTokener(json).nextValue());
	}

	/**
	 * Reads the reader to its end and parses what it read; a read or syntax error is thrown as an
	 * IllegalArgumentException.
	 */
	public static Object parse(Reader reader) {
		try {
			final StringBuilder text = new StringBuilder();
			final char[] buffer = new char[4096];
			// Reads up to end of stream; the reader is left open.
			for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
				text.append(buffer, 0, n);
			}
			return parse(text.toString());
		} catch (IOException | JSONException e) {
			// The original exception is kept as the cause.
			throw new IllegalArgumentException(e);
		}
	}

	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			final JSONObject object = (JSONObject) value;
			final Map<String, Object> map = new HashMap<String, Object>();
			// A HashMap, so the key order of the text is not kept.
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				final String key = keys.next();
				map.put(key, convert(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			final JSONArray array = (JSONArray) value;
			final List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); ++i) {
				list.add(convert(array.get(i)));
			}
			return list;
		}
		// JSON null becomes Java null, so a map key may map to null; numbers stay as org.json
		// gives them.
		return value == JSONObject.NULL ? null : value;
	}

	public static String stringify(Map map) {
		return new JSONObject(map).toString();
	}
}
