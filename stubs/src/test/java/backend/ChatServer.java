package backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the chat server: binary frames over TCP, as service/MessageMoudle writes and reads
 * them (length int32 counting itself and the trailing 0, ver int16, flag int32, serial int32,
 * cmd length byte, cmd, JSON, 0; big-endian). Each command the app sends is handed to the
 * Command registered for it.
 */
public class ChatServer {

	/** One decoded frame. flag bit 0 set: a push from the server. */
	public static class Frame {
		public final int flag;
		public final int serial;
		public final String cmd;
		public final JSONObject json;

		public Frame(int flag, int serial, String cmd, JSONObject json) {
			this.flag = flag;
			this.serial = serial;
			this.cmd = cmd;
			this.json = json;
		}

		public byte[] encode() {
			try {
				byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
				byte[] name = cmd.getBytes(StandardCharsets.UTF_8);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(16 + name.length + data.length);
				out.writeShort(1);
				out.writeInt(flag);
				out.writeInt(serial);
				out.writeByte(name.length);
				out.write(name);
				out.write(data);
				out.writeByte(0);
				return bytes.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Reads one frame, or answers null at the end of the stream. */
		public static Frame read(DataInputStream in) throws Exception {
			int len;
			try {
				len = in.readInt();
			} catch (java.io.EOFException e) {
				return null;
			}
			in.readShort();
			int flag = in.readInt();
			int serial = in.readInt();
			int cmdLen = in.readUnsignedByte();
			byte[] name = new byte[cmdLen];
			in.readFully(name);
			byte[] data = new byte[len - 16 - cmdLen];
			in.readFully(data);
			in.readByte();
			String text = new String(data, StandardCharsets.UTF_8).trim();
			return new Frame(flag, serial, new String(name, StandardCharsets.UTF_8),
					new JSONObject(text.isEmpty() ? "{}" : text));
		}
	}

	/** One connection of the app. */
	public static class Connection {
		final Socket socket;
		private final OutputStream out;
		/** The account whose session a frame of this connection carried, or null. */
		public volatile Store.Account account;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		public synchronized void send(Frame frame) throws IOException {
			out.write(frame.encode());
			out.flush();
		}
	}

	/** What the server does with one command. */
	public interface Command {
		void handle(Connection from, Frame frame) throws Exception;
	}

	final Store store;
	public final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private ServerSocket server;
	private Thread acceptor;

	ChatServer(Store store) {
		this.store = store;
	}

	public void register(String cmd, Command command) {
		commands.put(cmd, command);
	}

	void start(String host, int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
		acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					if (server.isClosed()) {
						// came while stop() closed the server: the server is gone for it too
						s.close();
						break;
					}
					Connection c = new Connection(s);
					connections.add(c);
					Thread reader = new Thread(() -> serve(c), "chat-connection");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "chat-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Closes the server, then, once no connection can be added any more, every connection. */
	void stop() {
		try {
			if (server != null)
				server.close();
			if (acceptor != null)
				acceptor.join(5000);
			for (Connection c : connections)
				c.socket.close();
		} catch (IOException | InterruptedException e) {
			// closing anyway
		}
		connections.clear();
	}

	private void serve(Connection c) {
		try (DataInputStream in = new DataInputStream(c.socket.getInputStream())) {
			Frame frame;
			while ((frame = Frame.read(in)) != null) {
				Command command = commands.get(frame.cmd);
				if (command != null)
					command.handle(c, frame);
			}
		} catch (Exception e) {
			// the connection dropped
		} finally {
			connections.remove(c);
		}
	}
}
