/*
 * Drives the main menu Activity under Robolectric after AppRun's logInAsStore, against the AppRun
 * server. Tests that need other answers change the server's records or data before logging in, or
 * replace the server afterwards. notice waits for the menu's notice WebView or for the ask-again
 * dialog. click performs a button click and returns the Activity intent it started. openDrawer
 * opens the sliding drawer and lets its animation finish. Outcomes are read from started intents,
 * dialog texts, the activity's result and the saved session.
 */
package com.mirenia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.SlidingDrawer;

import com.mirenia.main.popup.AddAccountListDialog;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.help.HelpMain;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.payat.host.PayServer;
import com.mirenia.payat.login.Login;
import com.mirenia.payat.merchant.merchantDocument;
import com.mirenia.payat.more.AppSetting;
import com.mirenia.payat.more.chat.GroupChat;
import com.mirenia.payat.notice.RootNotice;
import com.mirenia.payat.setting.Setting;
import com.mirenia.payat.solution.SolutionDialog;
import com.mirenia.payat.transactions.RootTransactions;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The main menu after log-in: the newest notice, its buttons and drawer, leaving it and logging out. */
public class MainMenuTest extends AppRun {

	/**
	 * The dialog text that notice() and the empty-list test wait for when the notice request
	 * brings nothing.
	 */
	private static final String ASK_AGAIN = "공지사항 요청에 실패하였습니다.\n재요청 하시겠습니까?";

	/** The notice the menu shows once the server has answered; null if it offers to ask again. */
	private static String notice(Activity menu) throws Exception {
		ShadowWebView web = shadowOf((WebView) menu.findViewById(R.id.notice_webview));
		// Waiting for either outcome lets a failed request end the wait too.
		await(() -> web.getLastLoadDataWithBaseURL() != null || dialogTexts().contains(ASK_AGAIN));
		// data holds the HTML that was passed to loadDataWithBaseURL.
		return web.getLastLoadDataWithBaseURL() == null ? null : web.getLastLoadDataWithBaseURL().data;
	}

	private static Intent click(Activity screen, int button) {
		screen.findViewById(button).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void openDrawer(Activity menu) {
		((SlidingDrawer) menu.findViewById(R.id.slide)).animateOpen();
		// One second of looper time lets the drawer animation complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void theMenuShowsTheNewestNoticeAndRoutesEachButton() throws Exception {
		Activity menu = logInAsStore();
		String newest = notice(menu);
		assertTrue(newest.contains("현금영수증 발행 방법") && newest.contains("2024.04.02"));
		// Only the newest notice is shown; an older subject must not appear.
		assertFalse(newest.contains("카드 리더기 점검 안내"));

		// The first card click opens the StartPayat practice screen. Only after completing it does
		// the card button lead to the tab view with type 2143.
		Activity practice = show(click(menu, R.id.btn_main_card));
		assertTrue(practice instanceof StartPayat);
		practice.findViewById(R.id.btn_complete).performClick();
		assertEquals("2143", click(menu, R.id.btn_main_card).getStringExtra("type"));
		Intent cash = click(menu, R.id.btn_main_cash);
		assertEquals(MainTabView.class.getName(), cash.getComponent().getClassName());
		assertEquals("1234", cash.getStringExtra("type"));
		assertEquals(RootTransactions.class.getName(), click(menu, R.id.btn_main_list).getComponent().getClassName());
		assertEquals(Setting.class.getName(), click(menu, R.id.btn_main_manage_store).getComponent().getClassName());
		menu.findViewById(R.id.btn_solution).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SolutionDialog);
		menu.findViewById(R.id.btn_account_dialog).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AddAccountListDialog);

