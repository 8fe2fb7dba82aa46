package com.galsato.sweetheart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import host.Device;
import host.DeviceRunner;
import host.Screens;

import java.util.Collections;

/** The stand-in backend, a device past its first launch, and the steps the account tests share. */
@RunWith(DeviceRunner.class)
public abstract class AccountFixture {
	protected Backend backend;
	protected Store store;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
		backend.start();
		store = backend.store;
		RuntimeEnvironment.getApplication().getSharedPreferences("qinglvstorage", 0).edit().putBoolean("IsNewComer", false).commit();
	}

	@After
	public void stopBackend() {
		backend.stop();
		assertEquals("acts sent over plain HTTP", Collections.emptyList(), backend.plainActs);
	}

	protected static SharedPreferences qinglv() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("qinglv", 0);
	}

	/** Stores the account's session and base_info as a login does; answers the session. */
	protected String signIn(Store.Account a) throws Exception {
		String session = store.openSession(a);
		qinglv().edit().putString("SESSIONID", session)
				.putString("base_info", new JSONObject().put("ret", 0).put("body", store.body(a)).toString()).commit();
		return session;
	}

	/** The intent of the next activity the app starts (the device runs until it does). */
	protected static Intent started() {
		Intent[] next = new Intent[1];
		Device.until("a started activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
		return next[0];
	}

	protected static Activity next() {
		return Screens.open(started());
	}

	/** The screen handed on to Welcome: opens Welcome and answers where it routes. */
	protected static Intent routed() {
		Intent welcome = started();
		assertScreen(Welcome.class, welcome);
		Screens.open(welcome);
		return started();
	}

	/** Launches the app as the launcher does; the screen Welcome routes to. */
	protected static Activity launch() {
		Screens.launch();
		return next();
	}

	protected static void assertScreen(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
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

	/** Runs the device until a toast with the text shows. */
	protected static void toast(String text) {
		Device.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** The login form, or the register form, as the landing screen opens it. */
	protected static Activity form(boolean register) {
		Activity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		click(main, register ? R.id.m_register_btn : R.id.m_login_btn);
		return next();
	}

	/** Logs in (registers with a nickname) through the form; answers the form. */
	protected static Activity login(String email, String nick, String password) {
		Activity form = form(nick != null);
		type(form, R.id.l_email_et, email);
		if (nick != null)
			type(form, R.id.l_nickname_et, nick);
		type(form, R.id.l_password_et, password);
		click(form, R.id.l_login_btn);
		return form;
	}
}
