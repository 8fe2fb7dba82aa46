package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request to the stand-in backend: the query's and the form's parameters.
 */
public class Request {
	public final Map<String, String> query;
	public final Map<String, String> params;

	Request(HttpExchange ex) throws IOException {
		query = decode(ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		params = decode(new String(body, StandardCharsets.UTF_8));
	}

	public String param(String name) {
		return params.get(name);
	}

	static Map<String, String> decode(String form) {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null || form.isEmpty())
			return map;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}
}
