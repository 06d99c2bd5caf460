// Part of the stand-in for the app's backend: account endpoints (intro/access log, login, id and
// nickname checks, join, terms, version check, password change, leaving).
package stubserver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Reply;

class Account {

	static void register(StubServer s) {
		s.on("/APP/intro_v2.asp", Account::intro);
		s.on("/APP/login_v2.asp", Account::login);
		s.on("/APP/check_id_v2.asp", Account::checkId);
		s.on("/APP/check_nick.asp", Account::checkNick);
		s.on("/APP/user_join_v2.asp", Account::join);
		s.on("/APP/terms.asp", Account::terms);
		s.on("/APP/check_version.asp", Account::version);
		s.on("/APP/profile_change_password_v2.asp", Account::changePassword);
		s.on("/APP/user_leave.asp", Account::leave);
	}

	static State st() {
		return StubServer.state;
	}

	static Map<String, Object> result(String result) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", result);
		return m;
	}

	static Reply ok() {
		return Reply.json(result("Y"));
	}

	static Reply no() {
		return Reply.json(result("N"));
	}

	static Reply error(String result, String errmsg) {
		Map<String, Object> m = result(result);
		m.put("errmsg", errmsg);
		return Reply.json(m);
	}

	/** Stores what a login or access log tells about the device and the position. */
	private static void device(State.User u, Req r) {
		u.loggedIn = true;
		u.lastAccess = System.currentTimeMillis();
		if (!r.get("device_token").isEmpty()) u.pushId = r.get("device_token");
		if (!r.get("device_model").isEmpty()) u.deviceModel = r.get("device_model");
		if (!r.get("appversion").isEmpty()) u.appVersion = r.get("appversion");
		if (!r.get("country_code").isEmpty()) u.countryCode = r.get("country_code");
		position(u, r);
	}

	/** Takes latitude/longitude/addr when the device knew its position (0.0 means it did not). */
	static void position(State.User u, Req r) {
		try {
			double lat = Double.parseDouble(r.get("latitude")), lon = Double.parseDouble(r.get("longitude"));
			if (lat == 0 && lon == 0) return;
			u.latitude = r.get("latitude");
			u.longitude = r.get("longitude");
			if (!r.get("addr").isEmpty()) u.location = r.get("addr");
		} catch (NumberFormatException e) {
			// no position sent
		}
	}

	private static Reply me(State.User u) {
		Map<String, Object> m = result("Y");
		m.putAll(st().userJson(u, u));
		return Reply.json(m);
	}

	static Reply intro(Req r) {
		State.User u = st().user(r.get("id"));
		if (u == null) return no();
		u.deviceId = Kisa.decrypt(r.get("device_id"));
		device(u, r);
		return me(u);
	}

	static Reply login(Req r) {
		State.User u = st().user(Kisa.decrypt(r.get("id")).trim());
		if (u == null || !u.password.equals(Kisa.decrypt(r.get("password")).trim())) return no();
		u.deviceId = Kisa.decrypt(r.get("device_id"));
		device(u, r);
		return me(u);
	}

	static Reply checkId(Req r) {
		String id = Kisa.decrypt(r.get("id")).trim();
		if (id.isEmpty()) return error("Y", "아이디를 입력해 주세요.");
		return st().user(id) == null ? no() : ok();
	}

	static Reply checkNick(Req r) {
		String nick = r.get("nickname").trim();
		if (nick.isEmpty()) return error("Y", "닉네임을 입력해 주세요.");
		return st().nickname(nick) == null ? no() : ok();
	}

	static Reply join(Req r) {
		String id = Kisa.decrypt(r.get("id")).trim();
		String password = Kisa.decrypt(r.get("password")).trim();
		String nick = r.get("nickname").trim();
		if (id.isEmpty() || password.isEmpty() || nick.isEmpty()) return no();
		if (st().user(id) != null) return error("E", "이미 사용중인 아이디입니다.");
		if (st().nickname(nick) != null) return error("E", "이미 사용중인 닉네임입니다.");
		State.User u = new State.User();
		u.id = id;
		u.password = password;
		u.phoneNo = Kisa.decrypt(r.get("phone_no"));
		u.nickname = nick;
		if (!r.get("sex").isEmpty()) u.sex = r.get("sex");
		u.birth = r.get("birth");
		if (!r.get("country_code").isEmpty()) u.countryCode = r.get("country_code");
		u.carrier = r.get("carrier");
		u.pushId = r.get("push_id");
		u.marketType = r.get("market_type");
		position(u, r);
		st().users.put(id, u);
		byte[] jpeg = r.files.get("photo");
		if (jpeg != null && jpeg.length > 0) u.photoIdx = Photos.store(u, jpeg).idx;
		return ok();
	}

	static Reply terms(Req r) {
		String text = st().terms.get(r.get("type"));
		if (text == null) return no();
		Map<String, Object> m = result("Y");
		m.put("msg", text);
		return Reply.json(m);
	}

	static Reply version(Req r) {
		Map<String, Object> m = result("Y");
		m.put("new_version", st().version);
		return Reply.json(m);
	}

	static Reply changePassword(Req r) {
		State.User u = st().user(r.get("id"));
		if (u == null) return no();
		if (!u.password.equals(Kisa.decrypt(r.get("pass")).trim())) return error("N", "현재 비밀번호가 일치하지 않습니다.");
		String pass = Kisa.decrypt(r.get("new_pass")).trim();
		if (pass.length() < 4 || pass.length() > 20) return error("N", "비밀번호는 4~20자로 입력해 주세요.");
		u.password = pass;
		return ok();
	}

	/** Removes the member and everything tied to him. */
	static Reply leave(Req r) {
		State s = st();
		State.User u = s.user(r.get("id"));
		if (u == null) return no();
		String id = u.id;
		s.users.remove(id);
		for (State.User o : s.users.values()) {
			o.zzims.remove(id);
			o.blocks.remove(id);
			o.visitors.remove(id);
		}
		for (Iterator<State.Photo> it = s.photos.values().iterator(); it.hasNext();) {
			State.Photo p = it.next();
			if (p.owner.equals(id)) {
				it.remove();
				s.comments.removeIf(c -> c.pidx == p.idx);
			}
		}
		s.comments.removeIf(c -> c.id.equals(id));
		s.messages.removeIf(m -> m.from.equals(id) || m.to.equals(id));
		s.alims.removeIf(a -> a.to.equals(id));
		s.proposals.removeIf(p -> p.from.equals(id) || p.to.equals(id));
		return ok();
	}
}
