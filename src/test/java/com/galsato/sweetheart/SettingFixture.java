package com.galsato.sweetheart;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.galsato.tools.locuspass.LocusPassWordView;
import com.galsato.tools.locuspass.LocusPassWordViewTest;
import com.galsato.tools.widget.Md5Utils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import host.Device;
import host.Screens;

/** The paired couple's IndexActivity on its settings tab, and the steps the settings tests share. */
public abstract class SettingFixture extends MainScreenFixture {
	/** The intent of the screen that next() opened last. */
	protected Intent started;

	protected void openSettings() throws Exception {
		openIndex();
		index.findViewById(R.id.btn_setting).performClick();
		Device.idle(100);
	}

	/** Opens the screen that the activity starts next. */
	protected Activity next(Activity from) {
		started = Screens.nextIntent(from, 5000);
		assertNotNull("no screen started", started);
		return Screens.open(started);
	}

	/** Waits until the child finishes and hands its result to the parent that started it with request. */
	protected static void returnTo(Activity parent, Intent request, Activity child) {
		Device.until("the screen to finish", child::isFinishing, 5000);
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	protected static SharedPreferences qinglv() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("qinglv", 0);
	}

	protected static SharedPreferences storage() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("qinglvstorage", 0);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void toast(String text) {
		Device.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Draws the pattern on the screen's LocusPassWordView. */
	protected static void draw(Activity a, int... points) {
		LocusPassWordView view = (LocusPassWordView) a.findViewById(R.id.mPassWordView);
		LocusPassWordViewTest.draw(view, points);
	}

	/** The digest a pattern is stored as. */
	protected static String md5(String pattern) {
		return new Md5Utils().toMd5(pattern, "");
	}

	/** What act=register method=checklogin answers for the session. */
	protected static JSONObject checklogin(String session) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.couple-app.example/index.php?mod=couple&act=register").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("method=checklogin&sessionid=" + URLEncoder.encode(session, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
