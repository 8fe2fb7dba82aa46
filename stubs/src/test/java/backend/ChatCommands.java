/*
 * Each command is registered on the ChatServer through on(), which records the frame, looks up its
 * session and, only for a known account, runs the handler under this object's lock, so the message
 * list, the record list and lastId change one command at a time. Messages and love records draw
 * their ids from the one lastId counter, so the two kinds of id never collide. The list commands
 * walk newest first and keep the couple's own entries before page cuts out num of them from start,
 * with 10 when neither num nor number is sent.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat server's commands, with the couples' messages
 * and love records kept here in memory. A frame binds its connection to the account of the
 * session it carries; every request is answered with flag 0, its serial and "result" (0, or 510
 * for an unknown session); what concerns the partner is pushed (flag 1) to the partner's
 * connections. Where the app's two code paths spell a key differently, both are read.
 */
public class ChatCommands {

	/** What a command answers for a request of a known session. */
	interface Handler {
		JSONObject answer(Store.Account from, JSONObject json) throws Exception;
	}

	static class Msg {
		int id;
		Store.Account from;
		Store.Account to;
		String content;
		String refer;
		int type;
		int status = 2;
		long createtime;
	}

	static class LoveRec {
		int id;
		Store.Account by;
		int type;
		int picnum;
		String content;
		String littlepic;
		String pic;
		String poi;
		String position;
		String createtime;
	}

	/** Every frame the app sent, in order. */
	public final List<ChatServer.Frame> frames = new CopyOnWriteArrayList<ChatServer.Frame>();
	private final Store store;
	private final ChatServer chat;
	private final List<Msg> messages = new ArrayList<Msg>();
	private final List<LoveRec> records = new ArrayList<LoveRec>();
	private int lastId;

	ChatCommands(Store store, ChatServer chat) {
		this.store = store;
		this.chat = chat;
		on("Ping", (a, json) -> ok());
		on("Message", this::message);
		on("UpdMsgStat", this::updMsgStat);
		on("GetMsgList", this::getMsgList);
		on("AddLoveRec", this::addLoveRec);
		on("GetLoveRecList", this::getLoveRecList);
		on("DelLoveRec", this::delLoveRec);
	}

	private void on(String cmd, Handler handler) {
		chat.register(cmd, (c, f) -> {
			frames.add(f);
			Store.Account a = store.bySession(f.json.isNull("sessionid") ? null : f.json.optString("sessionid"));
			JSONObject answer;
			if (a == null) {
				answer = new JSONObject().put("result", 510);
			} else {
				c.account = a;
				synchronized (this) {
					answer = handler.answer(a, f.json);
				}
			}
			c.send(new ChatServer.Frame(0, f.serial, cmd, answer));
		});
	}

	private JSONObject message(Store.Account a, JSONObject json) throws Exception {
		Msg m = new Msg();
		m.id = ++lastId;
		m.from = a;
		m.to = a.partner;
		m.content = text(json, "content", "message");
		m.refer = text(json, "refer", "ref");
		m.type = json.optInt("type", 1);
		m.createtime = System.currentTimeMillis() / 1000;
		messages.add(m);
		push(m.to, "Message", new JSONObject().put("opuserid", m.to == null ? 0 : m.to.id)
				.put("content", m.content).put("refer", m.refer).put("type", m.type)
				.put("msgid", m.id).put("createtime", String.valueOf(m.createtime))
				.put("title", a.nick).put("prompt", m.type == 1 ? m.content : "发来一条新消息"));
		return ok().put("msgid", m.id);
	}

	private JSONObject updMsgStat(Store.Account a, JSONObject json) throws Exception {
		int id = json.optInt("msgid", json.optInt("id"));
		int status = json.optInt("status", 3);
		for (Msg m : messages)
			if (m.id == id && m.to == a) {
				m.status = status;
				push(m.from, "UpdMsgStat", new JSONObject().put("msgid", id).put("status", status));
			}
		return ok();
	}

