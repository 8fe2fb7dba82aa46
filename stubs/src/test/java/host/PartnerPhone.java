package host;

import static org.junit.Assert.assertNotNull;

import backend.ChatServer.Frame;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The partner's phone: a second client of the stand-in chat server, logged in by its session.
 */
public class PartnerPhone {
	public final Socket socket = new Socket("127.0.0.1", 20149);
	private final DataInputStream in;
	private final OutputStream out;
	private final String session;

	public PartnerPhone(String session) throws Exception {
		this.session = session;
		socket.setSoTimeout(5000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		send("Ping", new JSONObject());
		next("Ping", 0);
	}

	public void send(String cmd, JSONObject json) throws Exception {
		out.write(new Frame(0, 0, cmd, json.put("sessionid", session)).encode());
	}

	/** The next frame of cmd and flag; others are skipped. */
	public Frame next(String cmd, int flag) throws Exception {
		while (true) {
			Frame f = Frame.read(in);
			assertNotNull("the server closed the phone's connection", f);
			if (f.cmd.equals(cmd) && f.flag == flag)
				return f;
		}
	}

	public void close() throws IOException {
		socket.close();
	}
}
