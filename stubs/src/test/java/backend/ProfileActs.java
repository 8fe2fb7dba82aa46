package backend;

import org.json.JSONObject;

import backend.Store.Account;

/**
 * Stand-in for the backend's profile acts: act=updateBInfo with method nick (nick), sex (sex),
 * icon (icon, a URL) or password (oldpassword, password), for the session's account. A change is
 * kept (checklogin's body gives it back) and pushed to the partner as AdminNotify, on which the
 * partner's app reloads checklogin. A reply is {"ret":0,"body":{the account}}; ret 510 for an
 * unknown session; ret 999 and "msg" for a wrong old password.
 */
public class ProfileActs {

	public static void register(Backend backend) {
		backend.register("updateBInfo", "nick", req -> change(backend, req, a -> a.nick = req.param("nick")));
		backend.register("updateBInfo", "sex", req -> change(backend, req, a -> a.sex = Integer.parseInt(req.param("sex"))));
		backend.register("updateBInfo", "icon", req -> change(backend, req, a -> a.icon = req.param("icon")));
		backend.register("updateBInfo", "password", req -> {
			Account a = backend.store.bySession(req.param("sessionid"));
			if (a != null && !a.password.equals(req.param("oldpassword")))
				return new JSONObject().put("ret", 999).put("msg", "原密码错误");
			return change(backend, req, b -> b.password = req.param("password"));
		});
	}

	private interface Change {
		void apply(Account a);
	}

	private static JSONObject change(Backend backend, Request req, Change change) throws Exception {
		Store store = backend.store;
		Account a = store.bySession(req.param("sessionid"));
		if (a == null)
			return new JSONObject().put("ret", 510).put("msg", "登陆状态过期，请重新登陆");
		synchronized (store) {
			change.apply(a);
		}
		IndexActs.adminNotify(backend, a);
		return new JSONObject().put("ret", 0).put("body", store.body(a));
	}
}
