package com.mirenia.payat.signup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.login.Login;
import com.mirenia.payat.merchant.RootMerchant;
import com.mirenia.payat.merchant.agrText;
import com.mirenia.payat.merchant.merchantDocument;
import com.mirenia.payat.signup.emp.RootEmpSignup;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-up choice, the staff sign-up and the business registration, from the log-in screen against the server stand-in. */
public class SignupTest extends AppRun {

	@Test
	public void theSignUpChoiceOpensThePersonalOrStorePageAndTheDetails() throws Exception {
		Activity login = launch();
		login.findViewById(R.id.btn_login_signup).performClick();
		Activity choice = next(login);
		assertTrue(choice instanceof RootSignup);

		// The details button shows a dialog; idle() lets it appear before its texts are read.
		choice.findViewById(R.id.btn_detaile_process).performClick();
		idle();
		assertTrue(dialogTexts().contains("OK"));
		choice.findViewById(R.id.btn_selete_personal).performClick();
		// Each page button starts an activity whose data is the URL string resource for that page.
		assertEquals(choice.getString(R.string.personal_page), shadowOf(choice).getNextStartedActivity().getDataString());
		choice.findViewById(R.id.btn_selete_stroe).performClick();
		assertEquals(choice.getString(R.string.request_page), shadowOf(choice).getNextStartedActivity().getDataString());
		choice.findViewById(R.id.btn_close_process).performClick();
		assertTrue(choice.isFinishing());
	}

	@Test
	public void aStaffMemberSignsUpToTheStoreOfItsBusinessNumberAndWaitsForTheManager() throws Exception {
		Activity login = launch();
		// 1208800767 is the seeded store's business number, the same one shown under my info.
		Activity signup = searchStore(login, "1208800767");
		ListView stores = (ListView) signup.findViewById(R.id.list_emp_store);
		assertEquals(1, stores.getChildCount());
		assertTrue(texts(stores).contains("페이앳 카페"));
		// Opening the store row shows the join form, and idle() lets it appear before it is
		// filled.
		stores.getChildAt(0).findViewById(R.id.signup_emp_sub).performClick();
		idle();

		fillForm(signup, "pass5555", "pass5555");
		readTerms(signup);
		signup.findViewById(R.id.btn_blue_long_join).performClick();
		// The join is sent to the server, and the result page with emp_join_btn appears after the
		// answer.
		await(() -> signup.findViewById(R.id.emp_join_btn) != null);
		signup.findViewById(R.id.emp_join_btn).performClick();
		assertEquals(Login.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signup.isFinishing());

		JSONObject staff = server.find("accounts", "screen_name", "staff2");
		assertEquals("100", staff.getString("group_no"));
		assertEquals("010-1234-5678", staff.getString("mobile"));
		// The server keeps the SHA-256 key of the password, not the text.
		assertEquals(KkokjeeUtil.makeSha256Key("pass5555"), staff.getString("password"));
		// A new staff account cannot log in until the manager approves it, so logIn returns null
		// and a dialog says so.
		assertNull(logIn(login, "staff2", "pass5555"));
		assertTrue(dialogTexts().contains("매니저의 승인이 필요한 계정입니다."));
	}

