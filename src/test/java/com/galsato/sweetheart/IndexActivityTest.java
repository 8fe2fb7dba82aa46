/*
 * Exercises IndexActivity for the couple that MainScreenFixture pairs. It covers tab switching,
 * the unread badges raised by the partner's phone, the header's names, cities and weather, the
 * device location upload, the cover photo through camera and crop, an expired session and the back
 * key. Tests drive the real activity and read its views through small helpers. PartnerPhone sends
 * and reads frames as the partner, and post() calls the backend's HTTP acts directly as another
 * client would. TABS pairs each tab's radio button with a view that belongs to its fragment, which
 * assertOnlyShown uses to check that exactly one of the four is on screen.
 */
package com.galsato.sweetheart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsato.thirdParty.actionsheet.ActionSheet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.ChatServer;
import host.Device;
import host.Screens;
import host.ServiceHost;

/**
 * IndexActivity's own jobs, one test each, for the paired couple of the fixture (阿明 in 北京 on
 * this device, 小红 in 杭州, a city the stand-in has no weather for), then the rules they rest on.
 */
public class IndexActivityTest extends MainScreenFixture {

	/** Each tab's button and a view of the fragment it shows. */
	private static final int[][] TABS = { { R.id.btn_loverec, R.id.layout_listview },
			{ R.id.btn_chat, R.id.chat_scrollview }, { R.id.btn_comm, R.id.commem_day_lv },
			{ R.id.btn_setting, R.id.setting_nick } };

	@Test
	public void opensOnTheLoveRecordTabAndEachTabShowsItsFragment() throws Exception {
		openIndex();
		assertTrue(radio(R.id.btn_loverec).isChecked());
		assertOnlyShown(R.id.layout_listview);

		// Visits tabs 1, 2 and 3 and then goes back to 0, so that returning to the first tab is
		// checked too.
		for (int[] tab : new int[][] { TABS[1], TABS[2], TABS[3], TABS[0] }) {
			radio(tab[0]).performClick();
			Device.idle(100);
			assertOnlyShown(tab[1]);
		}
	}

	@Test
	public void partnersMessageAndLoveRecordRaiseTheBadgesOfHiddenTabsUntilOpened() throws Exception {
		openIndex();
		// The settings tab is chosen so that both the chat and the love record tabs are hidden
		// when the partner's frames arrive.
		radio(R.id.btn_setting).performClick();

		// The message is addressed to me.id; reading the Message frame back from the phone gives
		// the msgid the server assigned.
		phone.send("Message", new JSONObject().put("content", "想你了").put("type", 1).put("opuserid", me.id));
		int msgid = phone.next("Message", 0).json.getInt("msgid");
		phone.send("AddLoveRec", new JSONObject().put("type", 1).put("content", "第一次看海").put("picnum", 0));
		Device.until("both badges", () -> "1".equals(badge(R.id.chat_num)) && "1".equals(badge(R.id.memorize_num)), 5000);

		radio(R.id.btn_chat).performClick();
		Device.idle(100);
		// Opening chat clears only its own badge, and the love record badge stays until its tab is
		// opened.
		assertEquals(null, badge(R.id.chat_num));
		assertEquals("1", badge(R.id.memorize_num));
		// the message is read now: its receipt reaches the partner
		assertEquals(msgid, phone.next("UpdMsgStat", 1).json.getInt("msgid"));

		radio(R.id.btn_loverec).performClick();
		Device.idle(100);
		assertEquals(null, badge(R.id.memorize_num));
	}

	@Test
	public void headerShowsBothNicknamesAndTheWeatherOfTheirCities() throws Exception {
		openIndex();
		// Waits on my weather and then idles longer, so the partner's lookup has finished too
		// before both halves are read.
		Device.until("my city's weather", () -> text(R.id.memorize_self_weather_text).equals("晴"), 10000);
		Device.idle(500);

		assertEquals("阿明", text(R.id.memorize_self_name));
		assertEquals("北京", text(R.id.memorize_self_loc));
		assertEquals("26℃", text(R.id.memorize_self_weather_temp));
		assertEquals(R.drawable.sunny, icon(R.id.memorize_self_weather_icon));
		assertEquals("小红", text(R.id.memorize_op_name));
		assertEquals("杭州", text(R.id.memorize_op_loc));
		// The backend has no weather for the partner's city, so her texts stay empty and the icon
		// falls back to weather_default.
		assertEquals("", text(R.id.memorize_op_weather_text));
		assertEquals("", text(R.id.memorize_op_weather_temp));
		assertEquals(R.drawable.weather_default, icon(R.id.memorize_op_weather_icon));
	}

