// Part of the stand-in for the app's backend and the points-offer service: the data the server
// starts with (a few members with photos, coupon codes, terms, the app version, offers).
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

class Seed {

	static void fill(State s) {
		member(s, "minji", "민지", "2", "19990314", "서울 강남구", "37.4979", "127.0276", new Color(0xE57373));
		member(s, "seoyeon", "서연", "2", "19960521", "서울 마포구", "37.5563", "126.9220", new Color(0x64B5F6));
		member(s, "junho", "준호", "1", "19930802", "경기 성남시", "37.3947", "127.1112", new Color(0x81C784));

		s.coupons.put("WELCOME1", 300);
		s.coupons.put("GIFT1000", 1000);
		s.coupons.put("SPRING50", 50);

		s.terms.put("1", "제1조 (목적)|이 약관은 회원이 서비스를 이용하는 조건을 정합니다.|제2조 (회원)|회원은 가입 정보를 정확히 적어야 합니다.");
		s.terms.put("2", "개인정보 처리방침|아이디, 닉네임, 성별, 생년월일, 사진을 서비스 제공에 씁니다.|탈퇴하면 바로 지웁니다.");
		s.terms.put("3", "위치정보 이용약관|위치 공개를 켜면 다른 회원에게 거리와 지역이 보입니다.|설정에서 언제든 끌 수 있습니다.");
		s.version = "1.0";

		offer(s, 1, "퍼즐 게임", "P001", 100, new Color(0xFFB74D));
		offer(s, 2, "가계부", "P002", 150, new Color(0x4DB6AC));
		offer(s, 3, "날씨 알림", "P003", 50, new Color(0x9575CD));
	}

	private static void member(State s, String id, String nick, String sex, String birth, String location,
			String lat, String lon, Color color) {
		State.User u = new State.User();
		u.id = id;
		u.password = "1234";
		u.nickname = nick;
		u.sex = sex;
		u.birth = birth;
		u.location = location;
		u.latitude = lat;
		u.longitude = lon;
		State.Photo p = new State.Photo();
		p.idx = s.nextIdx();
		p.owner = id;
		p.regdate = State.now();
		p.jpeg = image(color, "jpg");
		s.photos.put(p.idx, p);
		u.photoIdx = p.idx;
		s.users.put(id, u);
	}

	private static void offer(State s, int idx, String name, String pid, int reward, Color color) {
		State.Offer o = new State.Offer();
		o.idx = idx;
		o.appName = name;
		o.pid = pid;
		o.reward = reward;
		o.png = image(color, "png");
		s.offers.add(o);
	}

	/** A plain one-colour picture. */
	static byte[] image(Color color, String format) {
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 300, 300);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
