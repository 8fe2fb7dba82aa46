package backend;

import org.json.JSONException;
import org.json.JSONObject;

import backend.Store.Account;

/**
 * Stand-in for the backend's account acts. act=register with a method: register (email, nick,
 * password) and login (email, password) open a session; checklogin, logout, invite (email: refused
 * for an unknown address, one's own and an account already paired), cancel, accept and refuse act
 * for the session's account. act=forgetPassword (email) sends no mail.
 * A reply is {"ret":0,"body":{the account in the checklogin shape}}, plus "sessionid" after register
 * and login; ret 510 for an unknown session; ret 999 and "msg" for a refusal.
 */
public class AccountActs {
	private final Store store;

	private AccountActs(Store store) {
		this.store = store;
	}

	public static void register(Backend backend) {
		AccountActs acts = new AccountActs(backend.store);
		backend.register("register", acts::account);
		backend.register("forgetPassword", acts::forgetPassword);
	}

	private JSONObject account(Request req) throws JSONException {
		String method = String.valueOf(req.param("method"));
		String email = req.param("email");
		synchronized (store) {
			if (method.equals("register")) {
				if (store.byEmail(email) != null)
					return refuse("该邮箱已被注册");
				Account a = store.addAccount(email, req.param("nick"), req.param("password"));
				return reply(a).put("sessionid", store.openSession(a));
			}
			if (method.equals("login")) {
				Account a = store.byEmail(email);
				if (a == null || !a.password.equals(req.param("password")))
					return refuse("邮箱或密码错误");
				return reply(a).put("sessionid", store.openSession(a));
			}
			Account a = store.bySession(req.param("sessionid"));
			if (a == null)
				return new JSONObject().put("ret", 510).put("msg", "登陆状态过期，请重新登陆");
			switch (method) {
			case "checklogin":
				break;
			case "logout":
				store.closeSession(req.param("sessionid"));
				return new JSONObject().put("ret", 0);
			case "invite":
				Account b = store.byEmail(email);
				if (b == null)
					return refuse("该邮箱尚未注册");
				if (b == a)
					return refuse("不能邀请自己");
				if (b.partner != null)
					return refuse("对方已有另一半");
				a.invitee = b;
				break;
			case "cancel":
				a.invitee = null;
				break;
			case "accept":
				if (store.inviter(a) != null)
					store.pair(store.inviter(a), a);
				break;
			case "refuse":
				if (store.inviter(a) != null)
					store.inviter(a).invitee = null;
				break;
			default:
				return refuse("unknown method " + method);
			}
			return reply(a);
		}
	}

	private JSONObject forgetPassword(Request req) throws JSONException {
		if (store.byEmail(req.param("email")) == null)
			return refuse("该邮箱尚未注册");
		return new JSONObject().put("ret", 0);
	}

	private JSONObject reply(Account a) throws JSONException {
		return new JSONObject().put("ret", 0).put("body", store.body(a));
	}

	private static JSONObject refuse(String msg) throws JSONException {
		return new JSONObject().put("ret", 999).put("msg", msg);
	}
}