	@Test
	public void partnersNewCityReachesTheHeaderThroughAdminNotify() throws Exception {
		openIndex();
		// Posts updateBInfo with the partner's session, as her phone would; the backend notifies
		// this device, and only the partner half of the header changes.
		post("updateBInfo", "sessionid", store.openSession(partner), "method", "location", "city", "广州市",
				"address", "广东省广州市天河区体育西路");

		Device.until("the partner's new city", () -> text(R.id.memorize_op_loc).equals("广州市"), 5000);
		Device.until("its weather", () -> text(R.id.memorize_op_weather_text).equals("雷阵雨"), 5000);
		assertEquals("31℃", text(R.id.memorize_op_weather_temp));
		assertEquals(R.drawable.leizhenyu, icon(R.id.memorize_op_weather_icon));
		assertEquals("北京", text(R.id.memorize_self_loc));
	}

	@Test
	public void deviceLocationIsSentOnceAsProvinceAndCityAndTheNextLaunchShowsItsWeather() throws Exception {
		// central Guangzhou, away from every known place
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix is set before openIndex, so it is in place when IndexActivity
		// looks it up.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		openIndex();

		// 5 s after it opened, IndexActivity sends where the device is; the partner is told once
		Device.until("my location", () -> me.location.equals("广东省|广州市"), 10000);
		// The partner gets one AdminNotify; 1.5 s later nothing more waits on her socket, so the
		// location went out once.
		phone.next("AdminNotify", 1);
		Device.idle(1500);
		assertEquals(0, phone.socket.getInputStream().available());

		// The first screen is destroyed and the app launched again; Welcome routes to a new
		// IndexActivity, whose header fetches the weather for the city sent before.
		controller.pause().stop().destroy();
		index = openIndex(Screens.nextIntent(Screens.launch(), 5000));
		Device.until("my city's weather", () -> text(R.id.memorize_self_weather_text).equals("雷阵雨"), 10000);
		// its checklogin brought my city, which the launch after that shows at once
		index = openIndex(Screens.nextIntent(Screens.launch(), 5000));
		assertEquals("广州市", text(R.id.memorize_self_loc));
	}