	private JSONObject getMsgList(Store.Account a, JSONObject json) throws Exception {
		List<Msg> ours = new ArrayList<Msg>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Msg m = messages.get(i);
			if (m.from == a || m.to == a)
				ours.add(m);
		}
		JSONArray list = new JSONArray();
		for (Msg m : page(ours, json))
			list.put(new JSONObject().put("id", m.id).put("content", m.content).put("ref", m.refer)
					.put("type", m.type).put("createtime", String.valueOf(m.createtime))
					.put("status", m.status).put("opuserid", m.to == null ? 0 : m.to.id));
		return ok().put("list", list);
	}

	private JSONObject addLoveRec(Store.Account a, JSONObject json) throws Exception {
		LoveRec r = new LoveRec();
		r.id = ++lastId;
		r.by = a;
		r.type = json.optInt("type");
		r.picnum = json.optInt("picnum");
		r.content = text(json, "content");
		r.littlepic = text(json, "littlepic");
		r.pic = text(json, "pic");
		r.poi = text(json, "poi");
		r.position = text(json, "position");
		String time = text(json, "time");
		r.createtime = time.isEmpty() ? String.valueOf(System.currentTimeMillis() / 1000) : time;
		records.add(r);
		push(a.partner, "AddLoveRec", record(r).put("msgid", r.id)
				.put("title", a.nick).put("prompt", "发布了一条爱情记录"));
		return ok().put("msgid", r.id);
	}

	private JSONObject getLoveRecList(Store.Account a, JSONObject json) throws Exception {
		List<LoveRec> ours = new ArrayList<LoveRec>();
		for (int i = records.size() - 1; i >= 0; i--)
			if (couple(a, records.get(i).by))
				ours.add(records.get(i));
		JSONArray list = new JSONArray();
		for (LoveRec r : page(ours, json))
			list.put(record(r).put("id", r.id).put("userid", r.by.id));
		return ok().put("list", list);
	}

	private JSONObject delLoveRec(Store.Account a, JSONObject json) throws Exception {
		int id = json.optInt("id", json.optInt("msgid"));
		for (LoveRec r : records)
			if (r.id == id && couple(a, r.by)) {
				records.remove(r);
				push(a.partner, "DelLoveRec", new JSONObject().put("msgid", id));
				break;
			}
		return ok();
	}

	private static JSONObject record(LoveRec r) throws Exception {
		return new JSONObject().put("content", r.content).put("type", r.type).put("picnum", r.picnum)
				.put("littlepic", r.littlepic).put("pic", r.pic).put("poi", r.poi)
				.put("position", r.position).put("createtime", r.createtime);
	}

	private static boolean couple(Store.Account a, Store.Account b) {
		return a == b || a.partner == b;
	}

	/** num at most, from start, of a list newest first. */
	private static <T> List<T> page(List<T> all, JSONObject json) {
		int start = Math.min(Math.max(json.optInt("start"), 0), all.size());
		int num = json.optInt("num", json.optInt("number", 10));
		return all.subList(start, Math.min(all.size(), start + Math.max(num, 0)));
	}

	/** Drops the account's connections, as a dead link or a server restart would. */
	public void drop(Store.Account a) throws IOException {
		for (ChatServer.Connection c : chat.connections)
			if (c.account == a)
				c.socket.close();
	}

	private void push(Store.Account to, String cmd, JSONObject json) throws Exception {
		for (ChatServer.Connection c : chat.connections)
			if (to != null && c.account == to)
				c.send(new ChatServer.Frame(1, 0, cmd, json));
	}

	/** The first of the keys the JSON holds, as text; "" for none or null. */
	private static String text(JSONObject json, String... keys) {
		for (String key : keys)
			if (json.has(key))
				return json.isNull(key) ? "" : json.optString(key);
		return "";
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("result", 0);
	}
}
