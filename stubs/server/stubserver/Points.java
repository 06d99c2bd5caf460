// Part of the stand-in for the app's backend: points, one-day items, purchases, coupons, the
// offer-wall reward report, notices (alim) and settings.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

class Points {

	static void register(StubServer s) {
		s.on("/APP/profile_point.asp", Points::point);
		s.on("/APP/point_use.asp", Points::use);
		s.on("/APP/point_buy.asp", Points::buy);
		s.on("/APP/check_coupon.asp", Points::coupon);
		s.on("/APP/PASEarnedPoints.asp", Points::earned);
		s.on("/APP/user_alim.asp", Points::alims);
		s.on("/APP/setting.asp", Points::setting);
	}

	static Reply point(Req r) {
		State.User me = Account.st().user(r.get("id"));
		if (me == null) return Account.no();
		return Reply.json(Account.st().pointAndItems(me, Account.result("Y")));
	}

	/** Spends points on a one-day item (UPID007-011, opens its window) or a photo save/wallpaper (UPID005/006). */
	static Reply use(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		String pid = r.get("pid");
		if (me == null) return Account.no();
		Map<String, Object> m = Account.result("N");
		Integer cost = State.COSTS.get(pid);
		if (cost != null && !State.MASS_PIDS.contains(pid) && me.point >= cost) {
			me.point -= cost;
			for (int i = 0; i < 5; i++) {
				if (State.ITEM_PIDS[i].equals(pid)) s.openItem(me, i);
			}
			m.put("result", "Y");
		}
		return Reply.json(s.pointAndItems(me, m));
	}

	static Reply buy(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		Integer points = State.PACKS.get(r.get("pid"));
		if (me == null) return Account.no();
		if (points == null) return Account.error("N", "알 수 없는 상품입니다.");
		s.credit(me, r.get("pid"), points);
		return Reply.json(s.pointAndItems(me, Account.result("Y")));
	}

	/** A code the server holds credits its points once per member. */
	static Reply coupon(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		String code = r.get("cnum").trim().toUpperCase();
		if (me == null) return Account.no();
		Integer points = s.coupons.get(code);
		if (points == null) return Account.error("N", "등록되지 않은 쿠폰 번호입니다.");
		if (!s.usedCoupons.add(code + "|" + me.id)) return Account.error("N", "이미 사용한 쿠폰입니다.");
		s.credit(me, "coupon:" + code, points);
		return Reply.json(s.pointAndItems(me, Account.result("Y")));
	}

	static Reply earned(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("partner_if_key"));
		int points = r.getInt("save_point", 0);
		if (me == null || points <= 0) return Account.no();
		s.credit(me, "pas", points);
		return Reply.json(s.pointAndItems(me, Account.result("Y")));
	}

	/** Notices for id after last_idx, oldest first. */
	static Reply alims(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		int after = r.getInt("last_idx", 0);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (State.Alim a : s.alims) {
			if (me == null || !a.to.equals(me.id) || a.idx <= after) continue;
			if (a.from != null && me.blocks.contains(a.from)) continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("idx", a.idx);
			row.put("msg", a.msg);
			row.put("ui_code", a.uiCode);
			row.put("regdate", a.regdate);
			rows.add(row);
		}
		Map<String, Object> m = Members.rows(r, rows);
		if (me == null) m.put("result", "N");
		return Reply.json(m);
	}

	static Reply setting(Req r) {
		State.User me = Account.st().user(r.get("id"));
		if (me == null) return Account.no();
		if (r.get("alim").matches("[01]")) me.alim = r.get("alim");
		if (r.get("lbs").matches("[01]")) me.lbs = r.get("lbs");
		return Account.ok();
	}
}
