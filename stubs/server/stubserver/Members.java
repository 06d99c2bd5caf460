// Part of the stand-in for the app's backend: member lists (main, search, favourites, who saved
// me, who viewed me, blocks) and profile actions (view, modify, zzim, block, report, propose).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

class Members {

	/** Search ranges s_area 1..4 in km; the last means anywhere. */
	static final double[] AREA_KM = { 5, 10, 30, Double.MAX_VALUE };

	static void register(StubServer s) {
		s.on("/APP/user_singlebook_list.asp", Members::main);
		s.on("/APP/user_search_list.asp", r -> page(r, search(r, Account.st().user(r.get("id")))));
		s.on("/APP/user_myzzim_list.asp", Members::myZzim);
		s.on("/APP/user_zzimed_list.asp", Members::zzimed);
		s.on("/APP/user_viewme_list.asp", Members::viewMe);
		s.on("/APP/user_block_list.asp", Members::blocks);
		s.on("/APP/profile_view.asp", Members::view);
		s.on("/APP/profile_modify.asp", Members::modify);
		s.on("/APP/profile_modify_proc.asp", Members::modifyProc);
		s.on("/APP/profile_zzim.asp", Members::zzim);
		s.on("/APP/profile_zzim_del.asp", Members::zzimDel);
		s.on("/APP/profile_block.asp", Members::block);
		s.on("/APP/profile_block_delete.asp", Members::blockDel);
		s.on("/APP/profile_report.asp", Members::report);
		s.on("/APP/profile_propose.asp", Members::propose);
	}

