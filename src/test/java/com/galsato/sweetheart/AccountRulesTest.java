/*
 * Checks the refusals and stored state the account jobs depend on, using AccountFixture's form,
 * toast and routing helpers. Each test sets up the store, acts through a screen and asserts both
 * the screen and what the store or "qinglv" holds afterwards.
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
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store.Account;
import host.Device;
import host.Screens;

/** The rules the account and pairing jobs rest on: refusals, the stored state, routing. */
public class AccountRulesTest extends AccountFixture {

	@Test
	public void registeringAnAddressInUseIsRefused() {
		store.addAccount("a@love.example", "A", "pw");
		Activity form = login("a@love.example", "A2", "pw2");
		// The refusal comes as a toast; after 300 ms more no screen has been started.
		toast("该邮箱已被注册");
		Device.idle(300);
		assertNull(shadowOf(form).getNextStartedActivity());
		// The existing account keeps its nick: the refused registration changed nothing.
		assertEquals("A", store.byEmail("a@love.example").nick);
	}

	@Test
	public void aLoginKeepsTheGestureResetFlag() {
		Account a = store.addAccount("a@love.example", "A", "pw");
		store.pair(a, store.addAccount("b@love.example", "B", "pw"));
		// IndexActivity clears "qinglv", sets IsResetPassword and sends the user to the login form
		qinglv().edit().putBoolean("IsResetPassword", true).commit();
		login("a@love.example", null, "pw");
		assertScreen(IndexActivity.class, routed());
		// A login leaves the IsResetPassword flag in place rather than clearing it, and stores a
		// session for the account.
		assertTrue(qinglv().getBoolean("IsResetPassword", false));
		assertSame(a, store.bySession(qinglv().getString("SESSIONID", null)));
	}

	@Test
	public void anExpiredSessionIsToldAndTheScreenStays() throws Exception {
		Account a = store.addAccount("a@love.example", "A", "pw");
		// The stored session is closed at the server before the launch, so the invite screen's
		// check request meets an expired session.
		store.closeSession(signIn(a));
		Activity invite = launch();
		click(invite, R.id.check_accept_btn);
		toast("登陆状态过期，请重新登陆");
		assertFalse(invite.isFinishing());
	}

	@Test
	public void acceptingAnInvitationCancelledMeanwhileLeadsToInvite() throws Exception {
		Account a = store.addAccount("a@love.example", "A", "pw");
		Account b = a.invitee = store.addAccount("b@love.example", "B", "pw");
		signIn(b);
		Activity procinvite = launch();
		// The invitation is withdrawn after the answer screen has opened.
		a.invitee = null;
		click(procinvite, R.id.pi_accept);
		assertScreen(InviteActivity.class, routed());
		// Accepting then routes back to the invite screen and pairs nobody.
		assertNull(b.partner);
	}

	@Test
	public void theLoginFormWithoutMethodIsTheLoginForm() {
		// Opened with no extras, so the form it leads back to gets no method.
		Activity forget = Screens.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPassActivity.class));
		click(forget, R.id.f_back);
		Activity form = next();
		// With no method the form is the login form: the nickname field is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.l_nickname_et).getVisibility());
		assertEquals("登陆", text(form, R.id.l_title));
	}
}
