/*
 * Drives the gesture lock through the settings tab, using helpers from SettingFixture. The lock is
 * turned on with a pattern drawn twice, and the app asks for it again on return from the
 * background. Five wrong tries lead to login and a reset prompt. The pattern can be changed after
 * proving the old one or forgotten, and it is kept per user id. locked() stores md5("0125") under
 * the user's key with IsPwdOn true before opening the settings tab, so those tests start on
 * PwdActivity. Patterns are stored as the md5 of the drawn cells joined as digits, so 2-4-6 is
 * stored as md5("246").
 */
package com.galsato.sweetheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import host.Screens;

/** The gesture lock's jobs, one test each, from IndexActivity's settings tab; then the rules they rest on. */
public class GestureLockTest extends SettingFixture {

	@Test
	public void theLockTurnedOnAsksOnReturnRefusesAWrongPatternAndOpensWithTheRightOne() throws Exception {
		openSettings();
		click(index, R.id.setting_secret);
		Activity settings = next(index);
		click(settings, R.id.notify_ring_toggle);
		Activity set = next(settings);
		assertEquals(SetPwdActivity.class, set.getClass());
		// Drawing the same pattern a second time confirms it, and the setup screen finishes after
		// the second drawing.
		draw(set, 0, 1, 2, 5);
		draw(set, 0, 1, 2, 5);
		assertTrue(set.isFinishing());

		// Counts the registered receivers of class ScreenBroadcastReceiver before leaving, so the
		// check after the return catches a second registration made by the repeated resume.
		long receivers = screenOffReceivers();
		Activity lock = leaveAndReturn();
		assertEquals("no second screen-off receiver as it resumes again", receivers, screenOffReceivers());
		// A three-cell drawing is wrong, and the error count starts at five tries, so one miss
		// leaves 4.
		draw(lock, 0, 1, 2);
		assertEquals("密码错误，您还有4次机会", text(lock, R.id.pwd_error));
		assertFalse(lock.isFinishing());
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertTrue(storage().getBoolean("IsInner", false));
	}

