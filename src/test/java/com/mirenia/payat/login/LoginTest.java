/*
 * Checks how the app starts and logs in: launch opens Login with its ID, password and log-in
 * labels, and a store master reaches MainMenu with the store's name shown, its screen name saved
 * in preferences and a token held by PayAtSingleton. Wrong passwords, a refused store status and
 * empty fields each show a dialog and open no menu. The last test reproduces an account switch by
 * giving UserData.logout a sealed password and handing the intent it starts back to Login.
 */
package com.mirenia.payat.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mirenia.main.MainMenu;
import com.mirenia.payat.AppRun;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.SimpleCrypto;
import com.mirenia.util.UserData;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

/** The start and the log-in, through the screen against the server stand-in. */
public class LoginTest extends AppRun {

	@Test
	public void theAppStartsOnTheLogInScreen() throws Exception {
		Activity screen = launch();
		assertTrue(screen instanceof Login);
		assertTrue(texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("아이디", "비밀번호", "로그인")));
	}

	@Test
	public void theStoreMasterLogsInToTheMainMenu() throws Exception {
		Activity menu = logInAsStore();
		assertTrue(menu instanceof MainMenu);
		assertTrue(texts(menu.getWindow().getDecorView()).contains("페이앳 카페(Master)"));
		assertEquals("store1", new PrefUtil(menu).getPrefData("key_screen_name", ""));
		assertNotNull(PayAtSingleton.getInstance().getToken());
	}

	@Test
	public void refusalsShowTheirMessageOnTheLogInScreen() throws Exception {
		Activity login = launch();
		// logIn returns null when no menu opens, so each refusal is checked through the dialog it
		// shows.
		assertNull(logIn(login, "store1", "pass9999"));
		assertTrue(dialogTexts().contains("아이디 또는 비밀번호가 일치하지 않습니다."));

		// With the store's pg_account_status set to "05", even the right password is refused.
		server.find("stores", "group_no", "100").put("pg_account_status", "05");
		assertNull(logIn(login, "store1", "pass1234"));
		assertTrue(dialogTexts().contains("접속불가능한 회원 타입입니다."));
	}

	@Test
	public void anEmptyFieldIsAskedForWithoutCallingTheServer() throws Exception {
		Activity login = launch();
		// An empty ID or an empty password is asked for in a dialog, and no menu opens.
		assertNull(logIn(login, "", "pass1234"));
		assertTrue(dialogTexts().contains("아이디를 입력해주세요."));
		assertNull(logIn(login, "store1", ""));
		assertTrue(dialogTexts().contains("비밀번호를 입력해주세요."));
	}

	@Test
	public void anAccountSwitchLogsInAgainWithTheSavedPassword() throws Exception {
		Activity login = launch();
		logIn(login, "store1", "pass1234");
		// Seals staff1's password from its SHA-256 key and the device UUID through SimpleCrypto,
		// in the form UserData.logout takes for a switch.
		String sealed = SimpleCrypto.encrypt(PayAtSingleton.getInstance().getUUID(), KkokjeeUtil.makeSha256Key("pass5678"));
		UserData.logout(login, "staff1", sealed, true);

		// Robolectric only records the intent that logout starts; delivering it to Login makes
		// Login log in as staff1.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(login, shadowOf(login).getNextStartedActivity());
		await(() -> !Login.isButtoneClick);
		Activity menu = next(login);
		assertTrue(menu instanceof MainMenu);
		assertTrue(texts(menu.getWindow().getDecorView()).contains("페이앳 카페(이직원)"));
	}
}
