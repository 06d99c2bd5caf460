/*
 * Robolectric tests of messaging: sending from a chat screen, fetching pushed messages into the
 * local database, the conversation list and its edit mode, paid mass messages, the share button,
 * and the message, notice and network popups. Helpers add messages to StubServer.state, deliver a
 * GCM broadcast and run the GCMIntentService it starts, read the local DBManager store, and log in
 * with or without item 2. NotifyManager's isOn, isChatOn and isPopOn are static, so each test
 * first sets them to false. Fetches run off the main thread, so tests wait for them with until.
 */
package com.brisania.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisania.g.act.ChatActivity;
import com.brisania.g.act.MsgAllActivity;
import com.brisania.g.act.MyChatActivity;
import com.brisania.g.act.PointBuyGGPActivity;
import com.brisania.g.act.ProfileActivity;
import com.brisania.g.act.SearchActivity;
import com.brisania.g.act.SearchOptActivity;
import com.brisania.g.act.SettingActivity;
import com.brisania.g.bean.MMessage;
import com.brisania.g.bean.User;
import com.brisania.g.controller.NotifyManager;
import com.brisania.g.data.DBManager;
import com.brisania.g.data.MData;
import com.brisania.g.setting.PrefManager;
import com.brisania.g.ui.PopMsg;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/** Chat, incoming messages by push, conversation list, mass message, share, popups. */
public class ChatTest extends AppTest {

	@Before
	public void screensOff() {
		// These static flags outlive a single test, so they are cleared to make each test start as
		// if no screen or popup were showing.
		NotifyManager.isOn = NotifyManager.isChatOn = NotifyManager.isPopOn = false;
	}

	/** A message from one member to another, as msg_send.asp stores it. */
	static State.Msg serverMsg(String from, String to, String text) {
		State.Msg m = new State.Msg();
		// Takes the server's next index, which the push fetch later compares with lastMsgIdx.
		m.idx = StubServer.state.nextIdx();
		m.from = from;
		m.to = to;
		m.msg = text;
		m.regdate = State.now();
		StubServer.state.messages.add(m);
		return m;
	}

