/*
 * Stand-in support (stubs/server): a minimal JSON reader and writer for the Garbevan game server
 * stand-in (GarbevanServer). Objects are LinkedHashMap, arrays ArrayList, numbers Long or Double.
 */
package garbevan.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String mText;
	private int mPos;

	private Json(String text) {
		mText = text;
	}

	/** Parses one JSON value; trailing bytes after it are ignored. */
	static Object parse(String text) {
		Json j = new Json(text.trim());
		return j.value();
	}

	/** The parsed object, or null when the text is not a JSON object. */
	static Map<String, Object> object(String text) {
		try {
			Object o = text == null ? null : parse(text);
			return o instanceof Map ? cast(o) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private Object value() {
		skip();
		char c = mText.charAt(mPos);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			mPos++;
			skip();
			if (mText.charAt(mPos) == '}') { mPos++; return m; }
			while (true) {
				skip();
				String key = string();
				skip();
				expect(':');
				m.put(key, value());
				skip();
				if (mText.charAt(mPos++) == '}') return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			mPos++;
			skip();
			if (mText.charAt(mPos) == ']') { mPos++; return l; }
			while (true) {
				l.add(value());
				skip();
				if (mText.charAt(mPos++) == ']') return l;
			}
		}
		if (c == '"') return string();
		if (mText.startsWith("true", mPos)) { mPos += 4; return Boolean.TRUE; }
		if (mText.startsWith("false", mPos)) { mPos += 5; return Boolean.FALSE; }
		if (mText.startsWith("null", mPos)) { mPos += 4; return null; }
		int start = mPos;
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) mPos++;
		String num = mText.substring(start, mPos);
		if (num.length() == 0) throw new IllegalArgumentException("bad JSON at " + start);
		if (num.indexOf('.') >= 0 || num.indexOf('e') >= 0 || num.indexOf('E') >= 0) return Double.valueOf(num);
		return Long.valueOf(num);
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = mText.charAt(mPos++);
			if (c == '"') return b.toString();
			if (c == '\\') {
				char e = mText.charAt(mPos++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16)); mPos += 4; break;
				default: b.append(e);
				}
			} else {
				b.append(c);
			}
		}
	}

	private void expect(char c) {
		if (mText.charAt(mPos++) != c) throw new IllegalArgumentException("expected " + c + " at " + (mPos - 1));
	}

	private void skip() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) mPos++;
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) b.append(',');
				first = false;
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object v : (Collection<?>) o) {
				if (!first) b.append(',');
				first = false;
				write(b, v);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			quote(b, o.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c == '\n') b.append("\\n");
			else if (c == '\r') b.append("\\r");
			else if (c == '\t') b.append("\\t");
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}
}
