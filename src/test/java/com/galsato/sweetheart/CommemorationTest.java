/*
 * Drives the anniversaries tab through its UI under Robolectric and checks both the rows the list
 * draws and what the backend stores. Each test opens the tab and starts the create or edit screen
 * from the add button or from a row. It then works that screen's date wheels and repeat popup with
 * simulated touches and clicks, confirms, and hands the screen's result back to the index activity
 * before reading the rows again. The `request` field links the two halves: started() records the
 * intent that opened a screen and finish() replays its result, so each screen must be finished
 * before the next is started. Backend state is seeded and read directly over HTTP, with sessions
 * opened on the fixture's store for this user or the partner.
 */
package com.galsato.sweetheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsato.tools.wheel.WheelView;
import com.galsato.util.MemListHolder;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import host.Device;
import host.Screens;

/** The anniversaries tab of IndexActivity and the screens it opens, one test a job, against the stand-in. */
public class CommemorationTest extends MainScreenFixture {
	/**
	 * Captured once per test instance, so every expected count in a test is measured from the same
	 * day.
	 */
	private final LocalDate today = LocalDate.now();
	/**
	 * Intent that opened the screen now under test; started() sets it and finish() uses it to
	 * route that screen's result back to the index activity.
	 */
	private Intent request;

	@Test
	public void theLoveDayIsSetOnceAndCountsTheDaysSince() throws Exception {
		// At first only the love-day row exists, and its count stays blank until a date is set.
		ListView list = openTab();
		assertEquals(Arrays.asList("我们已经相爱|"), rows());

		Activity create = startFromRow(list, 0);
		assertEquals(CreateMemDayActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("我们已经相爱", text(create, R.id.mds_title_edit));
		assertEquals(View.GONE, create.findViewById(R.id.mds_alert).getVisibility());
		// One year and ten days back, so the expected count is the exact span, 375 or 376
		// depending on whether a leap day falls in between.
		LocalDate day = today.minusYears(1).minusDays(10);
		pickDate(create, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		confirm(create);

		assertEquals(Arrays.asList("我们已经相爱|" + ChronoUnit.DAYS.between(day, today)), rows());
		// The server keeps this first row with type 1, which the pull test below also uses when it
		// inserts the love day.
		assertEquals(1, serverList().getJSONObject(0).getInt("type"));
	}

	@Test
	public void yearlySolarAndLunarAnniversariesCountTheDaysUntilTheyReturn() throws Exception {
		openTab();
		// Starts 20 days ahead and skips a 29 February target, because minusYears would move it to
		// the 28th and shift the expected count by a day.
		int k = 20;
		while (today.plusDays(k).getMonthValue() == 2 && today.plusDays(k).getDayOfMonth() == 29)
			k++;
		LocalDate birthday = today.plusDays(k).minusYears(1);
		Activity create = startFromAdd();
		type(create, "生日");
		pickDate(create, birthday.getYear(), birthday.getMonthValue(), birthday.getDayOfMonth());
		pickRepeat(create, 2);
		assertEquals("每年重复", text(create, R.id.mds_alert_type));
		confirm(create);

		// a lunar date whose next return is `lunar` days away: its lunar month and day, a lunar year earlier
		int lunar = 20;
		ChineseCalendar c = chinese(today.plusDays(lunar));
		// Leap lunar months and day 30 are skipped, since that month and day may not exist a lunar
		// year earlier; lunar grows by one each time, so it stays the exact distance.
		while (c.get(Calendar.IS_LEAP_MONTH) == 1 || c.get(Calendar.DAY_OF_MONTH) > 29)
			c = chinese(today.plusDays(++lunar));
		create = startFromAdd();
		type(create, "结婚纪念日");
		// Switches the wheels to lunar before picking, so year, month and day are read as a lunar
		// date.
		click(create, R.id.mds_date_type);
		// EXTENDED_YEAR minus one is the previous lunar year; ICU months are zero-based, so one is
		// added for the wheel.
		pickDate(create, c.get(Calendar.EXTENDED_YEAR) - 1, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		pickRepeat(create, 2);
		confirm(create);

		assertEquals(Arrays.asList("我们已经相爱|", "距生日还有|" + k, "距结婚纪念日还有|" + lunar), rows());
		MemListHolder wedding = (MemListHolder) list().getAdapter().getItem(2);
		ChineseCalendar picked = lunar(c.get(Calendar.EXTENDED_YEAR) - 1, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		// The stored date is the solar day of the picked lunar date: GMT-midnight millis divided
		// by 86400000 give its epoch day.
		assertEquals(LocalDate.ofEpochDay(picked.getTimeInMillis() / 86400000L).toString(), wedding.getMemDate());
		assertEquals(1, wedding.getDateType());
		assertEquals(3, wedding.getPromptType());
	}

	@Test
	public void aMonthlyAnniversaryCountsTheDaysUntilItsNextMonth() throws Exception {
		openTab();
		int k = 3;
		// Days above 28 are skipped, so going back two months keeps the same day number and the
		// count is exactly k.
		while (today.plusDays(k).getDayOfMonth() > 28)
			k++;
		LocalDate date = today.plusDays(k).minusMonths(2);
		Activity create = startFromAdd();
		type(create, "第一次约会");
		pickDate(create, date.getYear(), date.getMonthValue(), date.getDayOfMonth());
		pickRepeat(create, 1);
		assertEquals("每月重复", text(create, R.id.mds_alert_type));
		confirm(create);

		assertEquals(Arrays.asList("我们已经相爱|", "距第一次约会还有|" + k), rows());
		// The server row for the monthly choice holds promptstatus 2.
		assertEquals(2, serverList().getJSONObject(1).getInt("promptstatus"));
	}

	@Test
	public void aNamelessAnniversaryIsRefused() throws Exception {
		openTab();
		Activity create = startFromAdd();
		pickDate(create, 2020, 5, 20);
		// Clicks directly rather than through confirm(), because the screen is expected to stay
		// open.
		click(create, R.id.mds_comfirm);
		// Gives the toast time to be posted.
		Device.idle(500);
		assertTrue(ShadowToast.showedToast("纪念日名称不能为空"));
		assertFalse(create.isFinishing());
		assertEquals(0, serverList().length());
	}

	@Test
	public void anAnniversaryIsRenamedAndRedatedAndTheListShowsIt() throws Exception {
		partnerAdds("旅行", today.minusDays(100), 0);
		ListView list = openTab();
		assertEquals(Arrays.asList("我们已经相爱|", "我们已经旅行|100"), rows());

		Activity edit = startFromRow(list, 1);
		assertEquals(MemDaySetActivity.class.getName(), request.getComponent().getClassName());
		// The edit screen opens with the stored date in ISO form.
		assertEquals(today.minusDays(100).toString(), text(edit, R.id.mds_date_content));
		type(edit, "第一次旅行");
		LocalDate day = today.minusDays(30);
		pickDate(edit, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		confirm(edit);

		assertEquals(Arrays.asList("我们已经相爱|", "我们已经第一次旅行|30"), rows());
		JSONObject saved = serverList().getJSONObject(1);
		assertEquals("第一次旅行", saved.getString("name"));
		assertEquals(day.toString(), saved.getString("memdate"));
	}

	@Test
	public void anAnniversaryIsDeletedAndLeavesTheList() throws Exception {
		partnerAdds("旅行", today.minusDays(100), 0);
		partnerAdds("养猫", today.minusDays(7), 0);
		ListView list = openTab();

		Activity edit = startFromRow(list, 1);
		// On the edit screen the left button is the delete action.
		assertEquals("删除", text(edit, R.id.mds_cancel));
		click(edit, R.id.mds_cancel);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Accepts the confirmation dialog, then hands the finished screen's result back.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finish(edit);

		assertEquals(Arrays.asList("我们已经相爱|", "我们已经养猫|7"), rows());
		// One of the two added rows is gone, leaving two in all.
		assertEquals(2, serverList().length());
		assertEquals("养猫", serverList().getJSONObject(1).getString("name"));
	}

	@Test
	public void theToggleShowsTheLunarTextOfTheSolarDateAndBack() throws Exception {
		partnerAdds("旅行", today.minusDays(100), 0);
		ListView list = openTab();
		Activity edit = startFromRow(list, 1);

		// a new solar date, then lunar: the new date's lunar text (MemDaySetActivity kept the old date)
		pickDate(edit, 2023, 3, 22);
		assertEquals("2023-03-22", text(edit, R.id.mds_date_content));
		click(edit, R.id.mds_date_type);
		assertEquals("2023年闰二月初一", text(edit, R.id.mds_date_content));
		click(edit, R.id.mds_date_type);
		assertEquals("2023-03-22", text(edit, R.id.mds_date_content));

		// a date picked on the lunar wheels reads as the toggle writes it
		click(edit, R.id.mds_date_type);
		// Picks the first day of the first lunar month of 2024; toggling then shows its solar date
		// and toggling again restores the lunar text.
		pickDate(edit, 2024, 1, 1);
		assertEquals("2024年正月初一", text(edit, R.id.mds_date_content));
		click(edit, R.id.mds_date_type);
		assertEquals("2024-2-10", text(edit, R.id.mds_date_content));
		click(edit, R.id.mds_date_type);
		assertEquals("2024年正月初一", text(edit, R.id.mds_date_content));
	}

	@Test
	public void pullingTheListDownFetchesItAgainWithTheLoveDayFirst() throws Exception {
		ListView list = openTab();
		assertEquals(Arrays.asList("我们已经相爱|"), rows());
		partnerAdds("旅行", today.minusDays(100), 0);
		// The love day is inserted from the partner's session only after the list first loaded, so
		// only a refetch can show it.
		LocalDate fell = today.minusDays(500);
		JSONObject love = memday(store.openSession(partner), "method", "insert", "name", "我们已经相爱", "memdate",
				fell.toString(), "type", "1", "promptstatus", "0", "datetype", "0");
		assertEquals(0, love.getInt("ret"));

		pull(list);
		// Waits for the refetched adapter, which holds the love day and the partner's row.
		Device.until("the list fetched again", () -> list.getAdapter().getCount() == 2, 5000);

		assertEquals(Arrays.asList("我们已经相爱|500", "我们已经旅行|100"), rows());
	}

	@Test
	public void aDayAddedAfterTheListFailedToComeShowsOnThePull() throws Exception {
		AtomicBoolean asked = new AtomicBoolean();
		// Each memday get is answered with ret 1, so the first fetch fails; the flag records that
		// it was asked.
		backend.register("memday", "get", req -> {
			asked.set(true);
			return new JSONObject().put("ret", 1).put("msg", "busy");
		});
		openIndex();
		click(index, R.id.btn_comm);
		Device.until("the list asked for", asked::get, 5000);
		// Lets the failed reply settle before the handler for get is replaced with null.
		Device.idle(200);
		backend.register("memday", "get", null);

		Activity create = startFromAdd();
		type(create, "旅行");
		LocalDate day = today.minusDays(10);
		pickDate(create, day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		confirm(create);
		// After the save the list still has no adapter, so the new day can only appear once the
		// pull refetches.
		assertNull(list().getAdapter());

		pull(list());
		Device.until("the list fetched again", () -> list().getAdapter() != null, 5000);
		assertEquals(Arrays.asList("我们已经相爱|", "我们已经旅行|10"), rows());
	}

	@Test
	public void anExpiredSessionIsToldWhenAnEditIsSaved() throws Exception {
		partnerAdds("旅行", today.minusDays(100), 0);
		ListView list = openTab();
		Activity edit = startFromRow(list, 1);
		type(edit, "第一次旅行");
		// Closes the session the app saved in its preferences, so the next save goes out with an
		// expired session.
		store.closeSession(index.getSharedPreferences("qinglv", Context.MODE_PRIVATE).getString("SESSIONID", null));
		click(edit, R.id.mds_comfirm);
		Device.until("the toast", () -> ShadowToast.showedToast("登陆状态过期，请重新登陆"), 5000);
		// On the expired session the edit screen stays open instead of finishing.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void theWheelsOfferTheDaysOfTheChosenMonth() throws Exception {
		openTab();
		Activity create = startFromAdd();
		// Day 31 is past the wheel's end in February, so the drag stops on the last day: 29 in
		// 2024 and 28 in 2023.
		pickDate(create, 2024, 2, 31);
		assertEquals("2024-02-29", text(create, R.id.mds_date_content));
		pickDate(create, 2023, 2, 31);
		assertEquals("2023-02-28", text(create, R.id.mds_date_content));

		click(create, R.id.mds_date_type);
		for (int month : new int[] { 1, 2 }) {
			// The lunar month's real length, 29 or 30, decides whether asking for day 30 lands on
			// 30 or stops at 29.
			int days = lunar(2023, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
			pickDate(create, 2023, month, 30);
			assertEquals("2023年" + (month == 1 ? "正月" : "二月") + (days == 30 ? "三十" : "廿九"),
					text(create, R.id.mds_date_content));
		}
	}

	/** Opens IndexActivity and its anniversaries tab, once the list has come. */
	private ListView openTab() throws Exception {
		openIndex();
		click(index, R.id.btn_comm);
		// Waits up to five seconds until the tab's list has an adapter.
		Device.until("the anniversaries list", () -> list().getAdapter() != null, 5000);
		return list();
	}

	private ListView list() {
		return (ListView) index.findViewById(R.id.commem_day_lv);
	}

	/** Each row as the list draws it: "title|count". */
	private List<String> rows() {
		ListView list = list();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.mli_title)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.mli_number)).getText());
		}
		return rows;
	}

	/** A finger pulls the list down from its top, past the refresh header. */
	private static void pull(ListView list) {
		// Touches near the top at y 10, moves four times in 150-pixel steps to 610, and releases
		// there.
		float y = 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, y + i * 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + 600, 0));
	}

