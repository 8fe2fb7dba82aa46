/*
 * Tests the love records timeline on IndexActivity's first tab. It covers paging server records
 * and publishing text, photo, place, check-in and date records. It also covers deletion from
 * either side, resending a failed record, full-screen photos and the photo limit, then edge cases
 * of the list, its threads and the editor. Screens are driven by hand. next() takes the intent the
 * shadow recorded and either delivers it through newIntent to an open singleTask screen or builds
 * a new activity from it. Results of startActivityForResult are fed back with receiveResult. The
 * partner's side goes through PartnerPhone frames, and uploaded files are read back from the
 * backend's store.
 */
package com.galsato.sweetheart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.galsato.thirdParty.albumViewer.AlbumViewerActivity;
import com.galsato.thirdParty.albumViewer.ShowImageActivity;
import com.galsato.thirdParty.imageDetail.ImageDetailActivity;
import com.galsato.thirdParty.myGallery.MyGallery;
import com.galsato.tools.AppConfig;
import com.galsato.tools.MemorizeHolder;
import com.galsato.tools.ParalaxAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.ChatServer;
import host.Device;
import host.DeviceMedia;
import host.PartnerPhone;

/**
 * The love records tab's jobs, one test each, through IndexActivity's first tab and the
 * screens it opens, then the rules they rest on. The device's parts: the camera writes its photo
 * where the app asked, MediaStore lists the pictures of host.DeviceMedia, the location comes from
 * the platform's LocationManager; singleTask screens (IndexActivity, MemorizeEditActivity) take
 * their next intent through onNewIntent.
 */
public class MemorizeFragmentTest extends MainScreenFixture {

	/**
	 * Controllers of the open singleTask screens, keyed by class. timeline() adds IndexActivity
	 * and next() adds each MemorizeEditActivity it creates, so later intents to either go to
	 * onNewIntent instead of a new instance.
	 */
	private final Map<Class<?>, ActivityController<? extends Activity>> singleTask = new HashMap<Class<?>, ActivityController<? extends Activity>>();

	@Test
	public void timelineShowsServerRecordsNewestFirstMoreOnScrollingAndNoMoreAtTheEnd() throws Exception {
		// The partner writes 25 records, and timeline(20) waits for a first page of 20 of them.
		herRecords(25);
		ListView list = timeline(20);
		// Newest first: position i holds 记录(25-i), so position 0 holds 记录25 and position 19 holds
		// 记录6.
		for (int i = 0; i < 20; i++)
			assertEquals("记录" + (25 - i), record(i).getContent());
		assertEquals("记录25", ((TextView) row(0).findViewById(R.id.memorize_tv)).getText().toString());

		// Jumps to the last item up to 20 times, 300 ms apart, until the no-more toast appears,
		// which bounds the wait at about 6 s.
		for (int tries = 0; tries < 20 && !ShadowToast.showedToast("没有更多爱情记录了"); tries++) {
			list.setSelection(list.getAdapter().getCount() - 1);
			Device.idle(300);
		}
		assertTrue(ShadowToast.showedToast("没有更多爱情记录了"));
		// All 25 are in, with no duplicates left by the repeated scrolls, and they are still in
		// newest-first order.
		assertEquals(25, records().getCount());
		for (int i = 0; i < 25; i++)
			assertEquals("记录" + (25 - i), record(i).getContent());
	}

	@Test
	public void aTextRecordAppearsAtTheTopAndReachesThePartner() throws Exception {
		timeline(0);
		// Menu entry 4 opens the text editor directly.
		Activity editor = publish(4);
		assertTrue(editor instanceof MemorizeEditActivity);
		send(editor, "今天一起看了日落");

		MemorizeHolder top = record(0);
		assertEquals("今天一起看了日落", top.getContent());
		assertEquals(1, top.getType());
		// The partner receives the record, and the msgid in her frame is the server id the local
		// record takes once the reply arrives.
		JSONObject pushed = phone.next("AddLoveRec", 1).json;
		assertEquals("今天一起看了日落", pushed.getString("content"));
		int id = pushed.getInt("msgid");
		Device.until("the record's server id", () -> record(0).getId() == id, 5000);
	}

