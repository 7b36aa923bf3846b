/*
 * Runs the log-in screen's account features under Robolectric: finding an ID by name and email,
 * mailing a password reset, adding accounts through the add-account dialog and its secure keypad,
 * switching to a listed account, removing one, and a manager's store search in account change.
 * Each flow opens a screen from a button, clicks through it and reads the dialogs, toasts and
 * lists that result. Mail the app asks the server to send lands in server.sent, which the tests
 * inspect. The switch tests hand the intent that starts Login back to the existing log-in activity
 * through relogin, because Robolectric does not start activities by itself.
 */
package com.mirenia.payat.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mirenia.main.popup.AddAccountDialog;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.login.search.LoginSearchID;
import com.mirenia.payat.login.search.LoginSearchPW;
import com.mirenia.util.PrefUtil;
import com.quarira.transkey.Key;
import com.quarira.transkey.KeypadView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Find ID, reset password, add and switch accounts, and the managers' account change, from the log-in screen. */
public class AccountsTest extends AppRun {

	/** Opens the screen that the log-in screen's button starts. */
	private Activity fromLogin(int button) throws Exception {
		// Each call launches a fresh log-in screen, so every flow starts from its own root
		// activity.
		Activity login = launch();
		login.findViewById(button).performClick();
		return next(login);
	}

	private static void type(View parent, int field, String text) {
		((EditText) parent.findViewById(field)).setText(text);
	}

	private Activity searchId(String name, String email) throws Exception {
		Activity root = fromLogin(R.id.btn_login_search_id);
		// The ID search form is the fragment in the container with id 10101010; step reads the
		// same container to tell which step is showing.
		View form = root.findViewById(10101010);
		type(form, R.id.id_search_name, name);
		type(form, R.id.id_search_email, email);
		form.findViewById(R.id.id_search_btn).performClick();
		idle();
		answered();
		return root;
	}

	@Test
	public void findMyIdListsTheMaskedIdsAndEmailsTheOneTapped() throws Exception {
		ViewGroup ids = (ViewGroup) searchId("김대표", "Store1@mail.example").findViewById(R.id.login_search_id_list_btn_layout);
		// The found ID is shown masked, one row per match; tapping a row asks the server to mail
		// the full ID.
		assertEquals(Arrays.asList("st***1"), texts(ids));
		ids.getChildAt(0).performClick();
		answered();
		assertTrue(dialogTexts().get(0).startsWith("가입시 등록한 이메일 주소로 해당 아이디를 보내드렸습니다."));
		JSONObject mail = server.sent.get(0);
		// The email was typed with a capital letter, yet the mail goes to the lower-case address
		// stored for the account, so the match ignores case.
		assertEquals("store1@mail.example store1", mail.getString("to") + " " + mail.getString("screen_name"));
	}

	@Test
	public void findMyIdChecksTheFieldsAndSaysWhenNoneIsFound() throws Exception {
		Activity root = fromLogin(R.id.btn_login_search_id);
		View form = root.findViewById(10101010);
		// Each case holds a name, an email and the toast expected; every case must leave the
		// search form as the current step.
		String[][] cases = { { "", "a@b.kr", "사용자 이름을 입력하세요" }, { "김대표", "", "이메일을 입력하세요" },
				{ "김대표", "store1mail.example", "이메일 형식이 잘못되었습니다." } };
		for (String[] c : cases) {
			type(form, R.id.id_search_name, c[0]);
			type(form, R.id.id_search_email, c[1]);
			form.findViewById(R.id.id_search_btn).performClick();
			idle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertTrue(step(root) instanceof LoginSearchID);
		}

		// A well-formed query whose name matches no account brings a dialog instead of a list, and
		// dismissing it keeps the form showing.
		root = searchId("김사장", "store1@mail.example");
		assertEquals("아이디를 찾을 수 없습니다\n이름과 이메일을 확인해주세요", dialogTexts().get(0));
		press(R.id.negativeButton);
		assertTrue(step(root) instanceof LoginSearchID);
	}

	private static Fragment step(Activity root) {
		// Returns the fragment now in the step container; a LoginSearchID means the flow has not
		// moved past the form.
		return ((FragmentActivity) root).getSupportFragmentManager().findFragmentById(10101010);
	}

