/*
 * Drives ClientService through its binder as IndexActivity would, with a Backend whose chat server
 * holds a paired account pair and a PartnerPhone socket client playing the other side. setUp
 * writes the session and both user ids into "qinglv", starts the host, binds, registers the
 * Recorder, calls updateStatus(1) and sends a Ping. That order is needed: the app's single
 * connection is tied to my account only once that Ping reaches the server. Each test then invokes
 * ProcessHolders and reads results from the Recorder or from the partner's socket. In these tests
 * flag 0 marks the answer to the caller's own request and flag 1 a push.
 */
package com.galsato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.galsato.sweetheart.IndexActivity;
import com.galsato.tools.JSON;
import com.galsato.tools.MemorizeHolder;
import com.galsato.tools.MessageHolder;
import com.galsato.tools.ProcessHolder;
import com.galsato.tools.ProcessParcelable;
import com.galsato.tools.StoredMessageService;

import backend.Backend;
import backend.ChatServer;
import backend.ChatServer.Frame;
import backend.Store;
import host.Device;
import host.DeviceRunner;
import host.PartnerPhone;
import host.ServiceHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ClientService as IndexActivity binds it, against the stand-in chat server: the listener records
 * what the service hands over, and a second socket client is the partner's phone.
 */
@RunWith(DeviceRunner.class)
public class ClientServiceTest {

	/**
	 * Started in setUp and stopped in tearDown; tests read its store, its chat connections and the
	 * frames the chat server received.
	 */
	private Backend backend;
	private Store.Account me, partner;
	private String mySession;
	/**
	 * Nulled by aDestroyedServiceQueuesNoHeartbeat after it stops the host itself, so tearDown
	 * does not stop it twice.
	 */
	private ServiceHost host;
	/**
	 * Set from the binder in onServiceConnected; setUp polls for it to become non-null before any
	 * call.
	 */
	private IClientService service;
	/**
	 * One Recorder per test instance, registered once in setUp; every holder the service hands
	 * over collects here until next() takes it.
	 */
	private final Recorder listener = new Recorder();
	/**
	 * The partner's own socket with her own session, opened only after my connection is bound.
	 */
	private PartnerPhone phone;
	/**
	 * Taken just before the host starts. The heartbeat tests sleep until 4 s past it, a margin
	 * beyond the 3 s heartbeat noted in the first test.
	 */
	private long started;

