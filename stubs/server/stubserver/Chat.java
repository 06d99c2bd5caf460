// Part of the stand-in for the app's backend: messages (send, fetch newer than idx, paid mass
// message to searched members).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

class Chat {

	static void register(StubServer s) {
		s.on("/APP/msg_send.asp", Chat::send);
		s.on("/APP/msg_list.asp", Chat::list);
		s.on("/APP/user_search_msgAll.asp", Chat::sendAll);
	}

	static void deliver(State.User from, State.User to, String text) {
		State s = Account.st();
		State.Msg m = new State.Msg();
		m.idx = s.nextIdx();
		m.from = from.id;
		m.to = to.id;
		m.msg = text;
		m.regdate = State.now();
		s.messages.add(m);
		s.alim(to, from, "14", from.nickname + "님이 쪽지를 보냈습니다.");
	}

	static Reply send(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id")), u = s.user(r.get("uid"));
		String text = r.get("msg").trim();
		if (me == null || u == null || me == u) return Account.no();
		if (text.isEmpty()) return Account.error("N", "메시지를 입력해 주세요.");
		if (s.blockedEither(me, u)) return Account.error("N", "차단된 회원과는 대화할 수 없습니다.");
		deliver(me, u, text);
		return Account.ok();
	}

	/** Messages to id after idx, oldest first, each with its sender's user fields. */
	static Reply list(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		int after = r.getInt("idx", 0);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (me != null) {
			for (State.Msg m : s.messages) {
				State.User from = s.user(m.from);
				if (m.to.equals(me.id) && m.idx > after && from != null && !me.blocks.contains(from.id)) {
					Map<String, Object> row = s.userJson(from, me);
					row.put("idx", m.idx);
					row.put("msg", m.msg);
					row.put("regdate", m.regdate);
					list.add(row);
				}
			}
		}
		Map<String, Object> m = Account.result(me == null ? "N" : "Y");
		m.put("list", list);
		return Reply.json(m);
	}

	static Reply sendAll(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		boolean mass = State.MASS_PIDS.contains(r.get("pid"));
		int cost = mass ? State.COSTS.get(r.get("pid")) : 0;
		String text = r.get("msg").trim();
		if (me == null) return Account.no();
		Map<String, Object> m = Account.result("N");
		List<State.User> to = Members.search(r, me);
		to = to.subList(0, Math.min(to.size(), Math.max(0, r.getInt("page_size", 0))));
		if (mass && !text.isEmpty() && !to.isEmpty() && me.point >= cost) {
			for (State.User u : to) deliver(me, u, text);
			me.point -= cost;
			m.put("result", "Y");
		}
		return Reply.json(s.pointAndItems(me, m));
	}
}
