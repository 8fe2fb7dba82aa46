/*
 * Drives the index screen's settings tab through SettingFixture's helpers (openSettings, click,
 * type, next, returnTo, toast, checklogin) and checks what the screens show, what the "qinglv"
 * preferences hold and what the backend's checklogin reports afterwards. Each test walks one path
 * from the tab into its sub-screens. Each time a sub-screen is opened, the test reads started
 * right after next, so the Intent it later gives to returnTo with that child is the request that
 * opened it. The private helpers at the end give the account screen, toggle states, a
 * played-player count and a picture written to disk.
 */
package com.galsato.sweetheart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.galsato.thirdParty.albumViewer.AlbumViewerActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import host.Device;
import host.Screens;

/** The settings tab's jobs, one test each, from IndexActivity's settings tab; then the rules they rest on. */
public class SettingTabTest extends SettingFixture {

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		openSettings();
		// The tab starts with the fixture account's nick, so later tests can show a change against
		// it.
		assertEquals("阿明", text(index, R.id.setting_nick));
		// rows and screens are parallel arrays: rows[i] must open screens[i], so a new row needs
		// its screen at the same index.
		int[] rows = { R.id.setting_accout, R.id.setting_set, R.id.setting_secret, R.id.setting_notify };
		Class<?>[] screens = { AccountSettingActivity.class, AppSettingActivity.class, PwdSettingActivity.class,
				NotifySettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(index, rows[i]);
			assertEquals(screens[i], next(index).getClass());
		}
	}

	@Test
	public void nickSexAndAvatarChangedShowOnReturnAndComeBackFromChecklogin() throws Exception {
		openSettings();
		Activity account = account();

		click(account, R.id.as_nick);
		Activity edit = next(account);
		// Kept for returnTo, which hands the edit screen's result back to the account screen for
		// this request.
		Intent request = started;
		assertEquals("阿明", text(edit, R.id.sie_et));
		type(edit, R.id.sie_et, "明明");
		click(edit, R.id.sie_comfirm);
		returnTo(account, request, edit);
		assertEquals("明明", text(account, R.id.as_nick_content));

		click(account, R.id.as_sex);
		Activity sex = next(account);
		request = started;
		click(sex, R.id.ss_sex_male);
		click(sex, R.id.ss_save);
		returnTo(account, request, sex);
		assertEquals("男", text(account, R.id.as_sex_content));

		click(account, R.id.as_headshow);
		Activity headshow = next(account);
		request = started;
		click(headshow, R.id.hs_take_photo);
		// The camera Intent names its output file in EXTRA_OUTPUT. writePicture puts a 64x48 PNG
		// at that path, so the camera result has a picture to find.
		Intent camera = Screens.nextIntent(headshow, 5000);
		writePicture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// RESULT_OK with no data, since the picture already sits at the path the request named.
		shadowOf(headshow).receiveResult(camera, Activity.RESULT_OK, null);
		returnTo(account, request, headshow);
		String icon = shadowOf(headshow).getResultIntent().getStringExtra("icon");
		// The headshow screen's result carries the icon URL, which must lie under
		// Backend.FILES_URL, so it was uploaded and not just kept locally.
		assertTrue(icon, icon.startsWith(Backend.FILES_URL));
		ImageView avatar = (ImageView) account.findViewById(R.id.as_headshow_img);
		// Polled for up to 5000 ms until the account screen's avatar holds a real bitmap.
		Device.until("the new avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null, 5000);

		ImageView tabHeadshow = (ImageView) index.findViewById(R.id.setting_headshow);
		// Kept so the tab's avatar can be seen to change to a different Drawable after returning.
		Drawable before = tabHeadshow.getDrawable();
		click(account, R.id.as_back_layout);
		Intent back = Screens.nextIntent(account, 5000);
		assertEquals(IndexActivity.class.getName(), back.getComponent().getClassName());
		// The back button's Intent goes to the running index through controller.newIntent, so the
		// tab refreshes in place.
		controller.newIntent(back);
		assertEquals("明明", text(index, R.id.setting_nick));
		Device.until("the new avatar on the tab", () -> tabHeadshow.getDrawable() != before, 5000);

		// checklogin with the saved session reads the server's record: the new nick, sex 1 after
		// choosing male, and the uploaded icon.
		JSONObject body = checklogin(qinglv().getString("SESSIONID", null)).getJSONObject("body");
		assertEquals("明明", body.getString("nick"));
		assertEquals(1, body.getInt("sex"));
		assertEquals(icon, body.getString("icon"));
		phone.next("AdminNotify", 1);
	}

	@Test
	public void aNewLoginPasswordLogsOutAndOnlyItLogsInAgain() throws Exception {
		openSettings();
		Activity account = account();
		click(account, R.id.as_password);
		Activity reset = next(account);
		Intent request = started;
		type(reset, R.id.rpw_old_password, "pw");
		type(reset, R.id.rpw_new_password, "new-pw");
		type(reset, R.id.rpw_repeat_password, "new-pw");
		click(reset, R.id.rpw_save);
		returnTo(account, request, reset);
		// Saving a new password starts MainActivity, clears SESSIONID and finishes the index, the
		// same as a logout.
		Intent main = Screens.nextIntent(account, 5000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertNull(qinglv().getString("SESSIONID", null));
		assertTrue(index.isFinishing());

		Activity landing = Screens.open(main);
		click(landing, R.id.m_login_btn);
		Activity form = next(landing);
		type(form, R.id.l_email_et, "ming@example.com");
		type(form, R.id.l_password_et, "pw");
		click(form, R.id.l_login_btn);
		// The old password is now refused with a toast. Only the new one then yields a SESSIONID,
		// polled for up to 5000 ms.
		toast("邮箱或密码错误");
		type(form, R.id.l_password_et, "new-pw");
		click(form, R.id.l_login_btn);
		Device.until("signed in", () -> qinglv().getString("SESSIONID", null) != null, 5000);
	}

	@Test
	public void anEmptyNicknameIsRefused() throws Exception {
		openSettings();
		Activity account = account();
		click(account, R.id.as_nick);
		Activity edit = next(account);
		// A nick of spaces only counts as empty.
		type(edit, R.id.sie_et, "  ");
		click(edit, R.id.sie_comfirm);
		toast("昵称不能为空");
		// Gives the edit screen time to finish if it were going to, so the isFinishing check means
		// something.
		Device.idle(300);
		assertFalse(edit.isFinishing());
		assertEquals("阿明", me.nick);
	}

	@Test
	public void ringAndVibrateStayAsSetAfterReopening() throws Exception {
		openSettings();
		click(index, R.id.setting_notify);
		Activity notify = next(index);
		// Ring starts on and is toggled once. After reopening, ring reads off while vibrate is
		// still on, so each switch is stored on its own.
		assertTrue(checked(notify, R.id.notify_ring_toggle));
		click(notify, R.id.notify_ring_toggle);
		click(notify, R.id.notify_back_layout);
		assertTrue(notify.isFinishing());
		click(index, R.id.setting_notify);
		Activity again = next(index);
		assertFalse(checked(again, R.id.notify_ring_toggle));
		assertTrue(checked(again, R.id.notify_vibrate_toggle));
	}

	@Test
	public void aPartnersMessageWithTheSettingsInFrontRingsAndVibratesOnlyWhenSetTo() throws Exception {
		List<ShadowMediaPlayer> rung = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer created is recorded, so played() can count one per ring.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> rung.add(shadow));
		openSettings();
		click(index, R.id.setting_notify);
		// The index is paused so the notify screen is in front when the messages arrive.
		controller.pause();
		Activity notify = next(index);
		// Vibrate is turned off first: the first message must ring with no vibration pattern.
		// Turning it back on must give the second ring plus the pattern asserted below.
		click(notify, R.id.notify_vibrate_toggle);
		Vibrator vibrator = (Vibrator) index.getSystemService(Context.VIBRATOR_SERVICE);

		phone.send("Message", new JSONObject().put("content", "在吗").put("type", 1).put("opuserid", me.id));
		Device.until("the ringtone", () -> played(rung) == 1, 5000);
		assertNull(shadowOf(vibrator).getPattern());

		click(notify, R.id.notify_vibrate_toggle);
		phone.send("Message", new JSONObject().put("content", "睡了吗").put("type", 1).put("opuserid", me.id));
		Device.until("the ringtone again", () -> played(rung) == 2, 5000);
		assertArrayEquals(new long[] { 100, 400, 100, 400 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void logoutLeadsToMainActivityAndTheOldSessionIsRefused() throws Exception {
		openSettings();
		String session = qinglv().getString("SESSIONID", null);
		click(index, R.id.setting_logout);
		Intent main = Screens.nextIntent(index, 5000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// MainActivity is started with method "login".
		assertEquals("login", main.getStringExtra("method"));
		assertTrue(index.isFinishing());
		assertNull(qinglv().getString("SESSIONID", null));
		// The session held before logout, tried again, answers ret 510.
		assertEquals(510, checklogin(session).getInt("ret"));
	}

	@Test
	public void aWrongOldPasswordOrADifferentRepeatIsRefused() throws Exception {
		openSettings();
		Activity account = account();
		click(account, R.id.as_password);
		Activity reset = next(account);
		type(reset, R.id.rpw_old_password, "pw");
		type(reset, R.id.rpw_new_password, "new-pw");
		// The repeat differs from the new password by one letter. So the mismatch toast is checked
		// first, then a wrong old password with a matching repeat. Both leave the screen open and
		// the stored password unchanged.
		type(reset, R.id.rpw_repeat_password, "new-pv");
		click(reset, R.id.rpw_save);
		toast("两次输入的新密码不一致");
		type(reset, R.id.rpw_old_password, "wrong");
		type(reset, R.id.rpw_repeat_password, "new-pw");
		click(reset, R.id.rpw_save);
		toast("原密码错误");
		assertFalse(reset.isFinishing());
		assertEquals("pw", me.password);
	}

	@Test
	public void anAlbumPictureBecomesTheAvatar() throws Exception {
		openSettings();
		Activity account = account();
		click(account, R.id.as_headshow);
		Activity headshow = next(account);
		click(headshow, R.id.hs_select_pic);
		Intent album = Screens.nextIntent(headshow, 5000);
		// Choosing a picture from the album opens AlbumViewerActivity, whose result carries the
		// path under "paths".
		assertEquals(AlbumViewerActivity.class.getName(), album.getComponent().getClassName());
		File picked = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked.png");
		writePicture(picked.getPath());
		// what the album picker gives back: the picked file's path
		shadowOf(headshow).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("paths", picked.getPath()));
		// The headshow screen finishes once the upload is done. Its icon must then match both the
		// server's record and the SelfIcon preference.
		Device.until("the avatar uploaded", headshow::isFinishing, 5000);
		String icon = shadowOf(headshow).getResultIntent().getStringExtra("icon");
		assertEquals(icon, me.icon);
		assertEquals(icon, qinglv().getString("SelfIcon", ""));
	}

	@Test
	public void anAvatarOnlyOnTheServerIsFetchedWhileTheAccountScreenIsUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 takes any free port; the socket listens on loopback only.
		try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				while (!slow.isClosed()) {
					try {
						// Each connection gets its own thread, so the 1500 ms sleep never holds up
						// accept. Exceptions are dropped, because closing the server ends the
						// accept loop this way.
						Socket s = slow.accept();
						new Thread(() -> {
							try (Socket c = s) {
								Thread.sleep(1500);
								// A bare HTTP/1.0 reply with the PNG's length and bytes: a 40x20
								// picture that arrives only after 1500 ms.
								c.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.size() + "\r\n\r\n").getBytes());
								c.getOutputStream().write(png.toByteArray());
							} catch (Exception e) {
							}
						}).start();
					} catch (Exception e) {
					}
				}
			}).start();
			String url = "http://127.0.0.1:" + slow.getLocalPort() + "/me.png";
			// The server's account icon points at the slow server, so checklogin hands this URL to
			// the app.
			me.icon = url;
			openSettings();
			Device.until("checklogin's avatar", () -> url.equals(qinglv().getString("SelfIcon", "")), 5000);
			Activity account = account();
			ImageView avatar = (ImageView) account.findViewById(R.id.as_headshow_img);
			// Checked right after the screen opens, before the 1500 ms download can finish. The
			// 2:1 picture must then appear within 5000 ms.
			assertFalse("the screen is up before the download", isMine(avatar));
			Device.until("the avatar", () -> isMine(avatar), 5000);
		}
	}

	/** The avatar shows the 2:1 picture that the slow server gives (the placeholder is square). */
	private static boolean isMine(ImageView avatar) {
		if (!(avatar.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// The downloaded picture is 40x20, so width equals twice height. Neither the 64x48 written
		// pictures nor the square placeholder pass.
		return shown.getWidth() == 2 * shown.getHeight();
	}

	/** How many of the players have started playing. */
	private static long played(List<ShadowMediaPlayer> players) {
		// A short ringtone may already have finished, so PLAYBACK_COMPLETED counts as well as
		// STARTED.
		return players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED
				|| p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED).count();
	}

	private Activity account() {
		// Opens the account row from the tab and returns the screen it started.
		click(index, R.id.setting_accout);
		return next(index);
	}

	private static boolean checked(Activity a, int id) {
		// The view with this id must be a CompoundButton, or the cast fails.
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/** A camera or the album leaves a picture there. */
	private static void writePicture(String path) throws Exception {
		// Makes the folder first so the camera's or album's path can be written.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
