/*
 * Exercises the chat tab through its views, with MainScreenFixture's backend, index activity,
 * account and partner phone. openChat and firstHistory bring the tab up, including the history
 * request the tab sends on its own. The tests then type, tap and touch views, and read the rows
 * from the scroll view's inner layout. What went out is checked on the partner's socket with
 * partnerGets, or among the server's frames with framesFromApp. Sends and answers pass through the
 * service asynchronously, so every check waits with Device.until or a short idle.
 */
package com.galsato.sweetheart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsato.service.MessageMoudle;
import com.galsato.tools.AudioCache;
import com.galsato.tools.ElasticScrollView;
import com.galsato.tools.MessageService;
import com.galsato.tools.ProcessHolder;
import com.galsato.tools.TalkMessage;
import com.galsato.util.Emotion;
import com.galsato.util.Expressions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.ChatServer.Frame;
import host.Device;
import host.PartnerPhone;
import host.Screens;

/**
 * The chat tab's jobs (ChartFragment on IndexActivity's second tab), one test each, with the
 * partner on her phone; then the rules they rest on.
 */
public class ChartFragmentTest extends MainScreenFixture {

	/**
	 * Shown as a toast when a history request returns nothing further; firstHistory and the pull
	 * test wait on it.
	 */
	private static final String NO_MORE = "没有更多聊天消息了";
	/**
	 * Both fields are set by openChat, or directly by tests that open the index without the tab.
	 */
	private ChartFragment chat;
	private View view;

	@Test
	public void textsWithAnEmojiReachThePartnerThenShowDeliveredAndRead() throws Exception {
		openChat(true);
		click(R.id.chat_emoji);
		GridView page0 = (GridView) emojiPages().get(0).findViewById(R.id.emoji_grid);
		// Item 0 of the first emoji page puts its code into the input ahead of the text appended
		// next.
		page0.performItemClick(null, 0, 0);
		input().append("好想你");
		click(R.id.chat_send);
		View first = lastRow();
		input().setText("今天开心");
		click(R.id.chat_send);
		View second = lastRow();

		// The partner receives the emoji as its code in the text.
		assertEquals("[/微笑]好想你", partnerGets("Message").getString("content"));
		JSONObject pushed = partnerGets("Message");
		assertEquals("今天开心", pushed.getString("content"));
		Spanned shown = (Spanned) ((TextView) first.findViewById(R.id.tv_show_tomsg)).getText();
		ImageSpan[] emoji = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, emoji.length);
		// One ImageSpan covers the code at the start of the shown text, ending at the code's
		// length.
		assertEquals("[/微笑]".length(), shown.getSpanEnd(emoji[0]));
		waitForStatus(first, "送达");
		waitForStatus(second, "送达");

