// Part of the stand-in for the app's backend: album photos (list, upload, set as profile, delete),
// photo comments, and the uploaded pictures served back at /upload/photo/<idx>.jpg.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

class Photos {

	static final int PHOTO_ITEM = 3;

	static void register(StubServer s) {
		s.on("/APP/profile_photo_list.asp", Photos::list);
		s.on("/APP/profile_photo_input.asp", Photos::upload);
		s.on("/APP/my_photo_set_profile.asp", Photos::setProfile);
		s.on("/APP/my_photo_delete.asp", Photos::delete);
		s.on("/APP/photo_comment_list.asp", Photos::comments);
		s.on("/APP/photo_comment.asp", Photos::comment);
		s.on("/APP/photo_comment_delete.asp", Photos::commentDelete);
		s.on("/upload/photo/*", Photos::image);
	}

	static State.Photo store(State.User owner, byte[] jpeg) {
		State s = Account.st();
		State.Photo p = new State.Photo();
		p.idx = s.nextIdx();
		p.owner = owner.id;
		p.jpeg = jpeg;
		p.regdate = State.now();
		s.photos.put(p.idx, p);
		return p;
	}

	static int commentCount(State.Photo p) {
		int n = 0;
		for (State.Comment c : Account.st().comments) {
			if (c.pidx == p.idx) n++;
		}
		return n;
	}

	/** The owner's album, newest first; a viewer without the photo item pays for it when pid=UPID010 comes. */
	static Reply list(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id")), owner = s.user(r.get("s_id"));
		Map<String, Object> m = s.pointAndItems(me, Account.result("N"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		m.put("list", list);
		if (owner == null) return Reply.json(m);
		if (me != owner && r.get("pid").equals(State.ITEM_PIDS[PHOTO_ITEM])) {
			if (me == null) return Reply.json(m);
			if (!s.hasItem(me, PHOTO_ITEM)) {
				int cost = State.COSTS.get(State.ITEM_PIDS[PHOTO_ITEM]);
				if (me.point < cost) return Reply.json(m);
				me.point -= cost;
				s.openItem(me, PHOTO_ITEM);
				s.pointAndItems(me, m);
			}
		}
		m.put("result", "Y");
		m.put("idx", owner.photoIdx);
		for (State.Photo p : s.photosOf(owner)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("idx", p.idx);
			row.put("photo", s.photoUrl(p.idx));
			row.put("regdate", p.regdate);
			row.put("comment_cnt", commentCount(p));
			list.add(row);
		}
		return Reply.json(m);
	}

	static Reply upload(Req r) {
		State.User me = Account.st().user(r.get("id"));
		byte[] jpeg = r.files.get("photo");
		if (me == null || jpeg == null || jpeg.length == 0) return Account.no();
		State.Photo p = store(me, jpeg);
		if (me.photoIdx == 0) me.photoIdx = p.idx;
		return Account.ok();
	}

	private static State.Photo mine(Req r, State.User me) {
		State.Photo p = Account.st().photos.get(r.getInt("p_idx", 0));
		return p != null && me != null && p.owner.equals(me.id) ? p : null;
	}

	static Reply setProfile(Req r) {
		State.User me = Account.st().user(r.get("id"));
		State.Photo p = mine(r, me);
		if (p == null) return Account.no();
		me.photoIdx = p.idx;
		return Account.ok();
	}

	static Reply delete(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		State.Photo p = mine(r, me);
		if (p == null) return Account.no();
		s.photos.remove(p.idx);
		s.comments.removeIf(c -> c.pidx == p.idx);
		if (me.photoIdx == p.idx) {
			List<State.Photo> left = s.photosOf(me);
			me.photoIdx = left.isEmpty() ? 0 : left.get(0).idx;
		}
		return Account.ok();
	}

	/** Comments of photo pidx, oldest first, each with its writer's fields. */
	static Reply comments(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (State.Comment c : s.comments) {
			State.User u = s.user(c.id);
			if (c.pidx != r.getInt("pidx", 0) || u == null) continue;
			Map<String, Object> full = s.userJson(u, me);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("idx", c.idx);
			for (String k : new String[] { "id", "nickname", "sex", "age", "photo" }) row.put(k, full.get(k));
			row.put("regdate", c.regdate);
			row.put("comment", c.comment);
			rows.add(row);
		}
		return Reply.json(Members.rows(r, rows));
	}

	static Reply comment(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		State.Photo p = s.photos.get(r.getInt("pidx", 0));
		String text = r.get("comment").trim();
		if (me == null || p == null) return Account.no();
		if (text.isEmpty()) return Account.error("N", "댓글을 입력해 주세요.");
		State.Comment c = new State.Comment();
		c.idx = s.nextIdx();
		c.pidx = p.idx;
		c.id = me.id;
		c.comment = text;
		c.regdate = State.now();
		s.comments.add(c);
		if (!p.owner.equals(me.id)) s.alim(s.user(p.owner), me, "18", me.nickname + "님이 회원님의 사진에 댓글을 남겼습니다.");
		return Account.ok();
	}

	/** The writer or the photo's owner may delete a comment. */
	static Reply commentDelete(Req r) {
		State s = Account.st();
		State.User me = s.user(r.get("id"));
		for (State.Comment c : s.comments) {
			State.Photo p = s.photos.get(c.pidx);
			if (c.idx == r.getInt("idx", 0) && me != null && (c.id.equals(me.id) || p != null && p.owner.equals(me.id))) {
				s.comments.remove(c);
				return Account.ok();
			}
		}
		return Account.error("N", "삭제할 수 없는 댓글입니다.");
	}

	static Reply image(Req r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		State.Photo p = null;
		if (name.matches("\\d+\\.jpg")) p = Account.st().photos.get(Integer.parseInt(name.replace(".jpg", "")));
		return p == null ? Reply.missing() : new Reply(200, "image/jpeg", p.jpeg);
	}
}
