/*
 * Checks the help screens reached from the main menu after a store log-in. The image guides page
 * forward and back and light one dot per page, and the menu and contact buttons start the expected
 * intents. A guide refuses to open while an IC reader is set, and the app info screen offers an
 * update depending on the versions it compares.
 */
package com.mirenia.payat.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.util.PrefUtil;

import org.junit.Test;

/** Help from the main menu's drawer: its menu, the image pages, the contacts and the version screen. */
public class HelpTest extends AppRun {

	private Activity help() throws Exception {
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_drawer_menu_help).performClick();
		return next(menu);
	}

	/**
	 * Presses the button and takes the intent the screen started, or null if it started none;
	 * taking the intent clears it, so a later call sees only newer starts.
	 */
	private static Intent click(Activity screen, int button) {
		screen.findViewById(button).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Finds a page dot by its id name and returns the drawable resource its background was made
	 * from, such as img_paging_on for the lit dot.
	 */
	private static int dot(Activity pages, String name) {
		View dot = pages.findViewById(pages.getResources().getIdentifier(name, "id", pages.getPackageName()));
		return shadowOf(dot.getBackground()).getCreatedFromResId();
	}

	@Test
	public void theImagePagesMoveWithPreviousAndNextAndLightTheirDot() throws Exception {
		Activity help = help();
		Activity deals = show(click(help, R.id.btn_help3));
		ViewPager pager = (ViewPager) deals.findViewById(R.id.help_tran_page);
		// Five Next presses move from page 0 to page 5, which lights help_tran_root_6.
		for (int page = 0; page < 5; page++) {
			deals.findViewById(R.id.btn_tran_Next).performClick();
			idle();
		}
		assertEquals(5, pager.getCurrentItem());
		assertEquals(R.drawable.img_paging_on, dot(deals, "help_tran_root_6"));
		assertEquals(R.drawable.img_paging_off, dot(deals, "help_tran_root_5"));
		// Next on the last page finishes the screen instead of paging.
		deals.findViewById(R.id.btn_tran_Next).performClick();
		assertTrue(deals.isFinishing());

		Activity staff = show(click(help, R.id.btn_help4));
		staff.findViewById(R.id.btn_emp_Next).performClick();
		idle();
		assertEquals(1, ((ViewPager) staff.findViewById(R.id.help_emp_page)).getCurrentItem());
		assertTrue(texts(staff.getWindow().getDecorView()).contains("직원 및 장치관리"));
		// The first Previous returns to page 0; the second, on the first page, starts the help
		// menu again and finishes this screen.
		staff.findViewById(R.id.btn_emp_Preview).performClick();
		idle();
		staff.findViewById(R.id.btn_emp_Preview).performClick();
		assertEquals(HelpMain.class.getName(), shadowOf(staff).getNextStartedActivity().getComponent().getClassName());
		assertTrue(staff.isFinishing());
	}

	@Test
	public void theHelpMenuOpensTheGuidesAndTheContacts() throws Exception {
		Activity help = help();
		assertEquals(StartPayat.class.getName(), click(help, R.id.btn_help1).getComponent().getClassName());
		assertEquals("https://www.help-portal.example/info/guide/", click(help, R.id.btn_help2).getDataString());

		Activity contact = show(click(help, R.id.btn_help5));
		assertEquals("tel:1600-0000", click(contact, R.id.callcenter_call).getDataString());
		assertEquals("http://www.business.example", click(contact, R.id.callcenter_lbl_hompage).getDataString());
		assertEquals("mailto:help@support.example", click(contact, R.id.callcenter_email).getDataString());

		// With the msm2100ble reader set, the start guide button starts nothing and a dialog
		// refuses instead.
		new PrefUtil(help).setPrefData("dongle", "msm2100ble");
		assertNull(click(help, R.id.btn_help1));
		assertTrue(dialogTexts().contains("기본 페이앳만 사용가능한 메뉴입니다."));
	}

	@Test
	public void appInfoOffersTheUpdateOnlyWhenTheServerKnowsANewerVersion() throws Exception {
		// The store's Android revision on the server becomes 2.29.0; the screen shows it next to
		// v2.28.1, and the update button leads to the market listing.
		server.find("stores", "group_no", "100").getJSONObject("revision").put("android", "2.29.0");
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_drawer_menu_set).performClick();
		Activity info = show(click(next(menu), R.id.btn_program_info));
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("v2.28.1", "v2.29.0")));
		assertEquals("market://details?id=com.mirenia.payat", click(info, R.id.btn_update).getDataString());

		// With the version pref set to 2.28.1, a freshly built AppInfo hides the update button.
		new PrefUtil(info).setPrefData("version", "2.28.1");
		info = show(new Intent(info, AppInfo.class));
		assertEquals(View.GONE, info.findViewById(R.id.btn_update).getVisibility());
	}
}