		openDrawer(menu);
		assertEquals(RootNotice.class.getName(), click(menu, R.id.drawer_notice_more).getComponent().getClassName());
		assertEquals(GroupChat.class.getName(), click(menu, R.id.btn_drawer_menu_chat).getComponent().getClassName());
		assertEquals(AppSetting.class.getName(), click(menu, R.id.btn_drawer_menu_set).getComponent().getClassName());
		assertEquals(HelpMain.class.getName(), click(menu, R.id.btn_drawer_menu_help).getComponent().getClassName());
	}

	@Test
	public void anUnfinishedSignUpOrNoCashRightTurnsTheButtonsAside() throws Exception {
		// An account still mid sign-up, and a store without cash rights.
		server.find("accounts", "screen_name", "store1").put("step", "on_progress");
		server.find("stores", "group_no", "100").put("enable_cash", "no").put("cash_disable_message", "");
		Activity menu = logInAsStore();
		// Both buttons go to merchantDocument while sign-up is unfinished.
		assertEquals(merchantDocument.class.getName(), click(menu, R.id.btn_main_list).getComponent().getClassName());
		assertEquals(merchantDocument.class.getName(), click(menu, R.id.btn_main_manage_store).getComponent().getClassName());
		// Cash starts nothing and shows the no-rights dialog instead.
		assertNull(click(menu, R.id.btn_main_cash));
		assertTrue(dialogTexts().contains("현금결제 권한이 없습니다."));
	}

	@Test
	public void backClosesTheDrawerThenAsksBeforeLeaving() throws Exception {
		Activity menu = logInAsStore();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		openDrawer(menu);
		// The first back press only closes the open drawer, with no exit question.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(((SlidingDrawer) menu.findViewById(R.id.slide)).isOpened());
		assertFalse(dialogTexts().contains("페이앳을 종료하시겠습니까?"));

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The negative button dismisses the question and keeps the menu open.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(dialogTexts().contains("페이앳을 종료하시겠습니까?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(menu.isFinishing());
		// Confirming leaves with result code 100 and the payat_finish extra, so the caller can
		// tell an exit apart.
		assertEquals(100, shadowOf(menu).getResultCode());
		assertEquals("payat_finish", shadowOf(menu).getResultIntent().getStringExtra("payat_finish"));
	}

	@Test
	public void logOutEndsTheSessionAndOpensTheLogInScreen() throws Exception {
		Activity menu = logInAsStore();
		notice(menu);
		openDrawer(menu);
		menu.findViewById(R.id.btn_drawer_menu_center).performClick();
		assertTrue(dialogTexts().contains("로그아웃 하시겠습니까?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		await(menu::isFinishing);
		assertEquals(Login.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Log-out clears the token in PayAtSingleton and the saved screen name.
		assertNull(PayAtSingleton.getInstance().getToken());
		assertEquals("", new PrefUtil(menu).getPrefData("key_screen_name", ""));
	}

	@Test
	public void aRefusedLogOutKeepsTheSession() throws Exception {
		Activity menu = logInAsStore();
		notice(menu);
		// Replacing the server after log-in makes the log-out call fail, as the asserts below
		// show.
		server.stop();
		server = PayServer.start(menu.getApplication());
		String token = PayAtSingleton.getInstance().getToken();
		openDrawer(menu);
		menu.findViewById(R.id.btn_drawer_menu_center).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The progress dialog closing marks the end of the failed request.
		await(() -> !dialogTexts().contains("로그아웃 처리중입니다."));
		assertFalse(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(token, PayAtSingleton.getInstance().getToken());
		assertEquals("store1", new PrefUtil(menu).getPrefData("key_screen_name", ""));
	}

	@Test
	public void aNoticeListTheServerAnswersWithNothingOffersToAskAgain() throws Exception {
		// The original list is kept aside so it can be restored with a fourth notice once the
		// empty answer has been seen.
		JSONArray notices = server.data.getJSONArray("notices");
		server.data.put("notices", new JSONArray());
		Activity menu = logInAsStore();
		assertNull(notice(menu));
		assertTrue(dialogTexts().contains(ASK_AGAIN));

		// write_dt comes in compact digits, and the menu shows it with dots. The subject's & and
		// the contents' HTML must come through as given.
		server.data.put("notices", notices.put(new JSONObject().put("no", "4").put("write_dt", "20240501")
				.put("subject", "5월 이벤트 & 할인").put("contents", "<b>50% 할인</b>")));
		// The positive button of the ask-again dialog repeats the request.
		press(R.id.positiveButton);
		String newest = notice(menu);
		assertTrue(newest.contains("5월 이벤트 & 할인") && newest.contains("<b>50% 할인</b>") && newest.contains("2024.05.01"));
	}
}
