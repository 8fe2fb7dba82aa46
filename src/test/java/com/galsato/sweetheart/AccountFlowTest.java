/*
 * Walks the start, account and pairing jobs through the real screens. Each test builds accounts in
 * the backend store, or signs one in through AccountFixture, launches or opens a screen, clicks
 * through the views and asserts the screen the app routes to. Where both sides of a pairing act,
 * they share one device, and the test swaps SESSIONID in "qinglv" to switch phones.
 */
package com.galsato.sweetheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store.Account;
import host.Device;
import host.Screens;

/** The jobs of the start, the account and the pairing, one test each, through the app's screens. */
public class AccountFlowTest extends AccountFixture {

	@Test
	public void firstLaunchShowsTheGuideThenTheLandingScreen() {
		// Clearing "qinglvstorage" removes the IsNewComer flag the fixture set, so the launch
		// shows the guide.
		SharedPreferences storage = RuntimeEnvironment.getApplication().getSharedPreferences("qinglvstorage", 0);
		storage.edit().clear().commit();
		Activity guide = launch();
		assertTrue(guide instanceof NewComerGuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.container);
		// The start button sits on the guide's page 3; the pager keeps several pages attached, so
		// only the visible button is clicked.
		pager.setCurrentItem(3, false);
		Device.idle(100);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.nci_btn);
			if (start.getVisibility() == View.VISIBLE)
				start.performClick();
		}
		assertScreen(MainActivity.class, started());
		// The guide records that it has been seen, so later launches skip it.
		assertFalse(storage.getBoolean("IsNewComer", true));
	}

	@Test
	public void usersRegisterAndEachLandsOnInvite() {
		for (String who : new String[] { "a", "b" }) {
			login(who + "@love.example", "nick " + who, "pw");
			assertScreen(InviteActivity.class, routed());
			Account a = store.byEmail(who + "@love.example");
			// The session stored on the device must resolve to the account just registered.
			assertSame(a, store.bySession(qinglv().getString("SESSIONID", null)));
			assertEquals("nick " + who, qinglv().getString("SelfNick", ""));
		}
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheFormStays() {
		store.addAccount("a@love.example", "A", "right");
		Activity form = login("a@love.example", null, "wrong");
		toast("邮箱或密码错误");
		Device.idle(300);
		// After the toast and 300 ms more, nothing has been started and the form is still open.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertFalse(form.isFinishing());
		assertNull(qinglv().getString("SESSIONID", null));
	}

	@Test
	public void anInvitationToAnUnknownAddressIsRefused() throws Exception {
		Account a = store.addAccount("a@love.example", "A", "pw");
		signIn(a);
		Activity invite = launch();
		type(invite, R.id.i_email_et, "nobody@love.example");
		click(invite, R.id.i_invite_btn);
		toast("该邮箱尚未注册");
		assertFalse(invite.isFinishing());
		// Status "0" shows the failed invitation left the account unpaired.
		assertEquals("0", store.status(a));
	}

	@Test
	public void anInvitationLeadsToWaitAccept() throws Exception {
		Account a = store.addAccount("a@love.example", "A", "pw");
		Account b = store.addAccount("b@love.example", "B", "pw");
		signIn(a);
		Activity invite = launch();
		assertTrue(invite instanceof InviteActivity);
		type(invite, R.id.i_email_et, "b@love.example");
		click(invite, R.id.i_invite_btn);
		Activity wait = Screens.open(routed());
		assertTrue(wait instanceof WaitAcceptActivity);
		// The wait screen names the invitee by nick and address.
		assertTrue(text(wait, R.id.wa_content_tv).contains("B（b@love.example）"));
		assertSame(b, a.invitee);
	}

	@Test
	public void theInvitedUserLogsInToProcinviteWithTheInvitersName() {
		Account a = store.addAccount("a@love.example", "A", "pw");
		a.invitee = store.addAccount("b@love.example", "B", "pw");
		login("b@love.example", null, "pw");
		// The invitee's login is routed to the answer screen, which shows the inviter's nick.
		Activity procinvite = Screens.open(routed());
		assertTrue(procinvite instanceof ProcinviteActivity);
		assertEquals("A", text(procinvite, R.id.pi_name));
	}

	@Test
	public void aRefusalAndTheInvitersCheckLeadBothBackToInvite() throws Exception {
		Account a = store.addAccount("a@love.example", "A", "pw");
		Account b = a.invitee = store.addAccount("b@love.example", "B", "pw");
		String aSession = signIn(a);
		Activity wait = launch();
		signIn(b);
		// B's refusal sends B back to the invite screen.
		click(launch(), R.id.pi_confuse);
		assertScreen(InviteActivity.class, routed());
		// back on A's phone
		qinglv().edit().putString("SESSIONID", aSession).commit();
		click(wait, R.id.check_accept_btn);
		assertScreen(InviteActivity.class, routed());
		assertEquals("0", store.status(b));
	}

	@Test
	public void theInviterCancels() throws Exception {
		Account a = store.addAccount("a@love.example", "A", "pw");
		Account b = a.invitee = store.addAccount("b@love.example", "B", "pw");
		signIn(a);
		click(launch(), R.id.wa_cancel_btn);
		assertScreen(InviteActivity.class, routed());
		// Cancelling resets both accounts to status "0".
		assertEquals("0", store.status(a));
		assertEquals("0", store.status(b));
	}

	@Test
	public void anAcceptanceRoutesBothToIndex() throws Exception {
		Account a = store.addAccount("a@love.example", "A", "pw");
		Account b = a.invitee = store.addAccount("b@love.example", "B", "pw");
		String aSession = signIn(a);
		Activity wait = launch();
		signIn(b);
		click(launch(), R.id.pi_accept);
		assertScreen(IndexActivity.class, routed());
		// OpId is set to the other side's id on each phone once the pairing holds.
		assertEquals(a.id, qinglv().getInt("OpId", 0));
		// back on A's phone
		qinglv().edit().putString("SESSIONID", aSession).commit();
		click(wait, R.id.check_accept_btn);
		assertScreen(IndexActivity.class, routed());
		assertEquals(b.id, qinglv().getInt("OpId", 0));
		assertSame(b, a.partner);
	}

	@Test
	public void thePasswordMailIsSentForAKnownAddressOnly() {
		store.addAccount("a@love.example", "A", "pw");
		Activity form = form(false);
		type(form, R.id.l_email_et, "a@love.example");
		click(form, R.id.l_forgetpass);
		Activity forget = next();
		// The forgotten-password screen is prefilled with the address typed into the login form.
		assertEquals("a@love.example", text(forget, R.id.f_email_et));
		click(forget, R.id.f_findpass_btn);
		toast("邮件已发送，请自行登陆邮箱重置密码");
		type(forget, R.id.f_email_et, "nobody@love.example");
		click(forget, R.id.f_findpass_btn);
		toast("该邮箱尚未注册");
	}

	@Test
	public void aLaterLaunchRoutesByTheStoredStatus() throws Exception {
		Account a = store.addAccount("a@love.example", "A", "pw");
		Account b = a.invitee = store.addAccount("b@love.example", "B", "pw");
		Account c = store.addAccount("c@love.example", "C", "pw");
		Account d = store.addAccount("d@love.example", "D", "pw");
		store.pair(d, store.addAccount("e@love.example", "E", "pw"));
		// Each row is the signed-in account and the screen a launch must route it to, by its
		// stored status: unpaired, paired, inviting, invited.
		Object[][] routes = { { c, InviteActivity.class }, { d, IndexActivity.class }, { a, WaitAcceptActivity.class },
				{ b, ProcinviteActivity.class } };
		Intent intent = null;
		for (Object[] route : routes) {
			signIn((Account) route[0]);
			Screens.launch();
			intent = started();
			assertScreen((Class<?>) route[1], intent);
			assertEquals(((Account) route[0]).id, qinglv().getInt("SelfId", 0));
		}
		// The last launch, for the invitee, hands the inviter's nick on to the answer screen.
		assertEquals("A", intent.getStringExtra("invite_nick"));
	}
}
