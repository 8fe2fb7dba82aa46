package backend;

import org.json.JSONObject;

/**
 * The stand-in's acts for the chat tab: uploadTalkAudio, a voice recording uploaded as
 * uploadTalkImage takes a picture (multipart parts "sessionid", "userid" and "file"), stored and
 * served under /files/ so that the player streams it.
 */
public class ChatActs {

	public static void register(Backend backend) {
		final Store store = backend.store;
		backend.register("uploadTalkAudio", req -> {
			if (store.bySession(req.param("sessionid")) == null)
				return new JSONObject().put("ret", 510).put("msg", "unknown session");
			byte[] data = req.files.get("file");
			if (data == null)
				return new JSONObject().put("ret", 1).put("msg", "no file");
			return new JSONObject().put("ret", 0).put("path", store.putFile(req.fileNames.get("file"), data));
		});
	}
}