	@Test
	public void coverFromTheCameraIsCroppedUploadedAndShownAndCheckloginGivesItBack() throws Exception {
		openIndex();
		// the cover's action sheet, its "拍照" (the sheet itself comes with the love-records tab)
		ActionSheet.ActionSheetListener sheet = ReflectionHelpers.getField(ReflectionHelpers.getField(index, "memorizeFragment"),
				"changePicListener");
		sheet.onOtherButtonClick(null, 0);
		IntentForResult camera = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(699, camera.requestCode);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 1200x900 JPEG to the camera's EXTRA_OUTPUT path before delivering RESULT_OK, as
		// a camera would.
		picture(photo, 1200, 900);
		shadowOf(index).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// A RESULT_OK from the camera makes index start a crop of the same URI, and the crop's
		// reply carries the cropped URI as its data.
		IntentForResult crop = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(690, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		assertEquals(800, crop.intent.getIntExtra("outputX", 0));
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] bytes = picture(cropped, 800, 800);
		shadowOf(index).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));

		ImageView cover = (ImageView) index.findViewById(R.id.layout_header_image);
		// Waits until the header holds a bitmap 800 wide, the size of the crop that was written.
		Device.until("the cover shown", () -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 800, 8000);
		// After the upload the partner gets one AdminNotify, and both accounts hold the same URL.
		// The store keeps the exact bytes under the URL's last path segment, and QlCover caches
		// the URL. A checklogin made with the saved session returns it as ql_cover.
		phone.next("AdminNotify", 1);
		String url = me.cover;
		assertEquals(url, partner.cover);
		assertArrayEquals(bytes, store.file(url.substring(url.lastIndexOf('/') + 1)));
		assertEquals(url, index.getSharedPreferences("qinglv", 0).getString("QlCover", ""));
		assertEquals(url, post("register", "sessionid", index.getSharedPreferences("qinglv", 0).getString("SESSIONID", ""),
				"method", "checklogin").getJSONObject("body").getString("ql_cover"));
	}

	@Test
	public void expiredSessionLeadsToMainActivity() throws Exception {
		// Closes the session that the fixture saved in preferences; the service is started here
		// because this test does not call openIndex().
		store.closeSession(RuntimeEnvironment.getApplication().getSharedPreferences("qinglv", 0).getString("SESSIONID", ""));
		service = ServiceHost.start();
		index = openIndex(Screens.nextIntent(Screens.launch(), 5000));

		// IndexActivity finds the session closed, starts MainActivity and finishes itself.
		Intent next = Screens.nextIntent(index, 5000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		openIndex();
		// The first back press shows the exit toast without moving the task; a second press within
		// two seconds moves it to the back.
		back();
		assertEquals("再按一次将退出甜蜜蜜", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(index).isTaskMovedToBack());

		back();
		assertTrue(shadowOf(index).isTaskMovedToBack());
		// The read defaults to true, so a false here means the app wrote IsInChat as false on
		// leaving.
		assertFalse(index.getSharedPreferences("qinglv", 0).getBoolean("IsInChat", true));
	}

	// The rules these jobs rest on

	@Test
	public void backFromAnotherTabGoesToTheLoveRecordsAndAFirstBackIsForgottenAfterTwoSeconds() throws Exception {
		openIndex();
		// From another tab, back returns to the love records tab and shows no exit toast.
		radio(R.id.btn_comm).performClick();
		back();
		Device.idle(100);
		assertTrue(radio(R.id.btn_loverec).isChecked());
		assertOnlyShown(R.id.layout_listview);
		assertEquals(0, ShadowToast.shownToastCount());

		back();
		// Waiting 2.1 s lets the first press expire, so the next press counts as a first one
		// again: a second toast and no move.
		Device.idle(2100);
		back();
		assertFalse(shadowOf(index).isTaskMovedToBack());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void bothInOneCityTakeOneWeather() throws Exception {
		// The partner is placed in the same city before openIndex, so both halves of the header
		// show that city's weather.
		partner.location = "北京|北京";
		openIndex();
		Device.until("the partner's weather", () -> text(R.id.memorize_op_weather_text).equals("晴"), 10000);
		assertEquals("晴", text(R.id.memorize_self_weather_text));
		assertEquals("26℃", text(R.id.memorize_op_weather_temp));
	}

	@Test
	public void aMessageArrivingOnTheChatTabIsReadAtOnceAndRaisesNoBadge() throws Exception {
		openIndex();
		radio(R.id.btn_chat).performClick();
		phone.send("Message", new JSONObject().put("content", "在吗").put("type", 1).put("opuserid", me.id));
		int msgid = phone.next("Message", 0).json.getInt("msgid");
		// shown on the chat tab, it is read at once
		Device.until("the read receipt", () -> sent("UpdMsgStat"), 5000);
		assertEquals(msgid, phone.next("UpdMsgStat", 1).json.getInt("msgid"));

		// After switching away no chat badge appears, since the message had already been read.
		radio(R.id.btn_comm).performClick();
		Device.idle(300);
		assertEquals(null, badge(R.id.chat_num));
	}

	/** Whether the app sent the chat server a frame of cmd. */
	private boolean sent(String cmd) {
		// Scans every frame the chat server got from the app and returns true on the first frame
		// whose cmd matches; with none it returns false.
		for (ChatServer.Frame f : backend.chatCommands.frames)
			if (f.cmd.equals(cmd))
				return true;
		return false;
	}

	private RadioButton radio(int id) {
		return (RadioButton) index.findViewById(id);
	}

	/** Of the four tabs' views, only this one is on screen. */
	private void assertOnlyShown(int view) {
		for (int[] tab : TABS)
			assertEquals("view " + Integer.toHexString(tab[1]), tab[1] == view, index.findViewById(tab[1]).isShown());
	}

	/** The badge's number, or null while it is hidden. */
	private String badge(int id) {
		TextView badge = (TextView) index.findViewById(id);
		// A badge that is not VISIBLE reads as null, so callers can assert null for a hidden
		// badge.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	private String text(int id) {
		return ((TextView) index.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		// Uses the resource id the shadow records for the drawable, so an icon is compared against
		// an R.drawable id.
		return shadowOf(((ImageView) index.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void back() {
		// Dispatches both the down and the up event, as a real key press delivers them.
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The camera's or the crop's JPEG, written where the app asked; its bytes. */
	private static byte[] picture(Uri where, int width, int height) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Compresses a blank bitmap of the given size to JPEG at quality 90.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		File file = new File(where.getPath());
		// Creates the parent directories, since the folder in the requested URI may not exist yet.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			jpeg.writeTo(out);
		}
		// Returns the bytes as written to disk, for a byte-exact comparison with what the store
		// received.
		return Files.readAllBytes(file.toPath());
	}

	/** A form POST to the stand-in's act, as another client of the backend makes it. */
	private static JSONObject post(String act, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// params alternate names and values, and each value is URL-encoded as UTF-8 with no '&'
		// before the first pair; for example ("method", "location", "city", "广州市") gives
		// method=location&city= followed by the encoded city.
		for (int i = 0; i < params.length; i += 2)
			form.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		HttpURLConnection http = (HttpURLConnection) new URL(
				"https://api.couple-app.example/index.php?mod=couple&act=" + act).openConnection();
		// setDoOutput turns the request into a POST whose body is the form, with act carried in
		// the query string.
		http.setDoOutput(true);
		http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = http.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
