package com.mirenia.payat.transactions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The deal list of the main menu's list button: paging, search, a deal's detail, its cancel and its receipts. */
public class TransactionsTest extends AppRun {

	/** The user grants the permissions the card screens ask for. */
	@Before
	public void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Runs the main looper until the server has answered the call in progress (its loading dialog is gone). */
	private static void answered() throws Exception {
		await(() -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Moves a stored deal to that long ago. */
	private void dealt(String orderNo, long millisAgo) throws Exception {
		server.find("payments", "order_no", orderNo).put("regdate",
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").format(new Date(System.currentTimeMillis() - millisAgo)));
	}

	/** The deal list that the main menu's list button opens, once the server has answered. */
	private Activity list(Activity menu) throws Exception {
		menu.findViewById(R.id.btn_main_list).performClick();
		Activity list = next(menu);
		answered();
		return list;
	}

	/** The list's rows as the user scrolls down to the last (which asks for the next page). */
	private static List<List<String>> rows(Activity list) throws Exception {
		ListView view = list.findViewById(R.id.transactions_listview);
		List<List<String>> rows = new ArrayList<>();
		int count = view.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			List<String> row = texts(view.getAdapter().getView(i, null, view));
			if (!row.isEmpty()) {
				rows.add(row);
			}
		}
		if (rows.size() < count) {
			await(() -> view.getAdapter().getCount() != count);
		}
		return rows;
	}

	/** Taps the row; returns the detail it opens over the list. */
	private static Fragment open(Activity list, int row) throws Exception {
		ListView view = list.findViewById(R.id.transactions_listview);
		view.getAdapter().getView(row, null, view).findViewById(R.id.transactionsub).performClick();
		idle();
		return ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("DETAIL");
	}

	private static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	private static boolean shown(Activity screen, int view) {
		return screen.findViewById(view).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theListShowsTenDealsAPageAndARowItsDetail() throws Exception {
		Activity list = list(logInAsStore());
		List<List<String>> rows = rows(list);
		assertEquals(10, rows.size());
		assertEquals(Arrays.asList("카페라테 외 1개", "2024년 04월 20일 11:11", "페이앳카드", "￦10,000"), rows.get(0));
		assertEquals(Arrays.asList("아메리카노", "2024년 04월 15일 17:06", "현금영수증", "￦8,000"), rows.get(1));
		rows = rows(list);
		assertEquals(12, rows.size());
		assertEquals(Arrays.asList("아메리카노 외 1개", "2024년 03월 05일 10:12", "페이앳카드", "￦9,000"), rows.get(11));

		List<String> detail = texts(open(list, 7).getView());
		assertTrue(detail.containsAll(Arrays.asList("2024년 03월 20일 16:22", "￦11,000", "페이앳카드/일시불", "30000505",
				"김대표(store1)", "941012******9012", "케이터링")));
		assertFalse(detail.contains("Cancelled"));
	}

	@Test
	public void aSearchFindsTheDealsOfADateRangeOrOfAnApprovalNumber() throws Exception {
		dealt("A509", 86400000L);
		Activity list = list(logInAsStore());
		list.findViewById(R.id.btn_cancel_deal_direct).performClick();
		press(R.id.btn_7days);
		answered();
		assertEquals(1, rows(list).size());
		assertTrue(texts(list.findViewById(R.id.transactions_deal_search_layout)).containsAll(Arrays.asList("총 1건", "총 매출 4,500원")));

		list.findViewById(R.id.btn_arrow_pre).performClick();
		answered();
		assertEquals(0, rows(list).size());
		assertTrue(shown(list, R.id.transactions_countview));
		list.findViewById(R.id.btn_arrow_next).performClick();
		answered();
		assertEquals(1, rows(list).size());

		list.findViewById(R.id.btn_cancel_deal_direct).performClick();
		press(R.id.positiveButton);
		assertEquals("승인번호 또는 거래일자를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.approval_no_edit)).setText("30000508");
		press(R.id.approval_date_edit);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 3, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).findViewById(R.id.positiveButton).performClick();
		answered();
		List<List<String>> rows = rows(list);
		assertEquals(1, rows.size());
		assertEquals("￦13,500", rows.get(0).get(3));
	}
}