	/** One page of users as list rows: all of them when page_size is absent. */
	static Reply page(Req r, List<State.User> users) {
		State.User me = Account.st().user(r.get("id"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (State.User u : users) rows.add(Account.st().userJson(u, me));
		return Reply.json(rows(r, rows));
	}

	static Map<String, Object> rows(Req r, List<Map<String, Object>> rows) {
		int size = r.getInt("page_size", 0), no = Math.max(1, r.getInt("page_no", 1));
		List<Map<String, Object>> list = rows;
		if (size > 0) {
			int from = Math.min(rows.size(), (no - 1) * size);
			list = rows.subList(from, Math.min(rows.size(), from + size));
		}
		Map<String, Object> m = Account.result("Y");
		m.put("list_count", list.size());
		m.put("total_count", rows.size());
		m.put("end_yn", size <= 0 || no * size >= rows.size() ? "Y" : "N");
		m.put("list", list);
		return m;
	}

	/** Members other than me that neither side blocked, newest first. */
	static List<State.User> others(State.User me) {
		List<State.User> list = new ArrayList<State.User>();
		for (State.User u : Account.st().users.values()) {
			if (u != me && !Account.st().blockedEither(me, u)) list.add(0, u);
		}
		return list;
	}

	/** Members matching the search options s_sex, s_keyword, s_area, s_age_from, s_age_to. */
	static List<State.User> search(Req r, State.User me) {
		String sex = r.get("s_sex"), keyword = r.get("s_keyword").trim().toLowerCase();
		int area = r.getInt("s_area", 4), from = r.getInt("s_age_from", 0), to = r.getInt("s_age_to", 200);
		double km = AREA_KM[Math.max(1, Math.min(4, area)) - 1];
		List<State.User> list = new ArrayList<State.User>();
		for (State.User u : others(me)) {
			if (!sex.isEmpty() && !sex.equals("0") && !sex.equals(u.sex)) continue;
			if (!keyword.isEmpty() && !u.nickname.toLowerCase().contains(keyword) && !u.location.toLowerCase().contains(keyword)) continue;
			String age = State.age(u.birth);
			if (!age.isEmpty() && (Integer.parseInt(age) < from || Integer.parseInt(age) > to)) continue;
			String d = me == null ? "" : State.distance(me, u);
			if (!d.isEmpty() && Double.parseDouble(d) > km) continue;
			list.add(u);
		}
		return list;
	}

	static Reply main(Req r) {
		return page(r, others(Account.st().user(r.get("id"))));
	}

	static Reply myZzim(Req r) {
		State.User me = Account.st().user(r.get("id"));
		List<State.User> list = new ArrayList<State.User>();
		if (me != null) {
			for (State.User u : others(me)) {
				if (me.zzims.contains(u.id)) list.add(u);
			}
		}
		return page(r, list);
	}

	static Reply zzimed(Req r) {
		State.User me = Account.st().user(r.get("id"));
		List<State.User> list = new ArrayList<State.User>();
		if (me != null) {
			for (State.User u : others(me)) {
				if (u.zzims.contains(me.id)) list.add(u);
			}
		}
		return page(r, list);
	}

	static Reply viewMe(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		List<State.User> list = new ArrayList<State.User>();
		if (me != null) {
			for (String id : me.visitors.keySet()) {
				State.User u = s.user(id);
				if (u != null && !s.blockedEither(me, u)) list.add(0, u);
			}
		}
		return page(r, list);
	}

	static Reply blocks(Req r) {
		State.User me = Account.st().user(r.get("id"));
		List<State.User> list = new ArrayList<State.User>();
		if (me != null) {
			for (String id : me.blocks) {
				if (Account.st().user(id) != null) list.add(Account.st().user(id));
			}
			Collections.reverse(list);
		}
		return page(r, list);
	}

	static Reply view(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id")), u = s.user(r.get("s_id"));
		if (u == null) return Account.no();
		if (me != null && me != u) {
			boolean first = !u.visitors.containsKey(me.id);
			u.visitors.remove(me.id);
			u.visitors.put(me.id, System.currentTimeMillis());
			if (first) s.alim(u, me, "17", me.nickname + "님이 회원님의 프로필을 보았습니다.");
		}
		Map<String, Object> m = Account.result("Y");
		m.putAll(s.userJson(u, me));
		return Reply.json(m);
	}

	static Reply modify(Req r) {
		State.User me = Account.st().user(r.get("id"));
		if (me == null) return Account.no();
		Map<String, Object> m = Account.result("Y");
		m.put("nickname", me.nickname);
		m.put("sex", me.sex);
		m.put("birth", me.birth);
		return Reply.json(m);
	}

	static Reply modifyProc(Req r) {
		State.User me = Account.st().user(r.get("id"));
		if (me == null) return Account.no();
		String nick = r.get("nickname").trim(), birth = r.get("birth");
		if (nick.isEmpty()) return Account.error("N", "닉네임을 입력해 주세요.");
		State.User other = Account.st().nickname(nick);
		if (other != null && other != me) return Account.error("N", "이미 사용중인 닉네임입니다.");
		if (!birth.matches("\\d{8}")) return Account.error("N", "생년월일을 확인해 주세요.");
		me.nickname = nick;
		me.birth = birth;
		if (!r.get("sex").isEmpty()) me.sex = r.get("sex");
		return Account.ok();
	}

	static Reply zzim(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id")), u = s.user(r.get("f_id"));
		if (me == null || u == null) return Account.no();
		if (me == u) return Account.error("N", "자기 자신은 찜할 수 없습니다.");
		if (me.zzims.add(u.id)) s.alim(u, me, "16", me.nickname + "님이 회원님을 찜했습니다.");
		return Account.ok();
	}

	static Reply zzimDel(Req r) {
		State.User me = Account.st().user(r.get("id"));
		if (me == null) return Account.no();
		me.zzims.remove(r.get("f_id"));
		return Account.ok();
	}

	static Reply block(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id")), u = s.user(r.get("b_id"));
		if (me == null || u == null) return Account.no();
		if (me == u) return Account.error("N", "자기 자신은 차단할 수 없습니다.");
		me.blocks.add(u.id);
		return Account.ok();
	}

	static Reply blockDel(Req r) {
		State.User me = Account.st().user(r.get("id"));
		if (me == null) return Account.no();
		me.blocks.remove(r.get("b_id"));
		return Account.ok();
	}

	static State.Report record(State.User from, State.User to) {
		State.Report p = new State.Report();
		p.from = from.id;
		p.to = to.id;
		p.regdate = State.now();
		return p;
	}

	static Reply report(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id")), u = s.user(r.get("r_id"));
		if (me == null || u == null) return Account.no();
		State.Report p = record(me, u);
		p.reason = r.get("reason");
		p.ctype = r.get("ctype");
		s.reports.add(p);
		return Account.ok();
	}

	static Reply propose(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id")), u = s.user(r.get("u_id"));
		if (me == null || u == null) return Account.no();
		if (me == u) return Account.error("N", "자기 자신에게는 프로포즈할 수 없습니다.");
		for (State.Report p : s.proposals) {
			if (p.from.equals(me.id) && p.to.equals(u.id)) return Account.error("N", "이미 프로포즈한 회원입니다.");
		}
		s.proposals.add(record(me, u));
		s.alim(u, me, "18", me.nickname + "님이 회원님께 프로포즈했습니다.");
		return Account.ok();
	}
}
