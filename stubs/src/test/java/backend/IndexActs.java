package backend;

import org.json.JSONObject;

/**
 * The stand-in's acts for the main screen (IndexActivity): uploadTalkImage, a multipart upload of
 * one image (parts "sessionid", "userid" and "file", as Constants.uploadFile sends them) that is
 * stored and served under /files/.
 */
public class IndexActs {

	public static void register(Backend backend) {
		final Store store = backend.store;
		backend.register("uploadTalkImage", req -> {
			if (store.bySession(req.param("sessionid")) == null)
				return new JSONObject().put("ret", 510).put("msg", "unknown session");
			byte[] data = req.files.get("file");
			if (data == null)
				return new JSONObject().put("ret", 1).put("msg", "no file");
			return new JSONObject().put("ret", 0).put("path", store.putFile(req.fileNames.get("file"), data));
		});
	}
}
