package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP request to the stand-in backend: the query's and the form's parameters; for a
 * multipart/form-data body, its text parts as parameters and its file parts by part name.
 */
public class Request {
	public final Map<String, String> query;
	public final Map<String, String> params = new HashMap<String, String>();
	/** The bytes of each file part, by part name. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The file name that each file part gives. */
	public final Map<String, String> fileNames = new HashMap<String, String>();

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

	Request(HttpExchange ex) throws IOException {
		query = decode(ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = type == null ? null : BOUNDARY.matcher(type);
		if (type != null && type.startsWith("multipart/form-data") && boundary.find())
			multipart(body, boundary.group(1));
		else
			params.putAll(decode(new String(body, StandardCharsets.UTF_8)));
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

	/** Each part: headers, a blank line, the content, then CRLF and the next delimiter. */
	private void multipart(byte[] body, String boundary) {
		// ISO-8859-1 maps each byte to one char, so file bytes come back unchanged.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (!part.startsWith("\r\n") || head < 0)
				continue;
			String headers = part.substring(2, head);
			String content = part.substring(head + 4, part.length() - 2);
			Matcher name = NAME.matcher(headers);
			if (!name.find())
				continue;
			Matcher filename = FILENAME.matcher(headers);
			byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
			if (filename.find()) {
				files.put(name.group(1), data);
				fileNames.put(name.group(1), filename.group(1));
			} else {
				params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}
}