	@Test
	public void theStaffSignUpChecksTheBusinessNumberThePasswordsTheTermsAndTheServersAnswer() throws Exception {
		Activity login = launch();
		// A nine-digit number is refused before any search, so searchStore does not wait for rows
		// here.
		Activity signup = searchStore(login, "120880076");
		assertEquals("사업자등록번호는 10자 입니다.", ShadowToast.getTextOfLatestToast());
		((EditText) signup.findViewById(R.id.ipt_emp_bsn)).setText("9999999999");
		signup.findViewById(R.id.btn_emp_search).performClick();
		// A well-formed number unknown to the server gets a no-results dialog.
		await(() -> dialogTexts().contains("검색결과가 없습니다."));
		assertTrue(dialogTexts().contains("검색결과가 없습니다."));

		signup = searchStore(login, "1208800767");
		((ListView) signup.findViewById(R.id.list_emp_store)).getChildAt(0).findViewById(R.id.signup_emp_sub).performClick();
		idle();
		fillForm(signup, "pass5555", "pass5556");
		signup.findViewById(R.id.btn_blue_long_join).performClick();
		assertEquals("입력한 패스워드가 다릅니다.", ShadowToast.getTextOfLatestToast());
		((EditText) signup.findViewById(R.id.emp_add_pw2)).setText("pass5555");
		((CheckBox) signup.findViewById(R.id.agrcheck1)).setChecked(true);
		signup.findViewById(R.id.btn_blue_long_join).performClick();
		assertEquals("약관버튼을 눌러 약관을 읽어주세요", ShadowToast.getTextOfLatestToast());

		readTerms(signup);
		((EditText) signup.findViewById(R.id.emp_add_id)).setText("staff1");
		signup.findViewById(R.id.btn_blue_long_join).performClick();
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("등록 실패"));
		assertEquals("등록 실패 : 이미 사용중인 아이디입니다.", ShadowToast.getTextOfLatestToast());
		assertNotNull(signup.findViewById(R.id.btn_blue_long_join));
	}

	@Test
	public void anAccountNotYetDoneRegistersItsBusinessAndIsToldWhichDocumentsToSend() throws Exception {
		Activity login = launch();
		Activity merchant = businessForm(login);
		// 2208812345 is a number not yet registered.
		fillBusiness(merchant, "2208812345");
		readTerms(merchant);
		merchant.findViewById(R.id.affiliate_endbtn).performClick();
		await(() -> merchant.findViewById(R.id.affiliate_finish) != null);
		// After registration, the session's step becomes on_progress.
		assertEquals("on_progress", PayAtSingleton.getInstance().getStep());
		JSONObject store = server.find("stores", "group_no", "300");
		assertEquals("2208812345", store.getString("bsn"));
		// ltd_business comes from item 1 of the type list that fillBusiness picks.
		assertEquals("ltd_business", store.getString("user_type"));
		assertEquals("새가게", store.getString("business_name"));
		// The phone typed as 025550300 is stored as 02-555-0300.
		assertEquals("02-555-0300", store.getString("phone"));
		merchant.findViewById(R.id.affiliate_finish).performClick();
		assertEquals(Login.class.getName(), shadowOf(merchant).getNextStartedActivity().getComponent().getClassName());

		// After logging in again, the main list button opens the documents screen instead of the
		// sign-up prompt.
		Activity menu = logIn(login, "store3", "new1234");
		menu.findViewById(R.id.btn_main_list).performClick();
		Activity documents = next(menu);
		assertTrue(documents instanceof merchantDocument);
		documents.findViewById(R.id.btn_call).performClick();
		idle();
		// The call only starts after the confirmation dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(documents).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + documents.getString(R.string.kkokjeeTelNum), call.getDataString());
		documents.findViewById(R.id.btn_email).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(documents).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { documents.getString(R.string.kkokjeEmail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void theBusinessFormChecksTheTermsAndShowsTheServersRefusal() throws Exception {
		Activity merchant = businessForm(launch());
		// This number belongs to the seeded store, so the server refuses it below.
		fillBusiness(merchant, "1208800767");
		((CheckBox) merchant.findViewById(R.id.agrcheck1)).setChecked(true);
		merchant.findViewById(R.id.affiliate_endbtn).performClick();
		assertEquals("약관버튼을 눌러 약관을 읽어주세요", ShadowToast.getTextOfLatestToast());

		readTerms(merchant);
		merchant.findViewById(R.id.affiliate_endbtn).performClick();
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("가입에"));
		assertEquals("가입에 실패하였습니다. :이미 등록된 사업자번호입니다.", ShadowToast.getTextOfLatestToast());
		// A refused registration leaves store3's step at made_account.
		assertEquals("made_account", server.find("accounts", "screen_name", "store3").getString("step"));
	}

	/**
	 * Logs in with the seeded account whose sign-up is not done and opens the business form as the
	 * app leads there: the main menu's list asks to finish the sign-up, cash payment's product tab
	 * opens the form.
	 */
	private Activity businessForm(Activity login) throws Exception {
		Activity menu = logIn(login, "store3", "new1234");
		menu.findViewById(R.id.btn_main_list).performClick();
		idle();
		assertTrue(dialogTexts().contains(menu.getString(R.string.join_text)));
		menu.findViewById(R.id.btn_main_cash).performClick();
		Activity tabs = next(menu);
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		await(() -> tabs.findViewById(R.id.product_Checkbtn) != null);
		tabs.findViewById(R.id.product_Checkbtn).performClick();
		Activity merchant = next(tabs);
		assertTrue(merchant instanceof RootMerchant);
		return merchant;
	}

	/** Fills the business form; the type is picked from its list. */
	private static void fillBusiness(Activity merchant, String bsn) {
		((EditText) merchant.findViewById(R.id.affiliate_first_name)).setText("박신규");
		((EditText) merchant.findViewById(R.id.affiliate_first_tel)).setText("025550300");
		((EditText) merchant.findViewById(R.id.affiliate_tel2)).setText("010-5555-0300");
		((EditText) merchant.findViewById(R.id.affiliate_first_sanhoname)).setText("새가게");
		merchant.findViewById(R.id.affiliate_first_sanghogubun).performClick();
		// Item 1 of the business-type list is the one the registration test expects to be stored
		// as ltd_business.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) merchant.findViewById(R.id.affiliate_first_sabun)).setText(bsn);
	}

	/** Opens the staff sign-up from the log-in screen and searches the business number; returns the screen. */
	private Activity searchStore(Activity login, String bsn) throws Exception {
		login.findViewById(R.id.btn_login_emp_signup).performClick();
		Activity signup = next(login);
		assertTrue(signup instanceof RootEmpSignup);
		((EditText) signup.findViewById(R.id.ipt_emp_bsn)).setText(bsn);
		signup.findViewById(R.id.btn_emp_search).performClick();
		ListView stores = (ListView) signup.findViewById(R.id.list_emp_store);
		// Only a ten-digit number reaches the server, so waiting on a shorter one would wait for
		// rows that never come.
		if (bsn.length() == 10) {
			// the list shows its rows a moment after the answer
			await(() -> stores.getChildCount() > 0);
		}
		return signup;
	}

	private static void fillForm(Activity signup, String password, String again) {
		((EditText) signup.findViewById(R.id.emp_add_name)).setText("최직원");
		((EditText) signup.findViewById(R.id.emp_add_id)).setText("staff2");
		((EditText) signup.findViewById(R.id.emp_add_phon)).setText("010-1234-5678");
		((EditText) signup.findViewById(R.id.emp_add_pw1)).setText(password);
		((EditText) signup.findViewById(R.id.emp_add_pw2)).setText(again);
		((EditText) signup.findViewById(R.id.emp_add_Email)).setText("staff2@mail.example");
	}

	/** Opens the terms, which show the app's terms text, closes them and ticks the agreement. */
	private void readTerms(Activity signup) throws Exception {
		signup.findViewById(R.id.agrbtn1).performClick();
		Intent terms = shadowOf(signup).getNextStartedActivity();
		// The terms button starts agrText. show() brings that screen up from the captured intent.
		assertEquals(agrText.class.getName(), terms.getComponent().getClassName());
		Activity text = show(terms);
		assertTrue(texts(text.findViewById(R.id.agr_txt)).get(0).startsWith("이용약관"));
		// The OK button finishes the terms screen. The box is ticked after the return, the order
		// that makes the join buttons accept it.
		text.findViewById(R.id.btn_agr_txt_ok).performClick();
		assertTrue(text.isFinishing());
		back();
		((CheckBox) signup.findViewById(R.id.agrcheck1)).setChecked(true);
	}
}
