package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in backend's memory: accounts, their sessions and the files uploaded to it.
 */
public class Store {

	/** One user of the app. */
	public static class Account {
		public final int id;
		public String email;
		public String nick;
		public String password;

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
