// Part of the stand-in for the points-offer service (http://applog.example/APP/*.asp): offer lists
// as XML, the count, download requests that earn each offer's reward once per device, the access
// log, the offer-list page the web views load, the offer icons; and the ad-report receiver
// (/adlib/report) that ReportManager posts to.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Reply;

class Pas {

	static final String XML = "text/xml; charset=UTF-8";

	static void register(StubServer s) {
		s.on("/APP/intro_v3.asp", Pas::accessLog);
		s.on("/APP/pas_list_xml.asp", r -> xml(apps(open(r.get("phone"), ""))));
		s.on("/APP/pas_random_xml.asp", Pas::random);
		s.on("/APP/pas_count_xml.asp", r -> xml("<total_count>" + open(r.get("phone"), "").size() + "</total_count>"));
		s.on("/APP/pas_down.asp", r -> download(r, new String[] { r.get("pid") }));
		s.on("/APP/pas_down_all.asp", r -> download(r, r.get("pids").replace("%7C", "|").replace("%7c", "|").split("\\|")));
		s.on("/APP/pas_list.asp", Pas::page);
		s.on("/icon/*", Pas::icon);
		s.on("/adlib/report", r -> {
			Account.st().adReports.add(new java.util.HashMap<String, String>(r.params));
			return xml("<result>Y</result>");
		});
	}

	static Reply xml(String body) {
		return Reply.text(XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static boolean known(String v) {
		return !v.isEmpty() && !v.equals("null");
	}

	/** Whether this device (by uid) or phone already downloaded the offer. */
	static boolean downloaded(String phone, String uid, String pid) {
		for (State.Download d : Account.st().downloads) {
			if (d.pid.equals(pid) && (known(uid) && uid.equals(d.uid) || known(phone) && phone.equals(d.phone))) return true;
		}
		return false;
	}

	/** Offers not yet downloaded by the phone or device. */
	static List<State.Offer> open(String phone, String uid) {
		List<State.Offer> list = new ArrayList<State.Offer>();
		for (State.Offer o : Account.st().offers) {
			if (!downloaded(phone, uid, o.pid)) list.add(o);
		}
		return list;
	}

	static String apps(List<State.Offer> offers) {
		StringBuilder sb = new StringBuilder("<apps>");
		for (State.Offer o : offers) {
			sb.append("<app><idx>").append(o.idx).append("</idx><app_name>").append(esc(o.appName))
					.append("</app_name><pid>").append(esc(o.pid)).append("</pid><icon_filename>")
					.append(iconUrl(o)).append("</icon_filename><reward>").append(o.reward).append("</reward></app>");
		}
		return sb.append("</apps>").toString();
	}

	static String iconUrl(State.Offer o) {
		return "http://applog.example/icon/" + o.idx + ".png";
	}

	/** One open offer, taking turns through them. */
	static Reply random(Req r) {
		List<State.Offer> list = open(r.get("phone"), "");
		List<State.Offer> one = new ArrayList<State.Offer>();
		if (!list.isEmpty()) one.add(list.get(Account.st().randomTurn++ % list.size()));
		return xml(apps(one));
	}

	/** Records each offer not yet taken by this device and answers the rewards earned. */
	static Reply download(Req r, String[] pids) {
		State s = Account.st();
		String phone = r.get("phone"), uid = r.get("uid");
		int total = 0;
		boolean already = false;
		if (!known(phone) && !known(uid)) pids = new String[0];
		for (String pid : pids) {
			for (State.Offer o : s.offers) {
				if (!o.pid.equals(pid.trim())) continue;
				if (downloaded(phone, uid, o.pid)) {
					already = true;
					continue;
				}
				State.Download d = new State.Download();
				d.phone = phone;
				d.uid = uid;
				d.pid = o.pid;
				d.cpcode = r.get("cpcode");
				d.reward = o.reward;
				d.regdate = State.now();
				s.downloads.add(d);
				total += o.reward;
			}
		}
		String result = total > 0 ? "P0000" : already ? "P9102" : pids.length == 0 ? "P9003" : "P9001";
		return xml("<response><result>" + result + "</result><total_reward>" + total + "</total_reward></response>");
	}

	static Reply accessLog(Req r) {
		Account.st().accessLogs.add(new java.util.HashMap<String, String>(r.params));
		return xml("<response><result>Y</result></response>");
	}

	/** The offer-list page: one pas:<pid> link per open offer and a pasall: link for all of them. */
	static Reply page(Req r) {
		List<State.Offer> list = open(r.get("phone"), "");
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>무료 포인트</title></head><body>"
				+ "<h3>앱 설치하고 포인트 받기</h3><ul>");
		StringBuilder all = new StringBuilder();
		int sum = 0;
		for (State.Offer o : list) {
			sb.append("<li><img src=\"").append(iconUrl(o)).append("\" width=\"48\" height=\"48\"> ")
					.append(esc(o.appName)).append(" (").append(o.reward).append("P) <a href=\"pas:")
					.append(esc(o.pid)).append("\">받기</a></li>");
			all.append(all.length() == 0 ? "" : "|").append(o.pid);
			sum += o.reward;
		}
		sb.append("</ul>");
		if (list.isEmpty()) sb.append("<p>받을 수 있는 앱이 없습니다.</p>");
		else sb.append("<p><a href=\"pasall:").append(esc(all.toString())).append("\">모두 받기 (").append(sum).append("P)</a></p>");
		return Reply.text("text/html; charset=UTF-8", sb.append("</body></html>").toString());
	}

	static Reply icon(Req r) {
		for (State.Offer o : Account.st().offers) {
			if (r.path.endsWith("/" + o.idx + ".png")) return new Reply(200, "image/png", o.png);
		}
		return Reply.missing();
	}
}
