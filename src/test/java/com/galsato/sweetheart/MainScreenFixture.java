package com.galsato.sweetheart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import backend.ChatServer;
import backend.Store;
import host.Device;
import host.DeviceRunner;
import host.DeviceMedia;
import host.PartnerPhone;
import host.Screens;
import host.ServiceHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A paired couple on the stand-in backend: 阿明 (me) signed in on this device, 小红 (partner) on her
 * phone; openIndex() launches the app, which Welcome routes to IndexActivity, with the service the
 * device hosts.
 */
@RunWith(DeviceRunner.class)
public abstract class MainScreenFixture {
	protected Backend backend;
	protected Store store;
	protected Store.Account me, partner;
	protected ServiceHost service;
	protected ActivityController<IndexActivity> controller;
	protected IndexActivity index;
	protected PartnerPhone phone;
	/** When the last IndexActivity opened (stopAll lets its one-shot requests go out first). */
	protected long opened;
	private final List<ActivityController<IndexActivity>> screens = new ArrayList<ActivityController<IndexActivity>>();

	@Before
	public void pairedCouple() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceMedia.pictures.clear();
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
		backend = new Backend();
		backend.start();
		store = backend.store;
		me = store.addAccount("ming@example.com", "阿明", "pw");
		partner = store.addAccount("hong@example.com", "小红", "pw");
		me.location = "北京|北京";
		partner.location = "浙江|杭州";
		store.pair(me, partner);
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("qinglvstorage", 0).edit().putBoolean("IsNewComer", false).commit();
		app.getSharedPreferences("qinglv", 0).edit().putString("SESSIONID", store.openSession(me))
				.putString("base_info", new JSONObject().put("ret", 0).put("body", store.body(me)).toString()).commit();
	}

	/**
	 * Ends the run as a device would end the app: the tabs' one-shot requests (3 s after they open)
	 * go out first, against this run's stand-in, then the screen and the service stop, then the
	 * stand-in; nothing of this run is left to send into the next one's (static) send queue.
	 */
	@After
	public void stopAll() throws Exception {
		if (!screens.isEmpty())
			Device.idle(Math.max(0, opened + 3500 - System.currentTimeMillis()));
		for (ActivityController<IndexActivity> c : screens)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		if (phone != null)
			phone.close();
		if (service != null)
			service.stop();
		backend.stop();
		assertEquals("acts sent over plain HTTP", Collections.emptyList(), backend.plainActs);
	}

	/** Launches the app as the launcher does and opens the IndexActivity that Welcome routes to. */
	protected IndexActivity openIndex() throws Exception {
		service = ServiceHost.start();
		Intent routed = Screens.nextIntent(Screens.launch(), 5000);
		index = openIndex(routed);
		controller = screens.get(0);
		Device.until("the app's connection bound to me", () -> connection(me) != null, 8000);
		phone = new PartnerPhone(store.openSession(partner));
		return index;
	}

	/** Opens the IndexActivity that the intent starts (another one too, e.g. after a new login). */
	protected IndexActivity openIndex(Intent intent) {
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class, intent).setup();
		screens.add(c);
		opened = System.currentTimeMillis();
		return c.get();
	}

	/** The chat server's connection of the account, or null. */
	protected ChatServer.Connection connection(Store.Account a) {
		for (ChatServer.Connection c : backend.chat.connections)
			if (c.account == a)
				return c;
		return null;
	}
}