	@Test
	public void aRecordWithACameraPhotoThroughAFilterAndTwoAlbumPhotosReachesThePartner() throws Exception {
		// Two pictures that DeviceMedia lists, used later from the album.
		DeviceMedia.pictures.add(dcim("park", Color.GREEN));
		DeviceMedia.pictures.add(dcim("lake", Color.BLUE));
		timeline(0);
		// Entry 0 starts the camera for a result rather than a screen, so publish returns null and
		// takePhoto answers the request.
		publish(0);
		takePhoto(index);
		Activity filter = next(index);
		assertTrue(filter instanceof ImageFilterActivity);
		MyGallery tiles = (MyGallery) filter.findViewById(R.id.galleryFilter);
		Device.until("the filter tiles", () -> tiles.getChildCount() > 0, 3000);
		// Tile 1 applies a filter; confirming hands the filtered file to a new editor.
		tiles.getItemView(1).performClick();
		Device.idle(200);
		filter.findViewById(R.id.filter_confirm).performClick();
		MemorizeEditActivity editor = (MemorizeEditActivity) next(filter);

		GridView grid = (GridView) editor.findViewById(R.id.mep_selected_gv);
		// Grid position 1 is the add cell after the one photo; tapping it shows the sheet of image
		// sources.
		click(grid, 1);
		Device.idle(200);
		assertNotNull(find(editor.getWindow().getDecorView(), "添加图片方式"));
		button(editor, "从相册中获取").performClick();
		Activity album = next(editor);
		// Ticks two pictures in folder 0; confirming returns to the same editor instance through
		// onNewIntent.
		Activity show = folder(album, 0);
		tick(show, 0);
		tick(show, 1);
		show.findViewById(R.id.photo_confirm).performClick();
		assertTrue(next(show) == editor);
		// Four cells: the filtered photo, the two album photos and the add cell.
		assertEquals(4, grid.getAdapter().getCount());

		editor.findViewById(R.id.mep_confirm).performClick();
		// the upload's end is handed to the main thread: while it is held, nothing goes on
		editor.thread.join(15000);
		// Nothing is started before the upload thread has been joined; next() then idles the main
		// looper, which handles the finished upload and goes back to index.
		assertNull(shadowOf(editor).peekNextStartedActivity());
		assertTrue(next(editor) == index);
		MemorizeHolder top = record(0);
		assertEquals(3, top.getPicnum());
		JSONObject pushed = phone.next("AddLoveRec", 1).json;
		// pic and littlepic are '|'-joined URLs, three of each in order. The first full picture is
		// exactly filter_0.jpg, and each thumbnail decodes narrower than its full picture.
		String[] pics = pushed.getString("pic").split("\\|");
		String[] little = pushed.getString("littlepic").split("\\|");
		assertEquals(3, pics.length);
		assertEquals(3, little.length);
		assertArrayEquals(Files.readAllBytes(new File(AppConfig.getImgDirectory(), "filter_0.jpg").toPath()), served(pics[0]));
		for (int i = 0; i < 3; i++) {
			Bitmap full = decode(served(pics[i])), small = decode(served(little[i]));
			assertTrue(small.getWidth() < full.getWidth());
		}
	}

