// Part of the stand-in for the app's backend and the points-offer service: everything the server
// holds, in memory (members and their relations, messages, photos, points, notices, offers).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class State {

	public static final long DAY = 24L * 60 * 60 * 1000;
	/** Points given to a new member. */
	public static final int JOIN_POINT = 100;
	/** Spending products: pid to points (BillManager.PIDS / POINTS). */
	public static final Map<String, Integer> COSTS = new LinkedHashMap<String, Integer>();
	/** Mass-message tiers, paid only through user_search_msgAll.asp. */
	public static final List<String> MASS_PIDS = Arrays.asList("UPID001", "UPID002", "UPID003", "UPID004");
	/** One-day items, in the order of the five *_oneday flags. */
	public static final String[] ITEM_PIDS = { "UPID007", "UPID008", "UPID009", "UPID010", "UPID011" };
	public static final String[] ITEM_KEYS = { "zzimme_oneday", "viewme_oneday", "chat_oneday", "photo_oneday", "location_oneday" };
	/** Google Play packs: pid to points. */
	public static final Map<String, Integer> PACKS = new LinkedHashMap<String, Integer>();
	static {
		String[] pids = { "UPID001", "UPID002", "UPID003", "UPID004", "UPID005", "UPID006", "UPID007", "UPID008", "UPID009", "UPID010", "UPID011" };
		int[] points = { 100, 180, 240, 350, 10, 10, 100, 50, 200, 200, 50 };
		for (int i = 0; i < pids.length; i++) COSTS.put(pids[i], points[i]);
		for (int p : new int[] { 300, 500, 1000, 2500, 5000 }) PACKS.put(p + "point", p);
	}

	public static class User {
		public String id, password, phoneNo = "", nickname, sex = "1", birth = "", countryCode = "KR";
		public String location = "", latitude = "", longitude = "", carrier = "", marketType = "";
		public String pushId = "", deviceId = "", deviceModel = "", appVersion = "";
		public String lbs = "1", alim = "1";
		public boolean loggedIn;
		public long lastAccess;
		public int point = JOIN_POINT;
		/** Photo idx of the profile photo, 0 when none. */
		public int photoIdx;
		/** End of each one-day item window (ITEM_PIDS order). */
		public final long[] itemUntil = new long[5];
		public final Set<String> zzims = new LinkedHashSet<String>();
		public final Set<String> blocks = new LinkedHashSet<String>();
		/** Who viewed this member: viewer id to the time of the last view. */
		public final Map<String, Long> visitors = new LinkedHashMap<String, Long>();
	}

	public static class Photo {
		public int idx;
		public String owner, regdate;
		public byte[] jpeg;
	}

	public static class Comment {
		public int idx, pidx;
		public String id, comment, regdate;
	}

	public static class Msg {
		public int idx;
		public String from, to, msg, regdate;
	}

	public static class Alim {
		public int idx;
		public String to, msg, uiCode, regdate;
		public String from;
	}

	/** A report (ctype 10 profile, 20 chat, 40 photo) or a proposal (ctype null). */
	public static class Report {
		public String from, to, reason, ctype, regdate;
	}

	public static class Offer {
		public int idx, reward;
		public String appName, pid;
		public byte[] png;
	}

	public static class Download {
		public String phone, uid, pid, cpcode, regdate;
		public int reward;
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Msg> messages = new ArrayList<Msg>();
	public final List<Alim> alims = new ArrayList<Alim>();
	public final List<Report> reports = new ArrayList<Report>();
	public final List<Report> proposals = new ArrayList<Report>();
	/** Purchases and credits: "id|pid|points|time" lines (point_buy, coupons, PAS rewards). */
	public final List<String> credits = new ArrayList<String>();
	/** Coupon code to points; used codes as "code|id". */
	public final Map<String, Integer> coupons = new LinkedHashMap<String, Integer>();
	public final Set<String> usedCoupons = new HashSet<String>();
	/** Terms text by type, lines split by '|'. */
	public final Map<String, String> terms = new HashMap<String, String>();
	/** The newest app version, answered by check_version.asp. */
	public String version;
	public final List<Offer> offers = new ArrayList<Offer>();
	public final List<Download> downloads = new ArrayList<Download>();
	/** intro_v3.asp access logs, one parameter map each. */
	public final List<Map<String, String>> accessLogs = new ArrayList<Map<String, String>>();
	/** Ad reports (imp/clk) posted by ReportManager, one parameter map each. */
	public final List<Map<String, String>> adReports = new ArrayList<Map<String, String>>();
	public int randomTurn;
	private int lastIdx;

	public State() {
		reset();
	}

	/** Drops everything and puts the seed data back. */
	public synchronized void reset() {
		users.clear();
		photos.clear();
		comments.clear();
		messages.clear();
		alims.clear();
		reports.clear();
		proposals.clear();
		credits.clear();
		coupons.clear();
		usedCoupons.clear();
		terms.clear();
		offers.clear();
		downloads.clear();
		accessLogs.clear();
		adReports.clear();
		randomTurn = 0;
		Seed.fill(this);
	}

	/** Next idx for messages, notices, photos and comments: one global increasing sequence. */
	public int nextIdx() {
		return ++lastIdx;
	}

	public User user(String id) {
		return id == null ? null : users.get(id);
	}

	public User nickname(String nickname) {
		for (User u : users.values()) {
			if (u.nickname.equals(nickname)) return u;
		}
		return null;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public boolean blockedEither(User a, User b) {
		return a != null && b != null && (a.blocks.contains(b.id) || b.blocks.contains(a.id));
	}

	public boolean hasItem(User u, int item) {
		return u.itemUntil[item] > System.currentTimeMillis();
	}

	/** Opens (or extends by a day) one of the five item windows. */
	public void openItem(User u, int item) {
		u.itemUntil[item] = Math.max(System.currentTimeMillis(), u.itemUntil[item]) + DAY;
	}

	public void alim(User to, User from, String uiCode, String msg) {
		if (to == null) return;
		Alim a = new Alim();
		a.idx = nextIdx();
		a.to = to.id;
		a.from = from == null ? null : from.id;
		a.uiCode = uiCode;
		a.msg = msg;
		a.regdate = now();
		alims.add(a);
	}

	public void credit(User u, String pid, int points) {
		u.point += points;
		credits.add(u.id + "|" + pid + "|" + points + "|" + now());
		alim(u, null, "19", points + " 포인트가 적립되었습니다.");
	}

	public List<Photo> photosOf(User u) {
		List<Photo> list = new ArrayList<Photo>();
		for (Photo p : photos.values()) {
			if (p.owner.equals(u.id)) list.add(0, p);
		}
		return list;
	}

	public String photoUrl(int idx) {
		return StubServer.BASE + "/upload/photo/" + idx + ".jpg";
	}

	public static String age(String birth) {
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyyMMdd").parse(birth.substring(0, 8)));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) age--;
			return String.valueOf(age);
		} catch (Exception e) {
			return "";
		}
	}

	/** Distance in km with one decimal, "" when either position is unknown. */
	public static String distance(User a, User b) {
		double[] p = position(a), q = position(b);
		if (p == null || q == null) return "";
		double dLat = Math.toRadians(q[0] - p[0]), dLon = Math.toRadians(q[1] - p[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return String.format(Locale.ROOT, "%.1f", 6371 * 2 * Math.asin(Math.sqrt(h)));
	}

	static double[] position(User u) {
		try {
			double lat = Double.parseDouble(u.latitude), lon = Double.parseDouble(u.longitude);
			return lat == 0 && lon == 0 ? null : new double[] { lat, lon };
		} catch (Exception e) {
			return null;
		}
	}

	/** Puts "point" and the five item flags of u into m. */
	public Map<String, Object> pointAndItems(User u, Map<String, Object> m) {
		m.put("point", u == null ? 0 : u.point);
		for (int i = 0; i < 5; i++) m.put(ITEM_KEYS[i], u != null && hasItem(u, i) ? 1 : 0);
		return m;
	}

	/** The flat user object of u as seen by viewer; the member himself gets his own fields too. */
	public Map<String, Object> userJson(User u, User viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		int zzimers = 0;
		int reportsAgainst = 0;
		for (User o : users.values()) {
			if (o.zzims.contains(u.id)) zzimers++;
		}
		for (Report r : reports) {
			if (r.to.equals(u.id)) reportsAgainst++;
		}
		m.put("id", u.id);
		m.put("nickname", u.nickname);
		m.put("sex", u.sex);
		m.put("age", age(u.birth));
		m.put("photo", u.photoIdx > 0 ? photoUrl(u.photoIdx) : "");
		m.put("country_code", u.countryCode);
		m.put("is_login", u.loggedIn ? "1" : "0");
		m.put("distance", viewer == null || viewer == u ? "" : distance(viewer, u));
		m.put("location", u.location);
		m.put("latitude", u.latitude);
		m.put("longitude", u.longitude);
		m.put("lbs", u.lbs);
		m.put("zzim_cnt", viewer != null && viewer.zzims.contains(u.id) ? 1 : 0);
		m.put("block_cnt", viewer != null && viewer.blocks.contains(u.id) ? 1 : 0);
		m.put("visitor_cnt", u.visitors.size());
		m.put("photo_cnt", photosOf(u).size());
		m.put("jisu_popularity", Math.min(100, zzimers * 20));
		m.put("jisu_charm", Math.min(100, u.visitors.size() * 10));
		m.put("jisu_trust", Math.max(0, 100 - reportsAgainst * 25));
		if (viewer == u) {
			m.put("phone_no", u.phoneNo);
			pointAndItems(u, m);
		}
		return m;
	}
}
