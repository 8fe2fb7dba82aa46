package backend;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's acts for the main screen (IndexActivity):
 * uploadTalkImage, a multipart upload of one image (parts "sessionid", "userid" and "file", as
 * Constants.uploadFile sends them) that is stored and served under /files/;
 * weather (city): {"ret":0,"weatherinfo":{"temp","weather"}} from weather.tsv next to this class,
 * the city looked up as sent or without its trailing 市; ret 1 for a city the file lacks;
 * updateBInfo with method=location (city, address): the account's location becomes
 * "province|city", the province being what the address holds before the city (the city itself
 * when the address starts with it, as a municipality's does);
 * setRecordCover (cover): the couple's cover, held by both partners.
 * A profile change pushes AdminNotify to the partner (adminNotify). Each answers ret 510 for an
 * unknown session.
 */
public class IndexActs {
	private static final Map<String, String[]> WEATHER = weather();

	public static void register(Backend backend) {
		final Store store = backend.store;
		backend.register("uploadTalkImage", req -> {
			if (store.bySession(req.param("sessionid")) == null)
				return expired();
			byte[] data = req.files.get("file");
			if (data == null)
				return new JSONObject().put("ret", 1).put("msg", "no file");
			return new JSONObject().put("ret", 0).put("path", store.putFile(req.fileNames.get("file"), data));
		});
		backend.register("weather", req -> {
			if (store.bySession(req.param("sessionid")) == null)
				return expired();
			String city = String.valueOf(req.param("city"));
			String[] row = WEATHER.get(city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
			if (row == null)
				return new JSONObject().put("ret", 1).put("msg", "no weather for " + city);
			return new JSONObject().put("ret", 0)
					.put("weatherinfo", new JSONObject().put("weather", row[1]).put("temp", row[2]));
		});
		backend.register("updateBInfo", "location", req -> {
			Store.Account a = store.bySession(req.param("sessionid"));
			if (a == null)
				return expired();
			String city = String.valueOf(req.param("city"));
			String address = String.valueOf(req.param("address"));
			int at = city.isEmpty() ? -1 : address.indexOf(city);
			synchronized (store) {
				a.location = (at > 0 ? address.substring(0, at) : city) + "|" + city;
			}
			adminNotify(backend, a);
			return new JSONObject().put("ret", 0);
		});
		backend.register("setRecordCover", req -> {
			Store.Account a = store.bySession(req.param("sessionid"));
			if (a == null)
				return expired();
			synchronized (store) {
				a.cover = String.valueOf(req.param("cover"));
				if (a.partner != null)
					a.partner.cover = a.cover;
			}
			adminNotify(backend, a);
			return new JSONObject().put("ret", 0);
		});
	}

	/** Pushes AdminNotify to the connections of the partner of the account whose profile changed. */
	public static void adminNotify(Backend backend, Store.Account changed) throws Exception {
		Store.Account to = changed.partner;
		for (ChatServer.Connection c : backend.chat.connections)
			if (to != null && c.account == to)
				c.send(new ChatServer.Frame(1, 0, "AdminNotify", new JSONObject().put("userid", changed.id)));
	}

	private static JSONObject expired() throws Exception {
		return new JSONObject().put("ret", 510).put("msg", "登陆状态过期，请重新登陆");
	}

	/** weather.tsv: city, weather, temp; a header line first. */
	private static Map<String, String[]> weather() {
		Map<String, String[]> map = new HashMap<String, String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				IndexActs.class.getResourceAsStream("weather.tsv"), StandardCharsets.UTF_8))) {
			in.readLine();
			for (String line = in.readLine(); line != null; line = in.readLine())
				if (!line.isEmpty())
					map.put(line.split("\t")[0], line.split("\t"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return map;
	}
}