	/** Does GCM's part: broadcasts a message to the app, and runs the push service that its receiver starts. */
	static void push(Intent extras) {
		Application app = RuntimeEnvironment.getApplication();
		// The category is the app's package name, so the app's own GCM receiver takes the
		// broadcast.
		app.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE).addCategory(app.getPackageName()).putExtras(extras));
		// Idling lets the receiver run, and the receiver queues the service start checked next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service is created and started by hand, because the shadow only records the start.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}

	static List<MMessage> localMsgs(String me, String partner) {
		DBManager db = new DBManager();
		List<MMessage> l = db.getMessageList(me, partner);
		// Each helper opens its own DBManager and closes it, so no handle stays open while app
		// code runs.
		db.close();
		return l;
	}

	/** Hands over a push and waits until the app has fetched up to the given message. */
	static void pushed(State.Msg last) {
		push(new Intent());
		// lastMsgIdx reaching the last message's idx means the fetch has stored every message up
		// to that one.
		until(() -> PrefManager.getInstance().getPrefInt(MData.getMainContext(), "lastMsgIdx", 0) == last.idx);
	}

	static int chatPartners() {
		DBManager db = new DBManager();
		int n = db.getChatUserCount();
		db.close();
		return n;
	}

	static void signIn(String id, boolean chatItem) {
		// Item 2 is the one-day chat item; holding it lets a chat open without a purchase offer.
		if (chatItem) StubServer.state.openItem(StubServer.state.user(id), 2);
		login(id, "1234");
		NotifyManager.isOn = false; // the login screen has finished; Robolectric does not pause it
	}

	static ChatActivity chatWith(String id) {
		Intent i = new Intent(MData.getMainContext(), ChatActivity.class).putExtra("id", id);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		TextView title = chat.findViewById(R.id.tv_title);
		// A filled-in title shows that the partner's profile has loaded.
		until(() -> title.getText().length() > 0);
		return chat;
	}

	@Test
	public void profileChatButtonOffersItemThenMessageIsSent() {
		// Starts with 500 points; buying the chat item below leaves 300, so the item costs 200.
		StubServer.state.user("minji").point = 500;
		signIn("minji", false);
		User seoyeon = new User();
		seoyeon.set_id("seoyeon");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
				new Intent().putExtra("user", seoyeon)).setup().get();
		profile.findViewById(R.id.btn_paper).performClick();
		// Accepts the offer to buy the chat item.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = nextStarted(profile);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("seoyeon", next.getStringExtra("id"));
		assertTrue(StubServer.state.hasItem(StubServer.state.user("minji"), 2));
		assertEquals(300, StubServer.state.user("minji").point);

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		TextView title = chat.findViewById(R.id.tv_title);
		until(() -> title.getText().toString().equals("서연"));
		assertTrue(shadowOf(chat.getApplication()).getRegisteredReceivers().stream() // other apps' broadcasts can't reach it
				.anyMatch(w -> w.broadcastReceiver == chat.popupReceiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		EditText et = chat.findViewById(R.id.msg);
		et.setText("안녕하세요");
		// Sends one message with the send button and one with the keyboard's send action; both
		// must clear the field.
		chat.findViewById(R.id.btn_ok).performClick();
		et.setText("반가워요");
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Waits until both messages are in the local store.
		until(() -> localMsgs("minji", "seoyeon").size() == 2);
		assertEquals("", et.getText().toString());
		assertEquals(2, ((ListView) chat.findViewById(R.id.lv_main)).getAdapter().getCount());
		assertEquals(2, StubServer.state.messages.size());
		State.Msg sent = StubServer.state.messages.get(1);
		// Joined into one string so a single assert checks sender, receiver and text.
		assertEquals("minji>seoyeon:반가워요", sent.from + ">" + sent.to + ":" + sent.msg);
		assertEquals("안녕하세요", localMsgs("minji", "seoyeon").get(0).getMessage());
	}

	@Test
	public void emptyMessageOrBlockedPartnerIsNotSent() {
		signIn("minji", true);
		ChatActivity chat = chatWith("seoyeon");
		// An empty field is refused before any request is made.
		chat.findViewById(R.id.btn_ok).performClick();
		assertEquals(chat.getString(R.string.msg_input_msg), ShadowToast.getTextOfLatestToast());

		// The partner's block on minji is only known to the server, which refuses the send, and
		// the refusal shows as a toast.
		StubServer.state.user("seoyeon").blocks.add("minji");
		((EditText) chat.findViewById(R.id.msg)).setText("hi");
		chat.findViewById(R.id.btn_ok).performClick();
		// Waits until the toast differs from the empty-field toast, which means the server's
		// answer is shown.
		until(() -> !chat.getString(R.string.msg_input_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("차단된 회원과는 대화할 수 없습니다.", ShadowToast.getTextOfLatestToast());

		// Once minji's own block list holds the partner, a new chat screen refuses the send
		// without reaching the server, as the empty message lists below show.
		StubServer.state.user("minji").blocks.add("seoyeon");
		ChatActivity blocked = chatWith("seoyeon");
		((EditText) blocked.findViewById(R.id.msg)).setText("hi");
		blocked.findViewById(R.id.btn_ok).performClick();
		assertEquals(chat.getString(R.string.msg_blocked_user), ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.state.messages.isEmpty());
		assertTrue(localMsgs("minji", "seoyeon").isEmpty());
	}

	@Test
	public void chatWithAnUnknownMemberCloses() {
		signIn("minji", true);
		Intent i = new Intent(MData.getMainContext(), ChatActivity.class).putExtra("id", "nobody");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		// The partner lookup for an unknown id fails, and the screen finishes with the error
		// toast.
		until(chat::isFinishing);
		assertEquals(chat.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushFetchesStoresBroadcastsAndNotifies() {
		signIn("minji", false);
		// The home screen is set up so the test can read its unread badge.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		State.Msg m = serverMsg("seoyeon", "minji", "잘 지내요?");
		pushed(m);
		assertEquals("잘 지내요?", localMsgs("minji", "seoyeon").get(0).getMessage());
		DBManager db = new DBManager();
		// The chat list shows the sender's nickname, not the sender's id.
		assertEquals("서연", db.getChatList().get(0).getSender());
		MMessage stored = db.getMessage(1); // the first stored message
		assertEquals("서연:잘 지내요?", stored.getSender() + ":" + stored.getMessage());
		db.close();
		// The home badge counts the one unread message.
		assertEquals("1", ((TextView) home.findViewById(R.id.tv_alim_num)).getText().toString());
		// The app sends a broadcast with action "10001", limited to its own package.
		Intent broadcast = shadowOf(home.getApplication()).getBroadcastIntents().stream().filter(b -> "10001".equals(b.getAction())).findFirst().get();
		assertEquals(home.getPackageName(), broadcast.getPackage());
		pushed(serverMsg("junho", "minji", "안녕"));
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Set<String> opens = new HashSet<String>();
		// There is one notification per sender, each opening the conversation list with that
		// sender's id.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MyChatActivity.class.getName(), open.getComponent().getClassName());
			opens.add(open.getStringExtra("id"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("seoyeon", "junho")), opens);
	}

	@Test
	public void secondPushFetchesOnlyNewerMessages() {
		signIn("minji", false);
		// The second push must fetch only the message newer than lastMsgIdx; fetching everything
		// again would store the first message twice and give three.
		pushed(serverMsg("seoyeon", "minji", "첫째"));
		pushed(serverMsg("seoyeon", "minji", "둘째"));
		List<MMessage> l = localMsgs("minji", "seoyeon");
		assertEquals(2, l.size());
		assertEquals("둘째", l.get(1).getMessage());
	}

	@Test
	public void chatListShowsPartnersAndEditModeDeletesLocally() {
		signIn("minji", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		pushed(serverMsg("seoyeon", "minji", "안녕"));
		// The home screen's unread counter opens the conversation list.
		home.findViewById(R.id.btn_chat_cnt).performClick();
		assertEquals(MyChatActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.menu_03).performClick();
		MyChatActivity list = Robolectric.buildActivity(MyChatActivity.class, nextStarted(home)).setup().get();
		ListView lv = list.findViewById(R.id.lv_main);
		until(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(((TextView) row.findViewById(R.id.tv_nick)).getText().toString().startsWith("서연"));
		assertEquals("안녕", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
		// The row's badge shows the one unread message.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_alim_num)).getText().toString());
		lv.performItemClick(row, 0, 0);
		Intent chat = nextStarted(list);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("seoyeon", chat.getStringExtra("id"));

		// btn_done switches the list into edit mode, where each row shows a delete button.
		list.findViewById(R.id.btn_done).performClick();
		until(() -> lv.getAdapter().getCount() == 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion is local only: the partner and the messages leave the device database, while
		// the server keeps its one message.
		until(() -> chatPartners() == 0);
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(localMsgs("minji", "seoyeon").isEmpty());
		assertEquals(1, StubServer.state.messages.size());
	}

	@Test
	public void massMessageReachesSearchedMembersAndSpendsPoints() {
		StubServer.state.user("minji").point = 500;
		signIn("minji", false);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.btn_search_option).performClick();
		SearchOptActivity opt = Robolectric.buildActivity(SearchOptActivity.class, nextStarted(search)).setup().get();
		((Spinner) opt.findViewById(R.id.spinn_range)).setSelection(3);
		// The idle lets the range spinner's selection listener run before done is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		opt.findViewById(R.id.btn_done).performClick();
		search.findViewById(R.id.btn_msgall).performClick();
		MsgAllActivity all = Robolectric.buildActivity(MsgAllActivity.class, nextStarted(search)).setup().get();
		((EditText) all.findViewById(R.id.et_msg)).setText("모두 안녕");
		// btn_msg_all01 sends to the searched members. Here it moves points from 500 to 400, a
		// cost of 100, and creates two messages.
		all.findViewById(R.id.btn_msg_all01).performClick();
		until(all::isFinishing);
		assertEquals(all.getString(R.string.msg_msg_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(400, StubServer.state.user("minji").point);
		assertEquals(2, StubServer.state.messages.size());
		for (State.Msg m : StubServer.state.messages) assertEquals("minji:모두 안녕", m.from + ":" + m.msg);
	}

	@Test
	public void massMessageWithTooFewPointsOpensTopUp() {
		signIn("minji", false);
		MsgAllActivity all = Robolectric.buildActivity(MsgAllActivity.class, new Intent().putExtra("keyword", "")).setup().get();
		((EditText) all.findViewById(R.id.et_msg)).setText("모두 안녕");
		// With only the join points, this send option cannot be paid for. The top-up screen opens
		// with the 180 points it needs in usepoint, and nothing is sent or charged.
		all.findViewById(R.id.btn_msg_all02).performClick();
		Intent next = nextStarted(all);
		assertEquals(PointBuyGGPActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(180, next.getIntExtra("usepoint", 0));
		assertTrue(StubServer.state.messages.isEmpty());
		assertEquals(State.JOIN_POINT, StubServer.state.user("minji").point);
	}

	@Test
	public void kakaoShareButtonShowsOnlyWithKakaoTalk() {
		signIn("minji", false);
		MyChatActivity without = Robolectric.buildActivity(MyChatActivity.class).setup().get();
		assertEquals(View.GONE, without.findViewById(R.id.btn_kakao).getVisibility());

		ResolveInfo kakao = new ResolveInfo();
		kakao.activityInfo = new ActivityInfo();
		kakao.activityInfo.packageName = "com.kakao.talk";
		kakao.activityInfo.name = "com.kakao.talk.Link";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendappdata")), kakao);
		MyChatActivity with = Robolectric.buildActivity(MyChatActivity.class).setup().get();
		View share = with.findViewById(R.id.btn_kakao);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		Intent link = nextStarted(with);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("kakaolink", link.getData().getScheme());
		// The share link carries the share text as its msg query parameter.
		assertEquals(with.getString(R.string.msg_share_friend), link.getData().getQueryParameter("msg"));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The setting screen's share row follows the same check.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.ly_kakao).getVisibility());
	}

	@Test
	public void chatPopupReplyOffersItemThenOpensChat() {
		StubServer.state.user("minji").point = 500;
		signIn("minji", false);
		// Shows the popup for an incoming message; its start intent is reused below for a second
		// popup.
		NotifyManager.showMsgPop("seoyeon", "서연", "2", "", "뭐 해요?");
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PopMsg pop = Robolectric.buildActivity(PopMsg.class, i).setup().get();
		assertEquals("서연", ((TextView) pop.findViewById(R.id.tv_nick)).getText().toString());
		assertEquals("뭐 해요?", ((TextView) pop.findViewById(R.id.tv_msg)).getText().toString());
		assertTrue(NotifyManager.isPopOn);
		pop.findViewById(R.id.btn_ok).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Without the chat item, replying first offers to buy it, at a cost of 200 (500 down to
		// 300).
		assertTrue(shadowOf(offer).getMessage().toString().startsWith(pop.getString(R.string.msg_check_point_chat)));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent chat = nextStarted(pop);
		assertTrue(pop.isFinishing());
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("seoyeon", chat.getStringExtra("id"));
		assertEquals(300, StubServer.state.user("minji").point);

		// Opens the same popup again; the item is now owned, so replying opens the chat with no
		// offer and no charge.
		PopMsg again = Robolectric.buildActivity(PopMsg.class, i).setup().get();
		again.findViewById(R.id.btn_ok).performClick();
		chat = nextStarted(again);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("seoyeon", chat.getStringExtra("id"));
		assertEquals(300, StubServer.state.user("minji").point);
	}

	@Test
	public void noticePushShowsPopupWhileAScreenIsOnElseNotification() {
		signIn("minji", false);
		Intent notice = new Intent().putExtra("ui_code", "14").putExtra("idx", "7").putExtra("msg", "새 공지");
		// With no screen on, each push ends as a notification that opens SingleBook with the
		// push's ui_code.
		push(notice);
		NotificationManager nm = (NotificationManager) MData.getMainContext().getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).size() == 1);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(SingleBook.class.getName(), open.getComponent().getClassName());
		assertEquals("14", open.getStringExtra("ui_code"));
		push(new Intent().putExtra("ui_code", "13").putExtra("idx", "8").putExtra("msg", "새 쪽지"));
		until(() -> shadowOf(nm).size() == 2);
		Set<String> codes = new HashSet<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) codes.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ui_code"));
		assertEquals(new HashSet<String>(Arrays.asList("14", "13")), codes);

		// With a screen set up, the same push starts a PopMsg instead of adding a notification.
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Cleared so the wait below finds the popup and not the home screen's own starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		push(notice);
		Intent[] pop = new Intent[1];
		until(() -> (pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		PopMsg p = Robolectric.buildActivity(PopMsg.class, pop[0]).setup().get();
		assertEquals("새 공지", ((TextView) p.findViewById(R.id.tv_msg)).getText().toString());
		p.findViewById(R.id.btn_ok).performClick();
		assertTrue(p.isFinishing());
		// The popup adds no new notification.
		assertEquals(2, shadowOf(nm).size());
	}

	@Test
	public void networkPopupClosesOnReconnection() {
		PopMsg net = Robolectric.buildActivity(PopMsg.class, new Intent().putExtra("mode", "net")).setup().get();
		assertEquals(net.getString(R.string.msg_net_error), ((TextView) net.findViewById(R.id.tv_msg)).getText().toString());
		// A connectivity broadcast without EXTRA_NO_CONNECTIVITY counts as reconnected, which
		// closes the popup.
		net.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(net.isFinishing());
	}

	@Test
	public void lostConnectionShowsNetworkPopupOnce() {
		signIn("minji", false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Cleared so the network popup is the first start queued.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		home.sendBroadcast(lost);
		shadowOf(Looper.getMainLooper()).idle();
		Intent pop = shadowOf(home).getNextStartedActivity();
		assertEquals("net", pop.getStringExtra("mode"));
		// Setting up the popup marks it as shown, so the second loss of connection starts nothing.
		Robolectric.buildActivity(PopMsg.class, pop).setup();
		home.sendBroadcast(lost);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
