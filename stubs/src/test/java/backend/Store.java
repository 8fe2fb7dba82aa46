package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in backend's memory: accounts, their sessions and couples, and the files uploaded to it.
 */
public class Store {

	/** One user of the app. */
	public static class Account {
		public final int id;
		public String email;
		public String nick;
		public String password;
		public String icon = "";
		/** 0 女, 1 男, 2 未知 (the app's own default). */
		public int sex = 2;
		/** "province|city", or "" while unknown. */
		public String location = "";
		/** The record cover URL of its couple (both partners hold it), or "". */
		public String cover = "";
		/** The partner once paired, else null. */
		public Account partner;
		/** Whom this user invited and who has not answered yet, else null. */
		public Account invitee;
		/** The couple's id once paired, else 0. */
		public int qlid;

		Account(int id, String email, String nick, String password) {
			this.id = id;
			this.email = email;
			this.nick = nick;
			this.password = password;
		}
	}

	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public synchronized Account addAccount(String email, String nick, String password) {
		Account a = new Account(accounts.size() + 1, email, nick, password);
		accounts.add(a);
		return a;
	}

	public synchronized Account account(int id) {
		return id >= 1 && id <= accounts.size() ? accounts.get(id - 1) : null;
	}

	public synchronized Account byEmail(String email) {
		for (Account a : accounts)
			if (a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	/** Who invited the account and waits for its answer, or null. */
	public synchronized Account inviter(Account a) {
		for (Account x : accounts)
			if (x.invitee == a)
				return x;
		return null;
	}

	/** "1" paired, "2" waiting for the one it invited, "3" invited by someone, "0" neither. */
	public synchronized String status(Account a) {
		if (a.partner != null)
			return "1";
		if (a.invitee != null)
			return "2";
		return inviter(a) != null ? "3" : "0";
	}

	public synchronized void pair(Account a, Account b) {
		a.invitee = b.invitee = null;
		a.partner = b;
		b.partner = a;
		a.qlid = b.qlid = Math.min(a.id, b.id) * 100000 + Math.max(a.id, b.id);
	}

	/** The account as the checklogin reply's body gives it; "op" is the partner, or the one invited. */
	public synchronized JSONObject body(Account a) throws JSONException {
		Account op = a.partner != null ? a.partner : a.invitee;
		Account inviter = inviter(a);
		return new JSONObject().put("id", a.id).put("email", a.email).put("icon", a.icon).put("nick", a.nick)
				.put("sex", a.sex).put("location", a.location).put("status", status(a))
				.put("opuserid", op == null ? 0 : op.id).put("opemail", op == null ? "" : op.email)
				.put("opicon", op == null ? "" : op.icon).put("opnick", op == null ? "" : op.nick)
				.put("oplocation", op == null ? "" : op.location).put("qlid", a.qlid)
				.put("ql_cover", a.cover)
				.put("invite_icon", inviter == null ? "" : inviter.icon)
				.put("invite_nick", inviter == null ? "" : inviter.nick);
	}

	/** A new session for the account; its earlier ones stay valid. */
	public synchronized String openSession(Account a) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, a);
		return id;
	}

	/** The account of a session, or null for an unknown or closed one. */
	public synchronized Account bySession(String sessionid) {
		return sessionid == null ? null : sessions.get(sessionid);
	}

	public synchronized void closeSession(String sessionid) {
		sessions.remove(sessionid);
	}

	/** Keeps the bytes and answers the URL that serves them. */
	public synchronized String putFile(String name, byte[] data) {
		String stored = files.size() + 1 + "_" + name;
		files.put(stored, data);
		return Backend.FILES_URL + stored;
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}
}