	@Test
	public void aRecordWithANearbyPlaceShowsItAndOpensItOnTheMap() throws Exception {
		// The GPS fix is set before the screens open, so the places screen lists points near it.
		locate(39.9087, 116.3975);
		timeline(0);
		Activity editor = publish(4);
		((EditText) editor.findViewById(R.id.mep_content)).setText("一起吃炸酱面");
		editor.findViewById(R.id.mep_location_layout).performClick();
		Activity places = next(editor);
		ListView poi = (ListView) places.findViewById(R.id.bmapsPoi);
		Device.until("the places nearby", () -> poi.getAdapter() != null, 3000);
		Device.idle(300);
		// pick fails if the name is missing or listed twice.
		pick(poi, "老北京炸酱面馆(南池子店)");
		places.findViewById(R.id.map_comfirm).performClick();
		assertTrue(next(places) == editor);
		editor.findViewById(R.id.mep_confirm).performClick();
		next(editor);

		MemorizeHolder top = record(0);
		assertEquals("老北京炸酱面馆(南池子店)", top.getPosition());
		// poi holds the latitude and longitude of the chosen place joined by '|'.
		assertEquals("39.9112|116.403", top.getPoi());
		assertEquals("老北京炸酱面馆(南池子店)", phone.next("AddLoveRec", 1).json.getString("position"));
		View row = row(0);
		assertEquals("老北京炸酱面馆(南池子店)", ((TextView) row.findViewById(R.id.memorize_location_tv)).getText().toString());
		row.findViewById(R.id.memorize_location_layout).performClick();
		Activity map = next(index);
		assertTrue(map instanceof MapViewerActivity);
		MapView mapView = (MapView) map.findViewById(R.id.bmapsView);
		// Waits until the map view's text names a marker at the record's coordinates, separated by
		// a comma.
		Device.until("the record's place marked", () -> mapView.getText().toString().contains("标记 39.9112,116.403"), 3000);
	}