		// A read status for the second message's msgid alone, yet both rows must end up read.
		phone.send("UpdMsgStat", new JSONObject().put("msgid", pushed.getInt("msgid")).put("status", 3));
		waitForStatus(second, "已读");
		waitForStatus(first, "已读");
	}

	@Test
	public void partnersMessagesShowInOrderAndAreReadWhenTheTabOpens() throws Exception {
		openIndex();
		chat = chatFragment();
		view = chat.getView();
		// Without the tab having been clicked, the first history answer is awaited as non-empty.
		firstHistory(true);
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			phone.send("Message", new JSONObject().put("content", "第" + i + "句").put("type", 1).put("opuserid", me.id));
			// Flag 0 is the server's answer to the phone's own send, carrying the msgid assigned.
			ids[i] = phone.next("Message", 0).json.getInt("msgid");
		}
		Device.until("three messages shown", () -> texts(R.id.tv_show_comemsg).size() == 3, 10000);
		assertEquals("[第0句, 第1句, 第2句]", texts(R.id.tv_show_comemsg).toString());
		Thread.sleep(300);
		// While the tab is not shown, no read status has gone out after 300 ms.
		assertEquals(0, framesFromApp("UpdMsgStat"));

		index.findViewById(R.id.btn_chat).performClick();
		// Opening the tab sends one read status per shown message, in arrival order.
		for (int id : ids)
			assertEquals(id, partnerGets("UpdMsgStat").getInt("msgid"));
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		openChat(true);
		input().setText("嗯");
		assertEquals(View.VISIBLE, view.findViewById(R.id.chat_send).getVisibility());
		// An empty input hides the send button and shows the more button in its place.
		input().setText("");
		assertEquals(View.GONE, view.findViewById(R.id.chat_send).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.chat_more).getVisibility());
		Thread.sleep(300);
		assertEquals(0, framesFromApp("Message"));
	}

	@Test
	public void aVoiceUnderASecondIsRefusedAndALongerOneArrivesAndPlays() throws Exception {
		openChat(true);
		click(R.id.chat_voice);
		byte[] clip = "#!AMR\n voice of 阿明".getBytes("UTF-8");
		// A 600 ms recording is refused with a toast, and after 500 ms no message frame has gone
		// out.
		record(clip, 600);
		assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
		Device.idle(500);
		assertEquals(0, framesFromApp("Message"));

		record(clip, 3000);
		JSONObject pushed = partnerGets("Message");
		// Type 2 is a voice message; its refer URL's last segment names the file the server
		// stored.
		assertEquals(2, pushed.getInt("type"));
		String url = pushed.getString("refer");
		assertArrayEquals(clip, store.file(url.substring(url.lastIndexOf('/') + 1)));
		File cached = new File(new AudioCache().getPath(url));
		// The app caches the uploaded clip at the AudioCache path for that URL.
		Device.until("the clip cached", cached::exists, 10000);
		assertArrayEquals(clip, Files.readAllBytes(cached.toPath()));

		// the player streams the url, which the device's decoder reads as a 3 s clip
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ImageView play = (ImageView) lastRow().findViewById(R.id.voice_post_audio);
		MediaPlayer before = ReflectionHelpers.getField(chat, "mp");
		play.performClick();
		Device.idle(200);
		// The field is read again after the tap because a new player replaces the old one.
		MediaPlayer mp = ReflectionHelpers.getField(chat, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		// the tab's player from before the first tap is released
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
		// While playing, the row's icon runs its animation.
		assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());
	}

	@Test
	public void picturesFromTheCameraAndTheAlbumArriveAndOneOpensFullScreen() throws Exception {
		openChat(true);
		addition(1);
		IntentForResult camera = shadowOf(index).getNextStartedActivityForResult();
		// Request code 201 is the camera; the app names the output file in EXTRA_OUTPUT and reads
		// it back on the result.
		assertEquals(201, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), 64, 48);
		shadowOf(index).receiveResult(camera.intent, Activity.RESULT_OK, null);
		JSONObject fromCamera = partnerGets("Message");
		// Type 3 is a picture.
		assertEquals(3, fromCamera.getInt("type"));

		addition(0);
		IntentForResult album = shadowOf(index).getNextStartedActivityForResult();
		// Request code 202 is the album picker, told by the usefor extra what the picture is for.
		assertEquals(202, album.requestCode);
		assertEquals("chatImage", album.intent.getStringExtra("usefor"));
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		writeJpeg(picked, 80, 60);
		// what the album picker gives back: the picked file's path
		shadowOf(index).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("paths", picked.getPath()));
		JSONObject fromAlbum = partnerGets("Message");
		assertEquals(3, fromAlbum.getInt("type"));

		ImageView picture = (ImageView) lastRow().findViewById(R.id.pic_id_img);
		// The click listener appears once the picture has loaded.
		Device.until("the picture loaded", picture::hasOnClickListeners, 10000);
		picture.performClick();
		Intent viewer = shadowOf(index).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(fromAlbum.getString("refer"), viewer.getStringExtra("img_url"));
		ImageViewerActivity full = (ImageViewerActivity) Screens.open(viewer);
		Device.idle(200);
		ViewGroup gallery = (ViewGroup) full.findViewById(R.id.gallery);
		Bitmap shown = ((BitmapDrawable) ((ImageView) gallery.getChildAt(0)).getDrawable()).getBitmap();
		// The viewer shows the album picture, 80 pixels wide as written, not the 64-pixel camera
		// one.
		assertEquals(80, shown.getWidth());
	}

	@Test
	public void aPickedLocationArrivesAndOpensOnTheMap() throws Exception {
		openChat(true);
		addition(2);
		IntentForResult picker = shadowOf(index).getNextStartedActivityForResult();
		// Request code 203 is the location picker, opened with type 4.
		assertEquals(203, picker.requestCode);
		assertEquals(LocationSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(4, picker.intent.getIntExtra("type", 0));
		// what LocationSelectActivity (type 4) gives back for the place picked
		shadowOf(index).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra("poi", "39.915|116.404").putExtra("position", "北京市东城区王府井大街"));

		JSONObject pushed = partnerGets("Message");
		assertEquals(4, pushed.getInt("type"));
		// Type 4 carries the picked point as refer and the place's name as content.
		assertEquals("39.915|116.404", pushed.getString("refer"));
		assertEquals("北京市东城区王府井大街", pushed.getString("content"));
		View row = lastRow();
		assertEquals("北京市东城区王府井大街", ((TextView) row.findViewById(R.id.map_location_tv)).getText().toString());
		View map = row.findViewById(R.id.map_id_img);
		// The map tile becomes clickable only after it has loaded, hence the wait.
		Device.until("the map tile clickable", map::hasOnClickListeners, 10000);
		map.performClick();
		Intent opened = shadowOf(index).getNextStartedActivity();
		assertEquals(MapViewerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("39.915|116.404", opened.getStringExtra("refer"));
	}

	@Test
	public void aMoodStatusArrives() throws Exception {
		openChat(true);
		addition(3);
		((GridView) view.findViewById(R.id.status_grid)).performItemClick(null, 0, 0);

		JSONObject pushed = partnerGets("Message");
		assertEquals(5, pushed.getInt("type"));
		assertEquals("生你气", pushed.getString("content"));
		assertEquals("angry.png", pushed.getString("refer"));
		ImageView icon = (ImageView) lastRow().findViewById(R.id.status_show_tostatus);
		// The row shows the mood's drawable, found from the refer name.
		assertEquals(R.drawable.angry, shadowOf(icon.getDrawable()).getCreatedFromResId());
		waitForStatus(lastRow(), "送达");
	}

	@Test
	public void pullingDownLoadsTheOlderHistoryThenNoMore() throws Exception {
		// A separate phone with the partner's session sends twelve messages before the chat opens,
		// then closes.
		PartnerPhone before = new PartnerPhone(store.openSession(partner));
		for (int i = 1; i <= 12; i++) {
			before.send("Message", new JSONObject().put("content", "旧" + i).put("type", 1).put("opuserid", me.id));
			before.next("Message", 0);
		}
		before.close();
		openChat(false);
		// the first ten come with the tab's first history request, or with a first pull when that
		// request went out before the service was bound (the app drops it then)
		if (texts(R.id.tv_show_comemsg).isEmpty())
			pullDown();
		Device.until("the newest ten", () -> texts(R.id.tv_show_comemsg).size() == 10, 10000);
		// Twelve stored, the ten newest shown: the first of them is the third message.
		assertEquals("旧3", texts(R.id.tv_show_comemsg).get(0));
		// one more arrives meanwhile: the older ones are still the two not shown
		phone.send("Message", new JSONObject().put("content", "新").put("type", 1).put("opuserid", me.id));
		Device.until("the new one", () -> texts(R.id.tv_show_comemsg).size() == 11, 10000);

		// The pull asks for the two older ones; the message that arrived meanwhile must not shift
		// that count.
		pullDown();
		Device.until("two older ones", () -> texts(R.id.tv_show_comemsg).size() == 13, 10000);
		List<String> all = texts(R.id.tv_show_comemsg);
		assertEquals("[旧1, 旧2, 旧3]", all.subList(0, 3).toString());
		assertEquals("[旧12, 新]", all.subList(11, 13).toString());

		pullDown();
		waitForToast(NO_MORE);
		// A third pull finds nothing older: the toast shows and the row count stays 13.
		assertEquals(13, texts(R.id.tv_show_comemsg).size());
	}

	@Test
	public void aMessageSentWhileTheConnectionIsDownIsMarkedFailedAndGoesOutWhenSentAgain() throws Exception {
		openChat(true);
		// With the server stopped, the send fails; the row shows its error view and hides its
		// status label.
		backend.stop();
		Thread.sleep(500);
		input().setText("你在吗");
		click(R.id.chat_send);
		View row = lastRow();
		View error = row.findViewById(R.id.message_error);
		Device.until("the message marked failed", () -> error.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, row.findViewById(R.id.message_status).getVisibility());

		// the server comes back; the device's network never changed
		backend.start();
		// The old socket died with the server, so the partner connects again with a fresh session.
		phone.close();
		phone = new PartnerPhone(store.openSession(partner));
		error.performClick();
		// Tapping the error asks for confirmation; the positive button resends and the row shows
		// its sending label.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("发送中", ((TextView) row.findViewById(R.id.message_status)).getText().toString());

		assertEquals("你在吗", partnerGets("Message").getString("content"));
		Frame resent = null;
		for (Frame f : backend.chatCommands.frames)
			if (f.cmd.equals("Message") && f.json.optString("message").equals("你在吗"))
				resent = f;
		// The resent frame carries the row's tag as serial, so the answer updates this same row.
		assertEquals(row.getTag(), resent.serial);
		waitForStatus(row, "送达");
		assertEquals(View.GONE, error.getVisibility());
		// The partner's reply shows the connection works in both directions after the resend.
		phone.send("Message", new JSONObject().put("content", "在呢").put("type", 1).put("opuserid", me.id));
		Device.until("the partner's answer", () -> texts(R.id.tv_show_comemsg).contains("在呢"), 10000);
	}

	@Test
	public void aReadReceiptReachesAnOlderMessageThatCameWithTheServersHistory() throws Exception {
		// eleven texts sent from this device before: the server has them, and the device stored a
		// time row, then each as delivered with the server's msgid
		Application app = RuntimeEnvironment.getApplication();
		// The ids must be stored before MessageService rows are added.
		app.getSharedPreferences("qinglv", Context.MODE_PRIVATE).edit().putInt("QLUSERID", me.id).putInt("OPUSERID", partner.id).commit();
		MessageService stored = new MessageService(app);
		TalkMessage time = new TalkMessage();
		time.setType(7);
		stored.add(time);
		// A socket client with my session puts the eleven messages on the server as mine.
		PartnerPhone mine = new PartnerPhone(store.openSession(me));
		int first = 0;
		for (int i = 1; i <= 11; i++) {
			mine.send("Message", new JSONObject().put("content", "早" + i).put("type", 1).put("opuserid", partner.id));
			TalkMessage sent = new TalkMessage();
			sent.setText("早" + i);
			sent.setMsgid(mine.next("Message", 0).json.getInt("msgid"));
			// Status 2 is the delivered state these rows start in.
			sent.setStatus(2);
			stored.add(sent);
			if (i == 1)
				first = sent.getMsgid();
		}
		mine.close();
		openIndex();
		chat = chatFragment();
		view = chat.getView();
		// the ten newest are shown from the device, the first comes with the server's history
		Device.until("the history request", () -> !ShadowLog.getLogsForTag("getMessageList").isEmpty(), 10000);
		Thread.sleep(500);
		if (framesFromApp("GetMsgList") == 0)
			pullDown();
		Device.until("the first one", () -> texts(R.id.tv_show_tomsg).contains("早1"), 10000);
		View oldest = rows().get(0);
		assertEquals("早1", ((TextView) oldest.findViewById(R.id.tv_show_tomsg)).getText().toString());
		assertEquals("送达", ((TextView) oldest.findViewById(R.id.message_status)).getText().toString());

		phone.send("UpdMsgStat", new JSONObject().put("msgid", first).put("status", 3));
		// The read status for the oldest msgid reaches the row that came from the server's
		// history.
		waitForStatus(oldest, "已读");
	}

	/** The rules the jobs rest on. */

	@Test
	public void emojiPagesOfferEveryCodeOfEmotionInOrder() throws Exception {
		Emotion emotion = new Emotion();
		String[][] names = { Expressions.expressionImageNames, Expressions.expressionImageNames1,
				Expressions.expressionImageNames2, Expressions.expressionImageNames3 };
		int[][] images = { Expressions.expressionImages, Expressions.expressionImages1, Expressions.expressionImages2,
				Expressions.expressionImages3 };
		int k = 0;
		for (int p = 0; p < 4; p++) {
			assertEquals(names[p].length, images[p].length);
			for (int i = 0; i < names[p].length; i++, k++) {
				assertEquals(Expressions.expressionNamesAll[k], names[p][i]);
				assertEquals(Expressions.expressionImagesAll[k], images[p][i]);
				assertEquals(images[p][i], emotion.getImgId(names[p][i]));
				// Each picture's resource entry name follows its place in the all-pages order: the
				// first is e100, the k-th e(100+k).
				assertEquals("e" + (100 + k), RuntimeEnvironment.getApplication().getResources().getResourceEntryName(images[p][i]));
			}
		}
		// The four pages together hold every code Emotion knows, each once.
		assertEquals(emotion.drawableIds.size(), k);

		// the last page offers the last code
		openChat(true);
		click(R.id.chat_emoji);
		((ViewPager) view.findViewById(R.id.viewpager)).setCurrentItem(3);
		Device.idle(200);
		GridView last = (GridView) emojiPages().get(3).findViewById(R.id.emoji_grid);
		// The last page holds 18 codes; item 17 is the last of all.
		assertEquals(18, last.getAdapter().getCount());
		last.performItemClick(null, 17, 17);
		assertEquals("[/OK]", input().getText().toString());
	}

	@Test
	public void onFailIgnoresPacketsItDoesNotTrackAndAConnectionErrorFailsEverySendingMessage() throws Exception {
		openChat(true);
		List<Frame> unanswered = new ArrayList<Frame>();
		// Message frames from the app get no answer, so the sent row stays in its sending state.
		backend.chat.register("Message", (c, f) -> unanswered.add(f));
		input().setText("还在吗");
		click(R.id.chat_send);
		View error = lastRow().findViewById(R.id.message_error);
		Device.until("the message at the server", () -> unanswered.size() == 1, 10000);

		ProcessHolder record = new ProcessHolder();
		record.setCmd("AddLoveRec");
		record.setSerial(999);
		// A failure for a command the tab does not track, with an unknown serial, leaves the row
		// untouched.
		MessageMoudle.mOnSendFailedCallBack.onSendFailed(record);
		Device.idle(300);
		assertEquals(View.GONE, error.getVisibility());

		ProcessHolder down = new ProcessHolder();
		down.setConnectError(true);
		// A connection error names no message, yet every row still sending must turn failed.
		MessageMoudle.mOnSendFailedCallBack.onSendFailed(down);
		Device.until("the sending message failed", () -> error.getVisibility() == View.VISIBLE, 10000);
	}

	/** Opens the app and its chat tab, and lets the tab's first history request be answered. */
	private void openChat(boolean emptyHistory) throws Exception {
		openIndex();
		index.findViewById(R.id.btn_chat).performClick();
		// 600 ms lets the tab's fragment attach and build its views before they are read.
		Device.idle(600);
		chat = chatFragment();
		view = chat.getView();
		firstHistory(emptyHistory);
	}

	/**
	 * The tab asks for the history 3 s after it opens, and the app drops the request when its
	 * service is not bound yet; when it went out, waits for the answer to be shown.
	 */
	private void firstHistory(boolean empty) throws Exception {
		// The tab logs under "getMessageList" when it asks; the 500 ms sleep lets the frame reach
		// the server.
		Device.until("the first history request", () -> !ShadowLog.getLogsForTag("getMessageList").isEmpty(), 10000);
		Thread.sleep(500);
		// No frame from the app means the request was dropped, and there is no answer to wait for.
		if (framesFromApp("GetMsgList") == 0)
			return;
		if (empty)
			waitForToast(NO_MORE);
		else
			Device.until("the first history shown", () -> !texts(R.id.tv_show_comemsg).isEmpty(), 10000);
	}

	/** Runs the device until the partner's phone has a frame, then reads the next push of cmd. */
	private JSONObject partnerGets(String cmd) throws Exception {
		Device.until(cmd + " for the partner", () -> {
			try {
				// An IOException ends the wait so that phone.next reports the broken socket.
				return phone.socket.getInputStream().available() > 0;
			} catch (IOException e) {
				return true;
			}
		}, 10000);
		// Flag 1 reads the push to the partner, not an answer to her own send.
		return phone.next(cmd, 1).json;
	}

	private ChartFragment chatFragment() {
		return (ChartFragment) index.getSupportFragmentManager().findFragmentById(R.id.chat_container);
	}

	private EditText input() {
		return (EditText) view.findViewById(R.id.chat_message_et);
	}

	private void click(int id) {
		view.findViewById(id).performClick();
		Device.idle(100);
	}

	/** Opens the extras panel (unless open) and taps its item: 0 album, 1 camera, 2 location, 3 mood. */
	private void addition(int item) {
		// A null grid means the extras panel has not been opened yet.
		if (view.findViewById(R.id.add_grid) == null)
			click(R.id.chat_more);
		((GridView) view.findViewById(R.id.add_grid)).performItemClick(null, item, item);
		Device.idle(100);
	}

	private List<View> emojiPages() {
		// The tab's private list of emoji page views.
		return ReflectionHelpers.getField(chat, "emoGrids");
	}

	/** Holds the voice button for a recording whose file the device writes and reads as millis long. */
	private void record(byte[] clip, int millis) throws Exception {
		View button = view.findViewById(R.id.chat_audio);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The file the recorder writes, filled with the clip between press and release so the
		// upload reads these bytes.
		File file = new File(Environment.getExternalStorageDirectory(), "ql/records/rec_0.amr");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(clip);
		}
		// The media player reads the file as millis long; the app judges the recording's length
		// from it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		Device.idle(100);
	}

	/** A finger pulls the message list down from its top and lets go. */
	private void pullDown() {
		ElasticScrollView scroll = (ElasticScrollView) view.findViewById(R.id.chat_scrollview);
		scroll.scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 600-pixel drag down over 100 ms from the list's top triggers the pull.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 700, 0));
		Device.idle(100);
	}

	private static void writeJpeg(File file, int width, int height) throws Exception {
		// The album file's DCIM folder may not exist yet.
		file.getParentFile().mkdirs();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(file.toPath(), jpeg.toByteArray());
	}

	private List<View> rows() {
		ViewGroup list = (ViewGroup) ((ViewGroup) view.findViewById(R.id.chat_scrollview)).getChildAt(0);
		List<View> rows = new ArrayList<View>();
		// Child 0 of the inner layout is not a message row, so rows start at 1.
		for (int i = 1; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	private View lastRow() {
		List<View> rows = rows();
		return rows.get(rows.size() - 1);
	}

	/** The texts of the rows' views of that id, top to bottom. */
	private List<String> texts(int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows()) {
			TextView tv = (TextView) row.findViewById(id);
			// Rows without a view of that id are the other side's messages, or time rows, and are
			// skipped.
			if (tv != null)
				texts.add(tv.getText().toString());
		}
		return texts;
	}

	private void waitForStatus(View row, String label) {
		TextView status = (TextView) row.findViewById(R.id.message_status);
		Device.until("the label " + label, () -> label.equals(status.getText().toString()), 10000);
	}

	private void waitForToast(String text) {
		Device.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private int framesFromApp(String cmd) {
		int n = 0;
		for (Frame f : backend.chatCommands.frames)
			if (f.cmd.equals(cmd) && me == store.bySession(f.json.optString("sessionid")))
				n++;
		return n;
	}
}
