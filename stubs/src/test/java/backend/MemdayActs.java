package backend;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's act memday, the couple's anniversaries, by its methods get, insert, update and del
 * (parameters sessionid, name, memdate "y-m-d" solar, type 1 the love day, promptstatus 0 no
 * repeat / 2 monthly / 3 yearly, datetype 0 solar / 1 lunar, mid). A couple shares one list; the
 * love day comes first, and until it is set a list that has anniversaries starts with a dateless
 * love day (the app takes row 0 for the love day). Each entry's days count from today: the days
 * since its date without a repeat, else the days until its next return (solar, or in the lunar
 * calendar for datetype 1, by ICU4J), a day the month lacks falling on the month's last day.
 * ret 510 for an unknown session, 1 for an unknown mid.
 */
public class MemdayActs {

	static class Memday {
		int id;
		String name;
		LocalDate date;
		int type, promptstatus, datetype;
	}

	private final Map<Integer, List<Memday>> couples = new HashMap<Integer, List<Memday>>();
	private int lastId;

	public static void register(Backend backend) {
		final Store store = backend.store;
		final MemdayActs acts = new MemdayActs();
		backend.register("memday", req -> {
			Store.Account a = store.bySession(req.param("sessionid"));
			if (a == null)
				return new JSONObject().put("ret", 510).put("msg", "unknown session");
			synchronized (acts) {
				return acts.answer(a.qlid, req);
			}
		});
	}

	private JSONObject answer(int qlid, Request req) throws Exception {
		List<Memday> list = couples.computeIfAbsent(qlid, k -> new ArrayList<Memday>());
		String method = req.param("method");
		if ("get".equals(method)) {
			JSONArray items = new JSONArray();
			Memday love = null;
			for (Memday m : list)
				if (m.type == 1)
					love = m;
			if (love != null)
				items.put(json(love));
			else if (!list.isEmpty())
				items.put(new JSONObject().put("id", 0).put("name", "我们已经相爱").put("memdate", "").put("type", 1)
						.put("promptstatus", 0).put("datetype", 0).put("days", -1));
			for (Memday m : list)
				if (m != love)
					items.put(json(m));
			return new JSONObject().put("ret", 0).put("body", new JSONObject().put("list", items));
		}
		if ("insert".equals(method)) {
			Memday m = new Memday();
			m.id = ++lastId;
			list.add(m);
			return fill(m, req);
		}
		Memday m = null;
		for (Memday x : list)
			if (String.valueOf(x.id).equals(req.param("mid")))
				m = x;
		if (m == null)
			return new JSONObject().put("ret", 1).put("msg", "no such anniversary");
		if ("update".equals(method))
			return fill(m, req);
		if ("del".equals(method)) {
			list.remove(m);
			return new JSONObject().put("ret", 0);
		}
		return new JSONObject().put("ret", 1).put("msg", "unknown method");
	}

	private static JSONObject fill(Memday m, Request req) throws Exception {
		String[] ymd = req.param("memdate").split("-");
		m.name = req.param("name");
		m.date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		m.type = Integer.parseInt(req.param("type"));
		m.promptstatus = Integer.parseInt(req.param("promptstatus"));
		m.datetype = Integer.parseInt(req.param("datetype"));
		return new JSONObject().put("ret", 0).put("body", json(m));
	}

	private static JSONObject json(Memday m) throws Exception {
		return new JSONObject().put("id", m.id).put("name", m.name).put("memdate", m.date.toString())
				.put("type", m.type).put("promptstatus", m.promptstatus).put("datetype", m.datetype)
				.put("days", days(m, LocalDate.now()));
	}

	/** The days since the date without a repeat; else the days until it next returns (0 today). */
	static int days(Memday m, LocalDate today) {
		if (m.promptstatus == 0)
			return (int) ChronoUnit.DAYS.between(m.date, today);
		if (!m.date.isBefore(today))
			return (int) ChronoUnit.DAYS.between(today, m.date);
		boolean monthly = m.promptstatus == 2;
		LocalDate next = m.datetype == 1 ? nextLunar(m.date, today, monthly) : nextSolar(m.date, today, monthly);
		return (int) ChronoUnit.DAYS.between(today, next);
	}

	private static LocalDate nextSolar(LocalDate date, LocalDate today, boolean monthly) {
		LocalDate month = today.withDayOfMonth(1);
		if (!monthly)
			month = month.withMonth(date.getMonthValue());
		for (;; month = monthly ? month.plusMonths(1) : month.plusYears(1)) {
			LocalDate next = month.withDayOfMonth(Math.min(date.getDayOfMonth(), month.lengthOfMonth()));
			if (!next.isBefore(today))
				return next;
		}
	}

	/**
	 * The first day from today on that has the date's lunar day (monthly: in any lunar month, leap
	 * ones too) or its lunar month and day (yearly: in a regular month).
	 */
	private static LocalDate nextLunar(LocalDate date, LocalDate today, boolean monthly) {
		ChineseCalendar d = chinese(date);
		ChineseCalendar month = chinese(today);
		month.set(Calendar.DAY_OF_MONTH, 1);
		int year = month.get(Calendar.EXTENDED_YEAR);
		while (true) {
			if (!monthly) {
				month.clear();
				month.set(Calendar.EXTENDED_YEAR, year++);
				month.set(Calendar.MONTH, d.get(Calendar.MONTH));
				month.set(Calendar.IS_LEAP_MONTH, 0);
				month.set(Calendar.DAY_OF_MONTH, 1);
			}
			ChineseCalendar next = (ChineseCalendar) month.clone();
			next.set(Calendar.DAY_OF_MONTH, Math.min(d.get(Calendar.DAY_OF_MONTH), next.getActualMaximum(Calendar.DAY_OF_MONTH)));
			LocalDate solar = LocalDate.ofEpochDay(Math.floorDiv(next.getTimeInMillis(), 86400000L));
			if (!solar.isBefore(today))
				return solar;
			if (monthly)
				month.add(Calendar.MONTH, 1);
		}
	}

	private static ChineseCalendar chinese(LocalDate date) {
		ChineseCalendar c = new ChineseCalendar(TimeZone.GMT_ZONE);
		c.setTimeInMillis(date.toEpochDay() * 86400000L);
		return c;
	}
}