	@Test
	public void aCheckInAndADateAppearWithTheirKinds() throws Exception {
		locate(39.9087, 116.3975);
		timeline(0);
		// Entry 3 starts LocationSelectActivity for a result, so the test builds that screen from
		// the asked intent.
		publish(3);
		IntentForResult asked = asked(index);
		assertEquals(12, asked.requestCode);
		Activity places = Robolectric.buildActivity(LocationSelectActivity.class, asked.intent).setup().get();
		Device.until("the fix", () -> ((ListView) places.findViewById(R.id.bmapsPoi)).getAdapter() != null, 3000);
		places.findViewById(R.id.map_comfirm).performClick();
		assertTrue(places.isFinishing());
		// The places screen's result code and intent are handed back to index, which adds a
		// check-in of type 8 whose text is the place's address.
		shadowOf(index).receiveResult(asked.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		Device.idle(300);
		assertEquals(8, record(0).getType());
		assertEquals("北京市东城区东长安街天安门", ((TextView) row(0).findViewById(R.id.memorize_tv)).getText().toString());
		assertEquals(R.drawable.sel_location_icon, icon(row(0)));
		assertEquals(8, phone.next("AddLoveRec", 1).json.getInt("type"));

		Activity kinds = publish(2);
		assertTrue(kinds instanceof AppointmentActivity);
		GridView grid = (GridView) kinds.findViewById(R.id.appo_gv);
		// Cell 3 of the date kinds opens the editor, and the record sent is of type 5 with the
		// movie icon.
		click(grid, 3);
		Activity editor = next(kinds);
		send(editor, "看电影");
		assertEquals(5, record(0).getType());
		assertEquals(R.drawable.movie_icon, icon(row(0)));
		assertEquals(5, phone.next("AddLoveRec", 1).json.getInt("type"));
	}

	@Test
	public void aRecordDeletedGoesForBoth() throws Exception {
		timeline(0);
		// A record from the partner's phone, drawn with her ano_reg icon.
		phone.send("AddLoveRec", record("小红的记录", 1));
		int hers = phone.next("AddLoveRec", 0).json.getInt("msgid");
		Device.until("her record arriving", () -> records().getCount() == 1 && record(0).getId() == hers, 5000);
		assertEquals(R.drawable.ano_reg, icon(row(0)));

		ListView list = (ListView) index.findViewById(R.id.layout_listview);
		AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
		// Calls the long-press listener directly with list position 1, the row after the list
		// header.
		longPress.onItemLongClick(list, row(0), 1, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(hers, phone.next("DelLoveRec", 1).json.getInt("msgid"));
		Device.until("her record gone here", () -> records().getCount() == 0, 5000);

		send(publish(4), "我的记录");
		int mine = phone.next("AddLoveRec", 1).json.getInt("msgid");
		// A DelLoveRec frame from her side carrying my record's id removes it here too.
		phone.send("DelLoveRec", new JSONObject().put("method", "DelLoveRec").put("id", mine));
		phone.next("DelLoveRec", 0);
		Device.until("my record gone here", () -> records().getCount() == 0, 5000);
	}

	@Test
	public void aRecordWhoseSendFailsIsMarkedAndGoesOutWhenSentAgain() throws Exception {
		timeline(0);
		// Keeps the original handler, taken by reflection, so it can be put back after the silent
		// period.
		Map<String, ChatServer.Command> commands = ReflectionHelpers.getField(backend.chat, "commands");
		ChatServer.Command addLoveRec = commands.get("AddLoveRec");
		backend.chat.register("AddLoveRec", (c, f) -> {
		}); // the server never answers
		send(publish(4), "没发出去的记录");
		// After 31 s without an answer the record is marked failed and its marker is shown.
		Device.idle(31000);
		assertTrue(record(0).getIsFailed());
		View failed = row(0).findViewById(R.id.memorize_failed);
		assertEquals(View.VISIBLE, failed.getVisibility());

		backend.chat.register("AddLoveRec", addLoveRec);
		// Tapping the marker and confirming sends the record again, this time answered, so it
		// takes the server id and loses the mark.
		failed.performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		int id = phone.next("AddLoveRec", 1).json.getInt("msgid");
		Device.until("the record's server id", () -> record(0).getId() == id, 5000);
		assertFalse(record(0).getIsFailed());
		assertEquals(View.GONE, row(0).findViewById(R.id.memorize_failed).getVisibility());
	}

	@Test
	public void aPhotoOpensFullScreen() throws Exception {
		// Two full 200x100 pictures and two 20x10 thumbnails go into the store, and the partner's
		// record names them through pic and littlepic.
		String full1 = backend.store.putFile("a.png", png(200, 100, Color.RED));
		String full2 = backend.store.putFile("b.png", png(200, 100, Color.BLUE));
		String little1 = backend.store.putFile("a_little.png", png(20, 10, Color.RED));
		String little2 = backend.store.putFile("b_little.png", png(20, 10, Color.BLUE));
		timeline(0);
		phone.send("AddLoveRec", record("两张照片", 1).put("picnum", 2).put("pic", full1 + "|" + full2)
				.put("littlepic", little1 + "|" + little2));
		Device.until("her record arriving", () -> records().getCount() == 1, 5000);

		// Tapping the second picture opens the detail pager at index 1.
		row(0).findViewById(R.id.memorize_iv_two).performClick();
		Activity detail = next(index);
		assertTrue(detail instanceof ImageDetailActivity);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// Counts the pages whose bitmap is 200 wide, the full size rather than the 20-wide
		// thumbnail, until both have loaded.
		Device.until("the full pictures", () -> {
			int loaded = 0;
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth() == 200)
					loaded++;
			return loaded == 2;
		}, 5000);
	}

	@Test
	public void anEmptyRecordCannotBeSent() throws Exception {
		timeline(0);
		Activity editor = publish(4);
		View send = editor.findViewById(R.id.mep_confirm);
		// tap() dispatches real touches, so a send button that is not clickable ignores them; an
		// empty field and one emptied after typing must both start nothing.
		tap(send);
		EditText text = (EditText) editor.findViewById(R.id.mep_content);
		text.setText("x");
		text.setText("");
		tap(send);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertFalse(editor.isFinishing());
		assertEquals(0, records().getCount());
	}

	@Test
	public void elevenPhotosAreRefusedAndARemovedOneMakesRoom() throws Exception {
		// Eleven pictures, each a different colour, one more than the number allowed.
		for (int i = 0; i < 11; i++)
			DeviceMedia.pictures.add(dcim("p" + i, Color.rgb(20 * i, 100, 200)));
		timeline(0);
		Activity show = folder(publish(1), 0);
		for (int i = 0; i < 11; i++)
			tick(show, i);
		// Confirming eleven is refused with a toast, and the picture screen stays open.
		show.findViewById(R.id.photo_confirm).performClick();
		assertTrue(ShadowToast.showedToast("最多只能选择10张照片"));
		assertFalse(show.isFinishing());

		// Unticking picture 10 leaves ten, so the editor's grid has ten photos plus the add cell.
		tick(show, 10);
		show.findViewById(R.id.photo_confirm).performClick();
		Activity editor = next(show);
		GridView grid = (GridView) editor.findViewById(R.id.mep_selected_gv);
		assertEquals(11, grid.getAdapter().getCount());
		// Tapping the add cell at the limit shows a toast and no source sheet.
		click(grid, 10);
		Device.idle(200);
		assertTrue(ShadowToast.showedToast("选择的照片已经达到上限"));
		assertNull(find(editor.getWindow().getDecorView(), "从相册中获取"));

		// Long-pressing the first photo and confirming removes it, which moves the add cell to
		// position 9, and there it offers the album again.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(10, grid.getAdapter().getCount());
		click(grid, 9);
		Device.idle(200);
		assertNotNull(find(editor.getWindow().getDecorView(), "从相册中获取"));
	}

	@Test
	public void aCoverPickedFromTheAlbumComesBackAsOk() throws Exception {
		DeviceMedia.pictures.add(dcim("cover", Color.CYAN));
		timeline(0);
		// Tapping the cover shows a sheet, and choosing the album starts AlbumViewerActivity for a
		// result.
		index.findViewById(R.id.layout_header_image).performClick();
		Device.idle(200);
		assertNotNull(find(index.getWindow().getDecorView(), "选择更换封面方式"));
		button(index, "从相册中获取").performClick();
		IntentForResult asked = asked(index);
		assertEquals(698, asked.requestCode);
		Activity album = Robolectric.buildActivity(AlbumViewerActivity.class, asked.intent).setup().get();
		Activity show = folder(album, 0);
		tick(show, 0);
		show.findViewById(R.id.photo_confirm).performClick();
		assertEquals(10, shadowOf(show).getResultCode());
		// The album's own request is answered with the picture screen's code and intent; the album
		// then finishes with RESULT_OK and passes the picked path as 'paths'.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, 10, shadowOf(show).getResultIntent());
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals(DeviceMedia.pictures.get(0), shadowOf(album).getResultIntent().getStringExtra("paths"));
	}

	@Test
	public void aFailedPhotoUploadKeepsTheRecordInTheEditor() throws Exception {
		// uploadTalkImage answers with a nonzero ret, so the upload fails: a toast, nothing
		// started and no record added.
		backend.register("uploadTalkImage", req -> new JSONObject().put("ret", 1).put("msg", "disk full"));
		DeviceMedia.pictures.add(dcim("x", Color.MAGENTA));
		timeline(0);
		Activity show = folder(publish(1), 0);
		tick(show, 0);
		show.findViewById(R.id.photo_confirm).performClick();
		Activity editor = next(show);
		editor.findViewById(R.id.mep_confirm).performClick();
		Device.until("the failure shown", () -> ShadowToast.showedToast("图片上传失败"), 8000);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals(0, records().getCount());
	}

	// ------------------------------------------------------------------ the device and the screens

	/** Opens the app on the love records tab once my id is known and the first page is in. */
	private ListView timeline(int expected) throws Exception {
		openIndex();
		// IndexActivity is registered as singleTask here, so next() delivers intents back to it
		// through newIntent.
		singleTask.put(IndexActivity.class, controller);
		// Waits for QLUSERID to be saved, then for the first page: with no records the no-more
		// toast marks its end, and otherwise the adapter count does.
		Device.until("my user id", () -> index.getSharedPreferences("qinglv", 0).getInt("QLUSERID", 0) == me.id, 8000);
		if (expected == 0)
			Device.until("the empty first page", () -> ShadowToast.showedToast("没有更多爱情记录了"), 8000);
		else
			Device.until("the first page", () -> records().getCount() == expected, 8000);
		// Clears the toasts so each test sees only its own.
		ShadowToast.reset();
		return (ListView) index.findViewById(R.id.layout_listview);
	}

	/** The timeline's records as its adapter holds them (the list without its header and footer). */
	private ParalaxAdapter records() {
		ListView list = (ListView) index.findViewById(R.id.layout_listview);
		// The list's adapter is a HeaderViewListAdapter wrapping a ParalaxAdapter, so record
		// positions exclude the header.
		return (ParalaxAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private MemorizeHolder record(int i) {
		return (MemorizeHolder) records().getItem(i);
	}

	/** The row of record i as the list shows it. */
	private View row(int i) {
		ListView list = (ListView) index.findViewById(R.id.layout_listview);
		// Record i sits at list position i plus the number of headers, so with one header record 0
		// is at 1. The list is scrolled there if it is off screen, and the child index is counted
		// from the first visible position.
		int position = i + list.getHeaderViewsCount();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		Device.idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.memorize_type_iv)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the publish button and the menu's entry; the screen it opens, if any. */
	private Activity publish(int entry) {
		index.findViewById(R.id.memorize_publish).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.publis_list);
		click(menu, entry);
		Device.idle(100);
		// Entries 0 and 3 start screens for a result, which the caller answers, so no screen is
		// opened here.
		return entry == 0 || entry == 3 ? null : next(index);
	}

	/** Types the text and sends the record; back on the timeline. */
	private void send(Activity editor, String text) {
		((EditText) editor.findViewById(R.id.mep_content)).setText(text);
		editor.findViewById(R.id.mep_confirm).performClick();
		// Checks identity: the editor hands back to the same IndexActivity instance.
		assertTrue(next(editor) == index);
		Device.idle(200);
	}

	private Activity next(Activity from) {
		return next(from, 5000);
	}

	/**
	 * The screen that the activity starts next: a singleTask screen already open takes the intent
	 * through onNewIntent, others are created.
	 */
	@SuppressWarnings("unchecked")
	private Activity next(Activity from, long wait) {
		Intent[] started = new Intent[1];
		// Polls the shadow's queue of started intents, which takes the intent off it; the
		// one-element array lets the lambda store the intent it found.
		Device.until("a started screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, wait);
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<? extends Activity> open = singleTask.get(type);
		// A singleTask screen that is finishing is not reused, and a new one is built instead.
		if (open != null && !open.get().isFinishing()) {
			open.newIntent(started[0]);
			Device.idle(100);
			return open.get();
		}
		ActivityController<? extends Activity> created = Robolectric.buildActivity(type, started[0]).setup();
		// Only MemorizeEditActivity is registered here, since IndexActivity is registered by
		// timeline().
		if (type == MemorizeEditActivity.class)
			singleTask.put(type, created);
		Device.idle(100);
		return created.get();
	}

	/** What the activity last started for a result (taken off the started list too). */
	private static IntentForResult asked(Activity from) {
		IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		// Starting for a result also puts the intent on the plain started list; taking it off
		// there keeps a later next() from opening it.
		assertEquals(asked.intent, shadowOf(from).getNextStartedActivity());
		return asked;
	}

	/** The camera: writes a photo where the app asked and hands back RESULT_OK. */
	private void takePhoto(Activity from) throws Exception {
		IntentForResult asked = asked(from);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo to the path of the EXTRA_OUTPUT URI and reports RESULT_OK with no data,
		// leaving the app to read the file from where it asked.
		picture(new File(output.getPath()), Color.YELLOW);
		shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, null);
		Device.idle(100);
	}

	/** Opens the album's folder i (once the folders are read); the picture screen it starts. */
	private Activity folder(Activity album, int i) {
		assertTrue(album instanceof AlbumViewerActivity);
		GridView folders = (GridView) album.findViewById(R.id.main_grid);
		Device.until("the picture folders", () -> folders.getAdapter() != null, 3000);
		click(folders, i);
		// The folder tap starts ShowImageActivity for a result. peek reads that request without
		// taking it off, while the plain started entry is taken off.
		Intent show = shadowOf(album).peekNextStartedActivityForResult().intent;
		assertEquals(show, shadowOf(album).getNextStartedActivity());
		Activity screen = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		Device.idle(100);
		return screen;
	}

	/** Ticks (or unticks) picture i of the picture screen. */
	private static void tick(Activity show, int i) {
		GridView grid = (GridView) show.findViewById(R.id.child_grid);
		// Clicks the checkbox on a freshly built row from the adapter, so rows that are not laid
		// out can be ticked too.
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
	}

	/** Taps the place of that name, which the list holds once. */
	private static void pick(ListView list, String name) {
		int found = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				assertEquals("listed twice: " + name, -1, found);
				found = i;
			}
		assertTrue("no place " + name, found >= 0);
		click(list, found);
	}

	/** A tap on item i of the list or grid. */
	private static void click(AdapterView<?> list, int i) {
		// Passes a fresh view from the adapter, with i as both the position and the id.
		list.performItemClick(((android.widget.Adapter) list.getAdapter()).getView(i, null, list), i, i);
	}

	private static void answer(int which) {
		// Clicks a button on the latest dialog Robolectric recorded, then idles so its handler
		// runs.
		AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		Device.idle(200);
	}

	/** A finger's tap: pressed and released on the view (a view that is not clickable ignores it). */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events are at point (1,1), with the up 50 ms after the down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Device.idle(200);
	}