	private Activity startFromAdd() {
		click(index, R.id.commem_add);
		return started();
	}

	private Activity startFromRow(ListView list, int position) {
		// The item id passed is the position itself.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return started();
	}

	private Activity started() {
		// Waits up to three seconds for the intent the index activity starts next.
		request = Screens.nextIntent(index, 3000);
		return Screens.open(request);
	}

	/** Confirms the screen; once it finishes, IndexActivity gets its result as the device hands it back. */
	private void confirm(Activity screen) {
		click(screen, R.id.mds_comfirm);
		finish(screen);
	}

	private void finish(Activity screen) {
		Device.until("the screen finishes", screen::isFinishing, 5000);
		// Delivers the screen's result code and data to the index activity's onActivityResult, and
		// only after the screen reports finishing.
		shadowOf(index).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Device.idle(100);
	}

	/** Opens the screen's date wheels, turns them to year, month and day, and confirms. */
	private void pickDate(Activity screen, int year, int month, int day) {
		click(screen, R.id.mds_date);
		// The date wheels are shown in the most recent popup window.
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Device.idle(100);
		// The year wheel starts at 1902, so 2024 is item 122; months and days are one-based, hence
		// the minus one.
		turn(wheels, R.id.wheel_year, year - 1902);
		turn(wheels, R.id.wheel_month, month - 1);
		turn(wheels, R.id.wheel_day, day - 1);
		wheels.findViewById(R.id.wheel_comfirm).performClick();
	}

