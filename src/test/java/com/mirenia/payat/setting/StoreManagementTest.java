package com.mirenia.payat.setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mirenia.main.MainMenu;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.transactions.view.GraphTabView;
import com.mirenia.util.KkokjeeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store management from the main menu: staff, sales graphs and store information, against the server stand-in. */
public class StoreManagementTest extends AppRun {

	@Test
	public void theManagerAddsAnEmployeeWithAStrongPassword() throws Exception {
		// open() takes the store1 log-in through the main menu's store button, then the first
		// settings button, which here leads to staff management.
		Activity staff = open(setting("store1", "pass1234"), R.id.btn_setting_1);
		awaitText(staff, "이직원(staff1)");
		staff.findViewById(R.id.btn_emp_add).performClick();
		confirm();
		View form = fragment(staff, "ADD");
		// After the tap, the form must still fill its container's height.
		tap(staff, form);
		assertEquals(((View) form.getParent()).getHeight(), form.getHeight());
		int[] fields = {R.id.emp_add_name, R.id.emp_add_id, R.id.emp_add_phon, R.id.emp_add_pw1, R.id.emp_add_pw2, R.id.emp_add_Email};
		String[] values = {"박직원", "staff2", "01055550102", "abcdefg1", "abcdefg1", "staff2@mail.example"};
		// Copies values[i] into fields[i], so the two arrays must stay the same length and order.
		// The first password, abcdefg1, has no special symbol and is refused below.
		for (int i = 0; i < fields.length; i++) {
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		}
		form.findViewById(R.id.emp_add_btn).performClick();
		assertEquals("비밀번호는 8글자 이상 영문대소문자 및 특수기호가 포함되어야 합니다", ShadowToast.getTextOfLatestToast());
		// The refused form must not create any account on the server.
		assertNull(server.find("accounts", "screen_name", "staff2"));

		((EditText) form.findViewById(R.id.emp_add_pw1)).setText("abcdefg1!");
		((EditText) form.findViewById(R.id.emp_add_pw2)).setText("abcdefg1!");
		// The password with an added special symbol, abcdefg1!, is accepted.
		form.findViewById(R.id.emp_add_btn).performClick();
		awaitText(staff, "박직원(staff2)");
		assertEquals("직원등록 완료", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(staff).contains("직원 관리 (2명)"));
		// The phone typed as 01055550102 is stored as 010-5555-0102.
		assertEquals("010-5555-0102", server.find("accounts", "screen_name", "staff2").getString("mobile"));
		// An employee added by the manager can log in straight to the main menu, with no approval
		// step.
		assertTrue(logIn(launch(), "staff2", "abcdefg1!") instanceof MainMenu);
	}