	private static Button button(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, v);
		return (Button) v;
	}

	/**
	 * Searches the view tree depth first for a TextView, buttons included, whose text equals the
	 * given one; returns the first match or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(20);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static JSONObject record(String content, int type) throws Exception {
		// Builds the full AddLoveRec frame as the partner's phone sends it, with empty picture and
		// place fields and the time in whole seconds.
		return new JSONObject().put("method", "AddLoveRec").put("content", content).put("type", type).put("picnum", 0)
				.put("pic", "").put("littlepic", "").put("poi", "").put("position", "")
				.put("time", String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** A 640x480 photo: the colour under vertical stripes of a gradient, as a JPEG file; its path. */
	static String picture(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		int[] pixels = new int[640 * 480];
		for (int i = 0; i < pixels.length; i++) {
			// Column x shows the photo colour when x mod 40 is below 20, and otherwise a gradient
			// of falling red and rising blue; for example x=340 gives rgb(135,128,120).
			int x = i % 640;
			pixels[i] = x % 40 < 20 ? color : Color.rgb(x * 255 / 640, 128, 255 - x * 255 / 640);
		}
		// Saved as a JPEG at quality 90; it is package-visible so that ImageFilterActivityTest
		// uses it as its source photo.
		Bitmap bmp = Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** A photo in the device's camera folder; its path. */
	private static String dcim(String name, int color) throws Exception {
		return picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + name + ".jpg"), color);
	}

	private static byte[] png(int w, int h, int color) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A single-colour PNG of the given size.
		bmp.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private byte[] served(String url) {
		// The URL must start with Backend.FILES_URL, and the rest of it is the store's key.
		assertTrue(url, url.startsWith(Backend.FILES_URL));
		return store.file(url.substring(Backend.FILES_URL.length()));
	}

	private static Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	// ------------------------------------------------------------------ the list's edges, its threads, the editor

	@Test
	public void aLongPressOnTheListsHeaderOrFooterOffersNoDelete() throws Exception {
		timeline(0);
		phone.send("AddLoveRec", record("小红的记录", 1));
		phone.next("AddLoveRec", 0);
		Device.until("her record arriving", () -> records().getCount() == 1, 5000);
		ListView list = (ListView) index.findViewById(R.id.layout_listview);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int position : new int[] { 0, list.getCount() - 1 }) {
			// Position 0 is the header and the last position the footer, and no row view is passed
			// for either. No new dialog may appear, and the record remains.
			list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
			assertSame("asked to delete at position " + position, before, ShadowAlertDialog.getLatestAlertDialog());
		}
		assertEquals(1, records().getCount());
	}

	@Test
	public void aPageArrivingWhileTheMainThreadIsBusyIsTakenInOnIt() throws Exception {
		herRecords(25);
		ListView list = timeline(20);
		// Binding row 19, the last of 20, makes the adapter ask for the next page.
		records().getView(19, null, list); // the last row is bound: the next page is asked for
		Thread.sleep(2000); // its reply is in meanwhile; the main thread has not run
		// Still 20 while the main thread has not run, so the reply is applied on the main thread
		// and not on the network thread.
		assertEquals(20, records().getCount());
		Device.until("the next page", () -> records().getCount() == 25, 5000);
		// The last position holds the oldest record.
		assertEquals("记录1", record(24).getContent());
	}

	@Test
	public void aPhotoTakenInTheEditorShowsInItsGridWhenTheFilterIsLeft() throws Exception {
		timeline(0);
		Activity editor = publish(4);
		GridView grid = (GridView) editor.findViewById(R.id.mep_selected_gv);
		// Taps grid cell 0 of the new editor to add a photo.
		click(grid, 0);
		Device.idle(200);
		button(editor, "拍照").performClick();
		takePhoto(editor);
		Activity filter = next(editor);
		assertTrue(filter instanceof ImageFilterActivity);
		// Leaving the filter through its back control still returns the photo, and the grid shows
		// it together with the add cell.
		filter.findViewById(R.id.filter_back_layout).performClick();
		assertTrue(filter.isFinishing());
		Device.until("the photo in the grid", () -> grid.getChildCount() == 2
				&& shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.mei_iv)).getDrawable()).getCreatedFromResId() != R.drawable.photo_add, 3000);
	}

	@Test
	public void aNewAvatarIsFetchedWithoutHoldingTheScreen() throws Exception {
		timeline(0);
		CountDownLatch served = new CountDownLatch(1); // the server takes its time over the new picture
		backend.register("slowAvatar", req -> {
			// The handler blocks until the latch is released or 8 s pass.
			served.await(8, TimeUnit.SECONDS);
			return new JSONObject();
		});
		Intent update = new Intent(index, IndexActivity.class).putExtra("update", "header").putExtra("nick", "阿明")
				.putExtra("icon", "https://api.couple-app.example/index.php?mod=couple&act=slowAvatar");
		long start = System.currentTimeMillis();
		// newIntent runs onNewIntent on this thread, with the avatar URL pointing at the blocking
		// act; it has to return within 3 s, so the picture is not fetched on this thread.
		controller.newIntent(update);
		long held = System.currentTimeMillis() - start;
		// Released after the measurement, so the handler ends before the cleanup.
		served.countDown();
		assertTrue("the screen waited " + held + " ms for the picture", held < 3000);
	}

	/** 小红 writes n records, 记录1 to 记录n, from her phone. */
	private void herRecords(int n) throws Exception {
		// A separate partner connection, closed at the end. Each send waits for its reply before
		// the next, so the records arrive in order from 记录1 to 记录n.
		PartnerPhone hers = new PartnerPhone(store.openSession(partner));
		for (int i = 1; i <= n; i++) {
			hers.send("AddLoveRec", record("记录" + i, 1));
			hers.next("AddLoveRec", 0);
		}
		hers.close();
	}
}