	/** Drags the wheel by a finger until the item is in its middle (or the wheel's end). */
	private void turn(View wheels, int id, int item) {
		WheelView wheel = (WheelView) wheels.findViewById(id);
		// One item is taken as a fifth of the wheel's height; for example, height 500, current
		// item 0 and target 3 give y1 = 250 - 300 = -50, a drag upward.
		float y0 = wheel.getHeight() / 2f, y1 = y0 + (wheel.getCurrentItem() - item) * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, y1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y1, 0));
	}

	private void pickRepeat(Activity screen, int choice) {
		click(screen, R.id.mds_alert);
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.select_content);
		// The choice is the popup row position; the tests show 1 as monthly and 2 as yearly.
		choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idles 50 ms so that work posted by the click runs.
		Device.idle(50);
	}

	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.mds_title_edit)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** 小红 adds an anniversary on her phone: the couple shares one list. */
	private void partnerAdds(String name, LocalDate date, int promptstatus) throws Exception {
		// Inserted as a solar date of type 0 through the partner's session, and read back from
		// this user's list.
		memday(store.openSession(partner), "method", "insert", "name", name, "memdate", date.toString(), "type", "0",
				"promptstatus", "" + promptstatus, "datetype", "0");
	}

	/** The couple's list as the stand-in keeps it. */
	private JSONArray serverList() throws Exception {
		// Reads the list through this user's session, from body.list of the reply.
		return memday(store.openSession(me), "method", "get").getJSONObject("body").getJSONArray("list");
	}

	private static JSONObject memday(String session, String... params) throws Exception {
		// Params alternate name and value; only values are URL-encoded, and an odd count throws on
		// params[i + 1].
		StringBuilder form = new StringBuilder("sessionid=" + session);
		for (int i = 0; i < params.length; i += 2)
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection http = (HttpURLConnection) new URL("https://api.couple-app.example/index.php?mod=couple&act=memday")
				.openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole reply body as UTF-8 and parses it as one JSON object.
		return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static ChineseCalendar chinese(LocalDate date) {
		ChineseCalendar c = new ChineseCalendar(TimeZone.GMT_ZONE);
		// Epoch day times milliseconds per day is midnight GMT, the zone the calendar uses.
		c.setTimeInMillis(date.toEpochDay() * 86400000L);
		return c;
	}

	/** The oracle's day of a regular lunar month. */
	private static ChineseCalendar lunar(int year, int month, int day) {
		ChineseCalendar c = new ChineseCalendar(TimeZone.GMT_ZONE);
		// Clearing first keeps the current time from leaking into unset fields; IS_LEAP_MONTH 0
		// selects the regular month.
		c.clear();
		c.set(Calendar.EXTENDED_YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.IS_LEAP_MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, day);
		return c;
	}
}