	@Test
	public void theManagerSwitchesAnEmployeeAndItsDeviceOffAndDeletesIt() throws Exception {
		// staff1 logs in on this device before the manager does. The device switch below reads
		// devices[0] of this same account.
		logIn(launch(), "staff1", "pass5678");
		JSONObject staff1 = server.find("accounts", "screen_name", "staff1");
		Activity staff = open(setting("store1", "pass1234"), R.id.btn_setting_1);
		awaitText(staff, "이직원(staff1)");
		row(staff.findViewById(R.id.employee_list), 0).findViewById(R.id.employeesub).performClick();
		awaitText(staff, "010-5555-0101");
		View detail = fragment(staff, "DETAIL");
		// A tap on the list row behind the open detail must not stack another fragment, so the
		// back stack stays at one entry.
		tap(staff, row(staff.findViewById(R.id.employee_list), 0));
		assertEquals(1, ((FragmentActivity) staff).getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(((View) detail.getParent()).getHeight(), detail.getHeight());
		// The switch is a toggle: the first press suspends the account, and the press after the
		// device change sets it back to done.
		detail.findViewById(R.id.swt_emp_detail).performClick();
		await(() -> staff1.optString("step").equals("suspended_by_manager"));
		row(detail.findViewById(R.id.list_emdetailtrans), 0).findViewById(R.id.dviceState).performClick();
		await(() -> staff1.optJSONArray("devices").optJSONObject(0).optString("enabled").equals("no"));
		detail.findViewById(R.id.swt_emp_detail).performClick();
		await(() -> staff1.optString("step").equals("done"));

		detail.findViewById(R.id.btn_del_member).performClick();
		assertTrue(dialogTexts().contains("직원 계정을 삭제합니다. 매출 정보는 삭제되지 않습니다."));
		confirm();
		// Once the list is empty, the screen shows the placeholder text.
		awaitText(staff, "No staff yet.");
		assertNull(server.find("accounts", "screen_name", "staff1"));
		assertFalse(shown(staff).contains("이직원(staff1)"));
	}

	@Test
	public void aMemberWaitingForApprovalIsApproved() throws Exception {
		// This member is seeded before the screen opens, so the list loads it as the second row,
		// after staff1.
		JSONObject waiting = waiting();
		Activity staff = open(setting("store1", "pass1234"), R.id.btn_setting_1);
		awaitText(staff, "최대기(staff3)");
		row(staff.findViewById(R.id.employee_list), 1).findViewById(R.id.employeesub).performClick();
		awaitText(staff, "010-5555-0103");
		fragment(staff, "DETAIL").findViewById(R.id.btn_emp_check_profit).performClick();
		assertTrue(dialogTexts().contains("승인한 계정은 익월 관리비 청구대상으로 추가됩니다. 승인하시겠습니까?"));
		confirm();
		// Approval moves the account's step from ready_to_manager_accept to done. Then the seeded
		// password, stored as a SHA-256 hash, logs in.
		await(() -> waiting.optString("step").equals("done"));
		assertTrue(logIn(launch(), "staff3", "pass0000") instanceof MainMenu);
	}

	@Test
	public void aBulkEditChangesTheCheckedEmployeesButNotThoseWaitingForApproval() throws Exception {
		JSONObject waiting = waiting();
		JSONObject staff1 = server.find("accounts", "screen_name", "staff1");
		Activity staff = open(setting("store1", "pass1234"), R.id.btn_setting_1);
		awaitText(staff, "최대기(staff3)");
		staff.findViewById(R.id.btn_emp_edit).performClick();
		// The null check comes first and && short-circuits, so fragment() is only called once the
		// EDIT fragment exists.
		await(() -> ((FragmentActivity) staff).getSupportFragmentManager().findFragmentByTag("EDIT") != null
				&& texts(fragment(staff, "EDIT")).contains("최대기(staff3)"));
		View edit = fragment(staff, "EDIT");
		((CheckBox) row(edit.findViewById(R.id.employee_list), 1).findViewById(R.id.emp_edit_check)).setChecked(true);
		// With only the waiting member checked, the bulk change finds nobody to change.
		blockChecked(edit);
		assertTrue(dialogTexts().contains("변경할 수 있는 직원이 없습니다."));

		((CheckBox) row(edit.findViewById(R.id.employee_list), 0).findViewById(R.id.emp_edit_check)).setChecked(true);
		// Row 0 (staff1) is now checked as well. Only staff1 is suspended, and the waiting member
		// keeps its step.
		blockChecked(edit);
		await(() -> staff1.optString("step").equals("suspended_by_manager"));
		assertEquals("ready_to_manager_accept", waiting.getString("step"));
	}

	@Test
	public void salesGraphsSumTheStoresCardAndCashSalesByMonthDayAndStaffMember() throws Exception {
		Activity graph = open(open(setting("store1", "pass1234"), R.id.btn_setting_3), R.id.btn_user_1);
		// This is month mode. The month total is 10,000 + 4,000 + 6,000 = 20,000, which is amount
		// plus tax for each seeded payment. The chart labels the chosen month and the two before
		// it.
		pick(graph.findViewById(R.id.lbl_greaph_datePicker), 2024, 4, 15);
		awaitTotal(graph, R.id.lbl_graph_totle, "￦20,000");
		assertEquals(Arrays.asList("2024-02", "2024-03", "2024-04"), dates(chart(graph, "INDIVIDUAL")));

		// This switches to day mode. For 2024-04-02 the total is 10,000 (card, master) + 4,000
		// (cash, staff1) = 14,000.
		graph.findViewById(R.id.btn_graphChange).performClick();
		pick(graph.findViewById(R.id.lbl_greaph_datePicker), 2024, 4, 2);
		awaitTotal(graph, R.id.lbl_graph_totle, "￦14,000");
		assertEquals(Arrays.asList("2024-03-31", "2024-04-01", "2024-04-02"), dates(chart(graph, "INDIVIDUAL")));
		((TabHost) graph.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		await(() -> chart(graph, "STAFF") instanceof GraphicalView);
		// The next-day button moves the date to 04-03, where there is only the 6,000 card payment.
		graph.findViewById(R.id.btn_nextview_Greaph).performClick();
		awaitTotal(graph, R.id.lbl_graph_totle, "￦6,000");
		assertEquals("2024-04-03", ((TextView) graph.findViewById(R.id.lbl_greaph_datePicker)).getText().toString());

		// 04-04 has no payments. The staff tab then shows a plain ImageView in place of a chart.
		graph.findViewById(R.id.btn_nextview_Greaph).performClick();
		awaitTotal(graph, R.id.lbl_graph_totle, "￦0");
		assertTrue(chart(graph, "STAFF") instanceof ImageView);
		((TabHost) graph.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		awaitTotal(graph, R.id.lbl_graph_totle, "￦0");
		assertTrue(chart(graph, "INDIVIDUAL") instanceof GraphicalView);
	}

	@Test
	public void staffSalesShowOneMembersSalesByDayAndMonth() throws Exception {
		// The second sales button lists the staff. This list has no Add entry.
		Activity staff = open(open(setting("store1", "pass1234"), R.id.btn_setting_3), R.id.btn_user_2);
		awaitText(staff, "이직원(staff1)");
		assertFalse(shown(staff).contains("Add"));
		row(staff.findViewById(R.id.employee_list), 0).findViewById(R.id.employeesub).performClick();
		Activity graph = next(staff);
		// On 04-02, staff1 has only the 4,000 cash payment.
		pick(graph.findViewById(R.id.ipt_graph_date), 2024, 4, 2);
		awaitTotal(graph, R.id.ipt_graph_total, "￦4,000");

		graph.findViewById(R.id.btn_emp_Change).performClick();
		awaitText(graph, "이직원 월간 매출");
		// staff1's April month total is 4,000 + 6,000 = 10,000.
		pick(graph.findViewById(R.id.ipt_graph_date), 2024, 4, 2);
		awaitTotal(graph, R.id.ipt_graph_total, "￦10,000");
	}

	@Test
	public void anEmployeeManagesNoStaffAndSeesItsOwnSales() throws Exception {
		Activity setting = setting("staff1", "pass5678");
		// A manager-only button starts no screen, so open() returns null and a dialog explains
		// why.
		assertNull(open(setting, R.id.btn_setting_1));
		assertTrue(dialogTexts().contains("매니저만 사용가능한 옵션입니다."));
		Activity sales = open(setting, R.id.btn_setting_3);
		assertNull(open(sales, R.id.btn_user_1));
		assertTrue(dialogTexts().contains("매니저만 사용가능한 옵션입니다."));
		Activity own = open(sales, R.id.btn_user_2);
		assertTrue(shown(own).contains("이직원 일간 매출"));
		// An employee's own sales on 04-03 is its 6,000 card payment.
		pick(own.findViewById(R.id.ipt_graph_date), 2024, 4, 3);
		awaitTotal(own, R.id.ipt_graph_total, "￦6,000");
	}

	@Test
	public void aPersonalAccountHasNoStaffNorStoreInformationAndGoesStraightToItsSales() throws Exception {
		// The store record is changed before the log-in, so the session starts as a personal
		// account.
		server.find("stores", "group_no", "100").put("business_type", "personal");
		Activity setting = setting("store1", "pass1234");
		assertNull(open(setting, R.id.btn_setting_1));
		assertTrue(dialogTexts().contains("개인 회원은 사용할 수 없는 기능입니다."));
		assertNull(open(setting, R.id.btn_setting_4));
		assertTrue(dialogTexts().contains("웹페이지에서 로그인 후 확인해 주세요"));
		// For a personal account, the sales button opens the graph tabs directly.
		assertTrue(open(setting, R.id.btn_setting_3) instanceof GraphTabView);
	}

	@Test
	public void myInfoShowsTheAccountAndItsStore() throws Exception {
		Activity info = open(setting("store1", "pass1234"), R.id.btn_setting_4);
		assertTrue(shown(info).containsAll(Arrays.asList("김대표", "store1@mail.example", "store1", "02-555-0100", "페이앳 카페",
				"법인", "1208800767")));
	}

	/** Card and cash payments of April 2024 held by the server, by the store master (100) and staff1 (101). */
	@Before
	public void payments() throws Exception {
		// Each row holds type, regdate, employee_no, screen_name, amount and tax. JUnit 4 runs
		// this after AppRun's @Before methods, so the server already exists.
		String[][] payments = {{"card", "2024-04-02T12:30:00+0900", "100", "store1", "9091", "909"},
				{"cash", "2024-04-02T15:00:00+0900", "101", "staff1", "3636", "364"},
				{"card", "2024-04-03T10:10:00+0900", "101", "staff1", "5455", "545"}};
		for (String[] payment : payments) {
			server.data.getJSONArray("payments").put(new JSONObject().put("no", server.nextNo()).put("type", payment[0])
					.put("regdate", payment[1]).put("group_no", "100").put("employee_no", payment[2])
					.put("screen_name", payment[3]).put("amount", payment[4]).put("tax", payment[5]));
		}
	}

	/** Logs in and opens store management from the main menu. */
	private Activity setting(String id, String password) throws Exception {
		// The log-in's result is passed straight on, so a failed log-in fails here.
		return open(logIn(launch(), id, password), R.id.btn_main_manage_store);
	}

	/** Clicks the button and returns the screen it opened, or null. */
	private Activity open(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		return next(from);
	}

	/** A member of the store who signed up and waits for the manager's approval. */
	private JSONObject waiting() throws Exception {
		// The password is stored as the SHA-256 key of pass0000, the same way the sign-up tests
		// compare it. The empty devices array gives the detail screen no device rows.
		JSONObject member = new JSONObject().put("no", "102").put("group_no", "100").put("screen_name", "staff3")
				.put("name", "최대기").put("sub_type", "employee").put("step", "ready_to_manager_accept")
				.put("password", KkokjeeUtil.makeSha256Key("pass0000")).put("mobile", "010-5555-0103").put("last_login", "")
				.put("devices", new JSONArray());
		server.data.getJSONArray("accounts").put(member);
		return member;
	}

	private static void blockChecked(View edit) {
		// This opens the bulk-change dialog, picks accounts off, and confirms it.
		edit.findViewById(R.id.btn_emp_edit_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_accounts_off).performClick();
		confirm();
	}

	private static List<String> shown(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	private static void awaitText(Activity screen, String text) throws Exception {
		await(() -> shown(screen).contains(text));
		// The check is repeated with the text as the failure message, so a missing text is named.
		assertTrue(text, shown(screen).contains(text));
	}

	private static void awaitTotal(Activity graph, int total, String text) throws Exception {
		await(() -> ((TextView) graph.findViewById(total)).getText().toString().equals(text));
		assertEquals(text, ((TextView) graph.findViewById(total)).getText().toString());
	}

	private static View fragment(Activity screen, String tag) {
		return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static View row(View list, int position) {
		// This uses child views as they are laid out, not adapter positions, so the row must
		// already be on screen.
		return ((ListView) list).getChildAt(position);
	}

	/** The chart (or the no-history picture) that the graph screen's tab shows. */
	private static View chart(Activity graph, String tab) {
		// Starting at the tab fragment's view, this descends through FrameLayouts by their first
		// child until it reaches a chart, an image, or an empty frame.
		View view = ((FragmentActivity) graph).getSupportFragmentManager().findFragmentByTag(tab).getView();
		while (view instanceof FrameLayout && ((ViewGroup) view).getChildCount() > 0) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return view;
	}

	/** The dates that the chart labels its bars with, as it draws them. */
	private static List<String> dates(View chart) {
		List<String> dates = new ArrayList<>();
		// The chart is laid out and drawn at a fixed 480x400. The Canvas subclass only captures
		// drawText(String, float, float, Paint) calls whose text matches yyyy-MM or yyyy-MM-dd.
		chart.layout(0, 0, 480, 400);
		chart.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.matches("\\d{4}-\\d\\d(-\\d\\d)?")) {
					dates.add(text);
				}
			}
		});
		return dates;
	}

	/** Presses the positive button of the latest dialog. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Without idle(), the caller's checks could run before the work the click started.
		idle();
	}

	/** Picks the date in the date picker that the view opens. */
	private static void pick(View view, int year, int month, int day) {
		view.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so month 4 (April) is passed as 3.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