	@Test
	public void resetPasswordEmailsTheAccountOfTheIdAndEmail() throws Exception {
		Activity reset = fromLogin(R.id.btn_login_search_pw);
		assertTrue(reset instanceof LoginSearchPW);
		type(reset.getWindow().getDecorView(), R.id.login_search_pw_name, "staff1");
		type(reset.getWindow().getDecorView(), R.id.login_search_pw_email, "staff1@mail");
		reset.findViewById(R.id.login_search_pw_btn).performClick();
		// An address with no dot after the at sign is refused by toast before any request is made.
		assertEquals("이메일 형식이 잘못되었습니다.", ShadowToast.getTextOfLatestToast());
		type(reset.getWindow().getDecorView(), R.id.login_search_pw_email, "store1@mail.example");
		reset.findViewById(R.id.login_search_pw_btn).performClick();
		answered();
		// An ID and an email that belong to different accounts are refused, and no mail is sent.
		assertEquals("일치하는 회원 정보가 없습니다.\n이름과 이메일을 확인해주세요", dialogTexts().get(0));
		assertTrue(server.sent.isEmpty());
		press(R.id.negativeButton);

		type(reset.getWindow().getDecorView(), R.id.login_search_pw_email, "staff1@mail.example");
		reset.findViewById(R.id.login_search_pw_btn).performClick();
		answered();
		assertTrue(dialogTexts().get(0).startsWith("가입시"));
		assertEquals("staff1@mail.example", server.sent.get(0).getString("to"));
		press(R.id.negativeButton);
		// After a successful reset mail, dismissing the dialog closes the reset screen.
		assertTrue(reset.isFinishing());
	}

	/** Types the id, and the password on the secure keypad, into the add-account dialog and presses add. */
	private void addAccount(String id, String password) throws Exception {
		// Keeps the last AddAccountDialog that is still showing among all dialogs shown so far,
		// since earlier ones may have closed; if none is showing, dialog stays null and the next
		// line fails.
		Dialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			dialog = shown instanceof AddAccountDialog && shown.isShowing() ? shown : dialog;
		}
		type(dialog.getWindow().getDecorView(), R.id.ipt_id, id);
		// A touch-down on the password field opens the secure keypad inside keypadContainer, whose
		// last child is taken as the pad.
		dialog.findViewById(R.id.editText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ViewGroup keypad = (ViewGroup) dialog.findViewById(R.id.keypadContainer);
		KeypadView pad = (KeypadView) keypad.getChildAt(keypad.getChildCount() - 1);
		// For each password character, the pad's keys are collected again and the key whose code
		// maps to that character in transStringTable is tapped with a down and an up event; keys
		// with a negative code are never used as an index.
		for (char c : password.toCharArray()) {
			for (Key key : keys(pad, new ArrayList<Key>())) {
				if (key.keyCode >= 0 && pad.transStringTable[key.keyCode] == c) {
					key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
					key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
					break;
				}
			}
		}
		dialog.findViewById(R.id.btn_add_account).performClick();
		answered();
	}

	/**
	 * Depth-first walk that adds every Key under the view to keys in child order and returns that
	 * same list.
	 */
	private static List<Key> keys(View view, List<Key> keys) {
		if (view instanceof Key) {
			keys.add((Key) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				keys(((ViewGroup) view).getChildAt(i), keys);
			}
		}
		return keys;
	}