	@Test
	public void fiveWrongPatternsLeadToLoginAfterWhichTheAppAsksForANewPattern() throws Exception {
		Activity lock = locked();
		// Taken before the draws and handed to returnTo together with the lock screen once the
		// lock has given up.
		Intent request = started;
		// Four misses bring the remaining tries from five down to one.
		for (int i = 0; i < 4; i++)
			draw(lock, 3, 4, 5);
		assertEquals("密码错误，您还有1次机会", text(lock, R.id.pwd_error));
		draw(lock, 3, 4, 5);
		// The fifth miss ends the lock, and routing its result back to index makes index start
		// LoginActivity and finish itself.
		returnTo(index, request, lock);
		Intent login = Screens.nextIntent(index, 5000);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(index.isFinishing());

		Activity form = Screens.open(login);
		type(form, R.id.l_email_et, "ming@example.com");
		type(form, R.id.l_password_et, "pw");
		click(form, R.id.l_login_btn);
		// After login, a new IndexActivity opens from the routed intent; it starts no lock screen
		// because the pattern was cleared, and it shows the reset dialog, whose positive button
		// leads to SetPwdActivity.
		IndexActivity again = openIndex(Screens.nextIntent(Screens.next(form, 5000), 5000));
		assertNull("the forgotten pattern is not asked for", shadowOf(again).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("手势密码已经重置，请前往重新设置", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(SetPwdActivity.class, next(again).getClass());
	}

	@Test
	public void changingThePatternNeedsTheOldOne() throws Exception {
		// Unlocks first so that the settings can be reached; the toggle then reads as checked
		// because IsPwdOn is set.
		draw(locked(), 0, 1, 2, 5);
		click(index, R.id.setting_secret);
		Activity settings = next(index);
		assertTrue(((ToggleButton) settings.findViewById(R.id.notify_ring_toggle)).isChecked());
		click(settings, R.id.setting_secret);
		Activity old = next(settings);
		assertEquals(OldPwdActivity.class, old.getClass());
		// A wrong old pattern starts nothing, and only the stored one moves on to SetPwdActivity.
		draw(old, 6, 7, 8);
		assertNull(shadowOf(old).getNextStartedActivity());
		draw(old, 0, 1, 2, 5);
		// Each message logged under the PWD tag is checked for the drawn digits.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PWD"))
			assertFalse("the pattern is not logged: " + item.msg, item.msg.contains("0125"));
		Activity set = next(old);
		assertEquals(SetPwdActivity.class, set.getClass());
		draw(set, 2, 4, 6);
		draw(set, 2, 4, 6);
		// The new pattern replaces the old one under the same per-user key, stored as its md5.
		assertEquals(md5("246"), storage().getString("pwd_password" + me.id, ""));
	}

	@Test
	public void movingToAnotherScreenOfTheAppDoesNotAskAgain() throws Exception {
		draw(locked(), 0, 1, 2, 5);
		click(index, R.id.setting_secret);
		// The pause before the next screen opens and the stop after it follow the order of moving
		// between the app's own screens; no lock screen may follow, and IsInner stays true.
		controller.pause();
		Activity settings = next(index);
		controller.stop();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertTrue(storage().getBoolean("IsInner", false));
	}

	@Test
	public void forgotLeadsToLoginWithThePatternRemoved() throws Exception {
		Activity lock = locked();
		Intent request = started;
		click(lock, R.id.pwd_forget);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnTo(index, request, lock);
		assertEquals(LoginActivity.class.getName(), Screens.nextIntent(index, 5000).getComponent().getClassName());
		// Forgetting removes both the pattern and its on flag for this user and sets
		// IsResetPassword in the qinglv preferences, which triggers the reset dialog after the
		// next login.
		assertFalse(storage().contains("pwd_password" + me.id));
		assertFalse(storage().contains("IsPwdOn" + me.id));
		assertTrue(qinglv().getBoolean("IsResetPassword", false));
	}

	@Test
	public void twoDifferentDrawingsAreRefusedAndThePatternIsKeptPerUser() {
		// SelfId is set before SetPwdActivity opens, and the pattern is then found under this
		// user's key.
		qinglv().edit().putInt("SelfId", me.id).commit();
		Activity set = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class));
		draw(set, 0, 1, 2);
		// A second drawing that differs shows the mismatch hint and stores nothing; a matching
		// pair then stores md5("015").
		draw(set, 0, 1, 5);
		assertEquals("两次绘制不一致，请重新绘制", text(set, R.id.multi_tv_token_time_hint));
		assertFalse(storage().contains("pwd_password" + me.id));
		draw(set, 0, 1, 5);
		draw(set, 0, 1, 5);
		assertEquals(md5("015"), storage().getString("pwd_password" + me.id, ""));

		// With IsInner false, AppSettingActivity asks for the pattern by SelfId: the partner's id
		// starts nothing, while me.id starts PwdActivity.
		storage().edit().putBoolean("IsInner", false).commit();
		qinglv().edit().putInt("SelfId", partner.id).commit();
		assertNull("another user of the device is not asked for it", shadowOf(appSettings()).getNextStartedActivity());
		qinglv().edit().putInt("SelfId", me.id).commit();
		assertEquals(PwdActivity.class.getName(), shadowOf(appSettings()).getNextStartedActivity().getComponent().getClassName());
	}

	private static long screenOffReceivers() {
		// Filters Robolectric's list of registered receivers by simple class name.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver.getClass().getSimpleName().equals("ScreenBroadcastReceiver")).count();
	}

	private static Activity appSettings() {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), AppSettingActivity.class));
	}

	/** My lock is on with the pattern 0-1-2-5; the app opens on the settings tab and asks for it. */
	private Activity locked() throws Exception {
		// commit writes synchronously, so the values are in storage before openSettings reads
		// them.
		storage().edit().putString("pwd_password" + me.id, md5("0125")).putBoolean("IsPwdOn" + me.id, true).commit();
		openSettings();
		Activity lock = next(index);
		assertEquals(PwdActivity.class, lock.getClass());
		return lock;
	}

	/** The app goes to the background and comes back: the screen that IndexActivity then starts. */
	private Activity leaveAndReturn() {
		// Pause and stop, then restart and resume, is the lifecycle of leaving and coming back,
		// and it is on this resume that IndexActivity starts the lock.
		controller.pause().stop();
		controller.restart().resume();
		Activity lock = next(index);
		assertEquals(PwdActivity.class, lock.getClass());
		return lock;
	}
}