	@Before
	public void setUp() throws Exception {
		backend = new Backend();
		backend.start();
		me = backend.store.addAccount("ming@example.com", "阿明", "pw");
		partner = backend.store.addAccount("hong@example.com", "小红", "pw");
		backend.store.pair(me, partner);
		mySession = backend.store.openSession(me);
		Application app = RuntimeEnvironment.getApplication();
		// Written with commit(), so the values are stored before the host starts and the service
		// binds.
		app.getSharedPreferences("qinglv", Context.MODE_PRIVATE).edit().putString("SESSIONID", mySession)
				.putInt("OPUSERID", partner.id).putInt("QLUSERID", me.id).commit();
		started = System.currentTimeMillis();
		host = ServiceHost.start();
		// Marks an app screen as in front; the notification tests switch this off with elsewhere()
		// so incoming items are stored and notified instead of handed over.
		ServiceHost.inFront(new ComponentName(app, IndexActivity.class));
		// IndexActivity.onStart and its ServiceConnection
		app.bindService(new Intent(app, ClientService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IClientService.Stub.asInterface(binder);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The binding completes asynchronously, so the device runs for up to 5 s until the
		// connection callback has set the field.
		Device.until("the service bound", () -> service != null, 5000);
		// The listener goes in before updateStatus so nothing the service hands over after
		// connecting is missed.
		service.onCallBackListener(listener);
		// The wait below shows this makes the service dial the chat server; the notification test
		// calls it again to get stored messages replayed.
		service.updateStatus(1);
		Device.until("the app's connection", () -> backend.chat.connections.size() == 1, 5000);
		// IndexActivity.onResume's Ping
		service.invoke(new ProcessParcelable(heart()));
		// The Ping carries no JSON data, yet the server ties the connection to my account;
		// pingsFromMe also counts pings without a sessionid.
		Device.until("the connection bound to me", () -> connectionOf(me) != null, 5000);
		phone = new PartnerPhone(backend.store.openSession(partner));
	}

	@After
	public void tearDown() throws Exception {
		// Either may still be null when setUp failed before reaching it.
		if (phone != null)
			phone.close();
		backend.stop();
		if (host != null)
			host.stop();
	}

	@Test
	public void connectsThroughTheNativeLibraryAndItsPingCarriesTheSession() throws Exception {
		// The Ping sent from setUp is the first one counted.
		assertEquals(1, pingsFromMe());
		// the service's own heartbeat, 3 s after it started, carries the session too
		Device.until("the heartbeat", () -> pingsFromMe() == 2, 8000);
	}

	@Test
	public void messageReachesThePartnerAndTheAckCarriesTheServersMsgid() throws Exception {
		// Serial 7 stands for the local row id and must come back unchanged in the ack.
		service.invoke(new ProcessParcelable(message(7, "晚上一起吃饭吧")));

		// The partner receives it as a push (flag 1) carrying the server's msgid, the recipient id
		// and my nick as title.
		Frame push = phone.next("Message", 1);
		assertEquals("晚上一起吃饭吧", push.json.getString("content"));
		assertEquals(partner.id, push.json.getInt("opuserid"));
		assertEquals("阿明", push.json.getString("title"));
		// My own answer (flag 0) echoes the serial, with result 0 and the same msgid the partner
		// got.
		ProcessHolder ack = listener.next("Message", 0);
		assertEquals(7, ack.getSerial());
		JSONObject json = new JSONObject(ack.getJsonData());
		assertEquals(0, json.getInt("result"));
		assertEquals(push.json.getInt("msgid"), json.getInt("msgid"));
	}

	@Test
	public void partnersMessageReachesTheListener() throws Exception {
		// The partner's phone sends to my id; the service hands it to the listener as a push (flag
		// 1).
		phone.send("Message", new JSONObject().put("content", "好呀").put("type", 1).put("opuserid", me.id));

		JSONObject json = new JSONObject(listener.next("Message", 1).getJsonData());
		assertEquals("好呀", json.getString("content"));
		assertEquals(me.id, json.getInt("opuserid"));
		assertTrue(json.getInt("msgid") > 0);
	}

	@Test
	public void readStatusGoesBackToTheSender() throws Exception {
		phone.send("Message", new JSONObject().put("content", "在吗").put("type", 1).put("opuserid", me.id));
		// The msgid assigned by the server is what the read status must name.
		int msgid = new JSONObject(listener.next("Message", 1).getJsonData()).getInt("msgid");

		// ChartFragment, once it shows the pushed message
		MessageHolder read = new MessageHolder();
		read.setMethod("update_message_status");
		// Status 3 is the value the partner's push below must carry.
		read.setStatus(3);
		read.setMsgid(msgid);
		read.setSessionid(mySession);
		read.setOpuserid(partner.id);
		service.invoke(new ProcessParcelable(holder("UpdMsgStat", "update_message_status", 0, JSON.toJSON(read))));

		Frame push = phone.next("UpdMsgStat", 1);
		assertEquals(msgid, push.json.getInt("msgid"));
		assertEquals(3, push.json.getInt("status"));
		assertEquals(0, new JSONObject(listener.next("UpdMsgStat", 0).getJsonData()).getInt("result"));
	}

	@Test
	public void historyComesBackNewestFirst() throws Exception {
		// two sends queued at once both go out
		service.invoke(new ProcessParcelable(message(1, "一")));
		// Both invocations go out without waiting for the first ack; the partner must receive two
		// pushes.
		service.invoke(new ProcessParcelable(message(2, "二")));
		phone.next("Message", 1);
		phone.next("Message", 1);
		phone.send("Message", new JSONObject().put("content", "三").put("type", 1).put("opuserid", me.id));
		listener.next("Message", 1);

		// With three messages stored, start 0 and num 2 give the two newest, newest first; start 2
		// and num 10 skip those two and find only the oldest left.
		assertEquals("[\"三\",\"二\"]", history(0, 2));
		assertEquals("[\"一\"]", history(2, 10));
	}

	@Test
	public void loveRecordIsAddedListedAndDeleted() throws Exception {
		MemorizeHolder record = new MemorizeHolder();
		record.setMethod("AddLoveRec");
		record.setType(1);
		record.setContent("第一次看海");
		record.setTime("1700000000");
		record.setUserid(me.id);
		record.setSessionid(mySession);
		// The record's JSON goes out under command AddLoveRec.
		service.invoke(new ProcessParcelable(holder("AddLoveRec", "AddLoveRec", 0, JSON.toJSON(record))));
		// The answer's msgid is the new record's id, the same id the partner's push and the list
		// carry.
		int id = new JSONObject(listener.next("AddLoveRec", 0).getJsonData()).getInt("msgid");
		Frame added = phone.next("AddLoveRec", 1);
		assertEquals(id, added.json.getInt("msgid"));
		assertEquals("第一次看海", added.json.getString("content"));

		JSONArray list = loveRecList();
		assertEquals(1, list.length());
		assertEquals(id, list.getJSONObject(0).getInt("id"));
		// The list returns the time given on add as createtime, unchanged.
		assertEquals("1700000000", list.getJSONObject(0).getString("createtime"));

		MemorizeHolder del = new MemorizeHolder();
		del.setMethod("DelLoveRec");
		del.setSessionid(mySession);
		del.setId(id);
		// Deleting needs only the session and the record id.
		service.invoke(new ProcessParcelable(holder("DelLoveRec", "DelLoveRec", 0, JSON.toJSON(del))));
		assertEquals(0, new JSONObject(listener.next("DelLoveRec", 0).getJsonData()).getInt("result"));
		assertEquals(id, phone.next("DelLoveRec", 1).json.getInt("msgid"));
		assertEquals(0, loveRecList().length());
	}

	@Test
	public void withNoAppScreenInFrontAMessageIsStoredNotifiedAndReplayed() throws Exception {
		// From here no app screen is in front, so the partner's message must not reach the
		// listener.
		ServiceHost.elsewhere();
		phone.send("Message", new JSONObject().put("content", "想你了").put("type", 1).put("opuserid", me.id));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Device.until("a notification", () -> shadowOf(nm).getAllNotifications().size() == 1, 5000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("小红", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("想你了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The message is kept in the StoredMessageService table until an app screen takes it.
		assertEquals(1, storedCount());
		assertEquals(0, listener.got.size());

		ServiceHost.inFront(new ComponentName(RuntimeEnvironment.getApplication(), IndexActivity.class));
		// Back in front, updateStatus(1) replays the stored message to the listener and empties
		// the table.
		service.updateStatus(1);
		assertEquals("想你了", new JSONObject(listener.next("Message", 1).getJsonData()).getString("content"));
		assertEquals(0, storedCount());
	}

	@Test
	public void droppedConnectionIsDialledAgain() throws Exception {
		ChatServer.Connection first = connectionOf(me);
		// The server closes my connection; the service must notice and dial again on its own.
		backend.chatCommands.drop(me);
		// Two connections means the partner's phone plus one new connection from the app, with the
		// dropped one gone.
		Device.until("a new connection", () -> backend.chat.connections.size() == 2
				&& !backend.chat.connections.contains(first), 5000);

		service.invoke(new ProcessParcelable(message(3, "又连上了")));
		assertEquals("又连上了", phone.next("Message", 1).json.getString("content"));
		// The send went over the redialled connection, not the dropped one.
		assertNotSame(first, connectionOf(me));
	}

	@Test
	public void frameFromAnUnknownSessionIsAnswered510() throws Exception {
		// The session string is one the store never issued, so the server answers with result 510
		// in place of 0.
		service.invoke(new ProcessParcelable(message(5, "还在吗", "expired")));

		ProcessHolder ack = listener.next("Message", 0);
		assertEquals(5, ack.getSerial());
		assertEquals(510, new JSONObject(ack.getJsonData()).getInt("result"));
	}

	@Test
	public void networkChangeMakesTheNextSendDialAgainFirst() throws Exception {
		ChatServer.Connection first = connectionOf(me);
		// A connectivity broadcast sets MessageMoudle.isNetStateChanged; the 100 ms idle lets the
		// receiver run.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Device.idle(100);
		assertTrue(MessageMoudle.isNetStateChanged);

		// With the flag set, this send first replaces the existing connection and then clears the
		// flag.
		service.invoke(new ProcessParcelable(message(4, "换了网络")));
		assertEquals("换了网络", phone.next("Message", 1).json.getString("content"));
		Device.until("the first connection closed", () -> !backend.chat.connections.contains(first), 5000);
		assertNotSame(first, connectionOf(me));
		assertTrue(!MessageMoudle.isNetStateChanged);
	}

	@Test
	public void loveRecordNotificationFollowsTheNotifySettings() throws Exception {
		// NotifySettingActivity writes these to "qinglv"
		RuntimeEnvironment.getApplication().getSharedPreferences("qinglv", Context.MODE_PRIVATE).edit()
				.putBoolean("isRingOn", false).putBoolean("isVibrateOn", true).commit();
		ServiceHost.elsewhere();
		// A love record push from the partner, with no app screen in front, gives a notification
		// with a fixed text.
		phone.send("AddLoveRec", new JSONObject().put("content", "一起看电影").put("type", 1));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Device.until("a notification", () -> shadowOf(nm).getAllNotifications().size() == 1, 5000);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals("发布了一条爱情记录", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void eachNotificationOpensItsOwnTab() throws Exception {
		ServiceHost.elsewhere();
		phone.send("Message", new JSONObject().put("content", "想你了").put("type", 1).put("opuserid", me.id));
		// A message notification opens page 1; a love record notification opens page 0.
		assertEquals(1, tapped("想你了").getIntExtra("page", -1));
		phone.send("AddLoveRec", new JSONObject().put("content", "一起看电影").put("type", 1));
		assertEquals(0, tapped("发布了一条爱情记录").getIntExtra("page", -1));
	}

	@Test
	public void interruptStopsTheHeartbeat() throws Exception {
		// The interrupt queues a Logout holder; once the send queue is empty it has been taken.
		service.interrupt();
		Device.until("the Logout holder taken", () -> MessageMoudle.mSendQueue.isEmpty(), 5000);
		// Sleeping past the heartbeat's time: only the setUp Ping may have been counted.
		Thread.sleep(Math.max(0, started + 4000 - System.currentTimeMillis()));
		assertEquals(1, pingsFromMe());
	}

	@Test
	public void aDestroyedServiceQueuesNoHeartbeat() throws Exception {
		// IndexActivity.onDestroy's stopService, before the service's first heartbeat
		host.stop();
		host = null;
		Thread.sleep(Math.max(0, started + 4000 - System.currentTimeMillis()));
		// Past the heartbeat's time nothing has been queued.
		assertTrue(MessageMoudle.mSendQueue.isEmpty());
	}

	private String history(int start, int num) throws Exception {
		MessageHolder h = new MessageHolder();
		h.setMethod("GetMessageList");
		h.setSessionid(mySession);
		h.setStart(start);
		h.setNum(num);
		// Command GetMsgList with method GetMessageList; start is how many of the newest to skip
		// and num the most to return.
		service.invoke(new ProcessParcelable(holder("GetMsgList", "GetMessageList", 0, JSON.toJSON(h))));
		// Only the content of each listed message is kept, so the assertion compares one JSON
		// array string.
		JSONArray list = new JSONObject(listener.next("GetMsgList", 0).getJsonData()).getJSONArray("list");
		JSONArray contents = new JSONArray();
		for (int i = 0; i < list.length(); i++)
			contents.put(list.getJSONObject(i).getString("content"));
		return contents.toString();
	}

	private JSONArray loveRecList() throws Exception {
		MemorizeHolder h = new MemorizeHolder();
		h.setMethod("GetLoveRecList");
		h.setStart(0);
		// Start 0 and num 20 return every record, since these tests add at most one.
		h.setNum(20);
		h.setSessionid(mySession);
		service.invoke(new ProcessParcelable(holder("GetLoveRecList", "GetLoveRecList", 0, JSON.toJSON(h))));
		return new JSONObject(listener.next("GetLoveRecList", 0).getJsonData()).getJSONArray("list");
	}

	/** A text message as ChartFragment hands it over; serial is its local row id. */
	private ProcessHolder message(int serial, String text) {
		return message(serial, text, mySession);
	}

	private ProcessHolder message(int serial, String text, String session) {
		MessageHolder m = new MessageHolder();
		m.setMethod("ql_message");
		m.setType(1);
		m.setMessage(text);
		m.setSerial(serial);
		m.setSessionid(session);
		m.setOpuserid(partner.id);
		// The holder's command is "Message" and its serial matches the message's, so the ack can
		// be matched to the row.
		return holder("Message", "ql_message", serial, JSON.toJSON(m));
	}

	private static ProcessHolder heart() {
		ProcessHolder h = new ProcessHolder();
		h.setMethod("heart");
		h.setCmd("Ping");
		// Serial 1 and no JSON data, as IndexActivity.onResume sends it.
		h.setSerial(1);
		return h;
	}

	private static ProcessHolder holder(String cmd, String method, int serial, String json) {
		ProcessHolder h = new ProcessHolder();
		h.setCmd(cmd);
		h.setMethod(method);
		h.setSerial(serial);
		h.setJsonData(json);
		return h;
	}

	private ChatServer.Connection connectionOf(Store.Account a) {
		for (ChatServer.Connection c : backend.chat.connections)
			if (c.account == a)
				return c;
		// Null before the first Ping has bound the connection, and after it is dropped.
		return null;
	}

	/** Pings the app sent with my session or none. */
	private int pingsFromMe() {
		int n = 0;
		for (Frame f : backend.chatCommands.frames)
			if (f.cmd.equals("Ping") && (!f.json.has("sessionid") || mySession.equals(f.json.optString("sessionid"))))
				n++;
		return n;
	}

	/** Waits for the notification of that text and taps it: the intent it starts. */
	private static Intent tapped(String text) throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The run ends only when the sole notification carries this text, so a leftover
		// notification cannot be tapped by mistake.
		Device.until("the notification " + text, () -> shadowOf(nm).getAllNotifications().size() == 1 && text
				.equals(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()), 5000);
		// Sending the content intent starts its activity; Robolectric records that start for the
		// next line.
		shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static int storedCount() {
		// try-with-resources closes the cursor once the count is read.
		try (Cursor c = new StoredMessageService(RuntimeEnvironment.getApplication()).getCursorAllData()) {
			return c.getCount();
		}
	}

	/** IndexActivity's MyListener, recording. */
	static class Recorder extends IListener.Stub {
		/**
		 * A copy-on-write list, since the binder adds holders from the service's side while next()
		 * iterates and removes on the test thread.
		 */
		final List<ProcessHolder> got = new CopyOnWriteArrayList<ProcessHolder>();

		public void onIListener(ProcessParcelable pp) {
			got.add(pp.holder);
		}

		public void onFailListener(ProcessParcelable pp) {
		}

		public void onSendMessageNum(int which) {
		}

		/** The first holder of cmd and flag not yet taken, waiting for it. */
		ProcessHolder next(String cmd, int flag) {
			// A one-element array, since the lambda cannot assign a local variable.
			ProcessHolder[] found = new ProcessHolder[1];
			Device.until(cmd + " with flag " + flag, () -> {
				for (ProcessHolder h : got)
					if (h.getCmd().equals(cmd) && h.getFlag() == flag && got.remove(h)) {
						found[0] = h;
						return true;
					}
				return false;
			}, 5000);
			return found[0];
		}
	}
}