	/** The account list of the dialog shown last, laid out. */
	private static ListView accountList() {
		// The account list of the newest dialog, laid out 800 high so that its rows exist as child
		// views.
		return list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.account_list, 800);
	}

	@Test
	public void anAddedAccountIsListedAndSwitchedTo() throws Exception {
		Activity login = launch();
		Activity menu = logIn(login, "store1", "pass1234");
		menu.findViewById(R.id.btn_account_dialog).performClick();
		press(R.id.btn_account_add);
		// The account already logged in must be added as well; after staff1 is added, the list
		// holds two rows.
		addAccount("store1", "pass1234");
		press(R.id.btn_account_add);
		addAccount("staff1", "pass5678");
		ListView list = accountList();
		assertEquals(2, list.getChildCount());
		// Each row yields two texts, the store and user line and then the ID, in list order.
		assertEquals(Arrays.asList("페이앳 카페 [ 김대표 ] ", "store1", "페이앳 카페 [ 이직원 ] ", "staff1"), texts(list));

		list.getChildAt(1).findViewById(R.id.view_click).performClick();
		idle();
		assertEquals("staff1 계정으로 로그인하시겠습니까?", dialogTexts().get(0));
		press(R.id.positiveButton);
		answered();
		// Confirming the switch finishes the menu and starts Login; relogin completes the switch.
		assertTrue(menu.isFinishing());
		Activity switched = relogin(login, menu);
		assertTrue(texts(switched.getWindow().getDecorView()).contains("페이앳 카페(이직원)"));
	}

	/** Hands the log-in screen the intent that the switch started (CLEAR_TOP|SINGLE_TOP); returns the screen it opens. */
	private Activity relogin(Activity login, Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(login, intent);
		// Waits for Login.isButtoneClick to turn false before taking the screen that Login starts.
		await(() -> !Login.isButtoneClick);
		return next(login);
	}

	@Test
	public void addingRefusesADuplicateOrAWrongPasswordAndALongPressRemoves() throws Exception {
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_account_dialog).performClick();
		press(R.id.btn_account_add);
		// A wrong password is refused, and the add dialog stays open, so the next addAccount types
		// into it again without pressing add.
		addAccount("staff1", "pass1234");
		assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", dialogTexts().get(0));
		press(R.id.negativeButton);
		addAccount("staff1", "pass5678");
		press(R.id.btn_account_add);
		// The upper-case STAFF1 is refused as the same ID as staff1.
		addAccount("STAFF1", "pass5678");
		assertEquals("동일한 아이디가\n등록 되어 있습니다.", dialogTexts().get(0));
		press(R.id.negativeButton);

		// The account dialog is closed and opened again so that its list is rebuilt from the saved
		// accounts.
		ShadowDialog.getLatestDialog().dismiss();
		menu.findViewById(R.id.btn_account_dialog).performClick();
		accountList().getChildAt(0).findViewById(R.id.view_click).performLongClick();
		idle();
		assertEquals("계정목록에서 삭제하시겠습니까?", dialogTexts().get(0));
		press(R.id.positiveButton);
		// Only staff1 had been added, so removing row 0 leaves USER_DATA as an empty JSON array.
		assertEquals("[]", new PrefUtil(menu).getPrefData("USER_DATA", null));
	}

	/** Logs in as the id, opens settings from the main menu's drawer and its account change; returns that screen. */
	private Activity accountChange(Activity login, String id, String password) throws Exception {
		// Opens account change from settings and waits for its first answer, so the list or the
		// refusal is in place on return.
		Activity menu = logIn(login, id, password);
		menu.findViewById(R.id.btn_drawer_menu_set).performClick();
		Activity settings = next(menu);
		settings.findViewById(R.id.btn_account_change).performClick();
		Activity change = next(settings);
		answered();
		return change;
	}

	/** The list of the screen, laid out with the height of the rows shown. */
	private static ListView list(View parent, int id, int height) {
		// Measures the list exactly 480 wide and the given height, then lays it out, so only the
		// rows that fit become children; a small height leaves later rows to be reached by
		// scrolling.
		ListView list = (ListView) parent.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, height);
		return list;
	}

	@Test
	public void aManagerSwitchesToAStoreOfTheAccountChangeList() throws Exception {
		Activity login = launch();
		Activity change = accountChange(login, "store1", "pass1234");
		change.findViewById(R.id.btn_account_search).performClick();
		idle();
		// A search with an empty field is refused, with a message that at least two characters are
		// needed.
		assertEquals("검색어를 2자이상 입력해주세요.", dialogTexts().get(0));
		press(R.id.negativeButton);

		type(change.getWindow().getDecorView(), R.id.ipt_account_change, "베이커리");
		change.findViewById(R.id.btn_account_search).performClick();
		answered();
		ListView list = list(change.getWindow().getDecorView(), R.id.list_account_change, 800);
		// Only one store matches the search; its row gives the ID first and then the store and
		// owner line.
		assertEquals(Arrays.asList("store2", "페이앳 베이커리(박사장)"), texts(list));
		list.getChildAt(0).performClick();
		idle();
		assertEquals("store2 계정으로 로그인하시겠습니까?", dialogTexts().get(0));
		press(R.id.positiveButton);
		answered();
		Activity switched = relogin(login, change);
		assertTrue(texts(switched.getWindow().getDecorView()).contains("페이앳 베이커리(Master)"));
	}

	@Test
	public void theAccountChangeListIsPagedAndOnlyForManagers() throws Exception {
		// Adds eleven stores, with group numbers "21" to "211", each with a master account; both
		// are copied from the group-200 records through toString, so the seeded records stay
		// unchanged.
		for (int i = 1; i <= 11; i++) {
			JSONObject store = new JSONObject(server.find("stores", "group_no", "200").toString());
			server.data.getJSONArray("stores").put(store.put("group_no", "2" + i).put("business_name", "지점 " + i));
			JSONObject master = new JSONObject(server.find("accounts", "no", "200").toString());
			server.data.getJSONArray("accounts").put(master.put("no", "2" + i).put("group_no", "2" + i).put("screen_name", "branch" + i));
		}
		Activity change = accountChange(launch(), "store1", "pass1234");
		ListView list = list(change.getWindow().getDecorView(), R.id.list_account_change, 100);
		await(() -> list.getAdapter().getCount() > 1);
		// The first page gives an adapter count of ten plus one.
		assertEquals(10 + 1, list.getAdapter().getCount());
		// Selects position 10 and lays the list out again so the rows near its end are reached;
		// the count then grows to twelve plus one.
		list.setSelection(10);
		list(change.getWindow().getDecorView(), R.id.list_account_change, 100);
		await(() -> list.getAdapter().getCount() > 10 + 1);
		assertEquals(12 + 1, list.getAdapter().getCount());

		// staff1 has no right to switch accounts: a dialog says so and the fail label is shown
		// instead of a list.
		Activity refused = accountChange(launch(), "staff1", "pass5678");
		await(() -> refused.findViewById(R.id.lbl_account_change_fail).getVisibility() == View.VISIBLE);
		assertEquals("계정 전환 권한이 없는 계정입니다.", dialogTexts().get(0));
		assertEquals(View.VISIBLE, refused.findViewById(R.id.lbl_account_change_fail).getVisibility());
	}

}
