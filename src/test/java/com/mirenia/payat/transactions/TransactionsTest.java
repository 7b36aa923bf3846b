/*
 * Robolectric tests of the deal list that the main menu's list button opens. Deals are first made
 * through the real screens, by cash checkout or a card swipe and signature. They are then changed
 * in the fake server's stored "payments" array, to move them days back, copy them or link items.
 * The list is then driven and its rows are read back. The helpers rows and open render adapter
 * views directly, so paging and the detail fragment can be checked without scrolling. Cancels are
 * checked through the transaction_type and related_payment_no fields that the server stores on the
 * newest deal.
 */
package com.mirenia.payat.transactions;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.PayServer;
import com.mirenia.payat.payment.ReceiptPrint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The deal list of the main menu's list button: paging, search, a deal's detail, its cancel and its receipts (native graphics: card receipts are drawn). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionsTest extends AppRun {

	/**
	 * Track data passed to CardReader.swipe by every card payment here; the cancel of an old card
	 * deal accepts only this same card.
	 */
	static final String CARD = "9410123456789012=28121010000000000000";

	/** Pays the amount in cash from the main menu's cash button, with the memo if given; returns the cash receipt screen. */
	private Activity payCash(Activity menu, String amount, String memo) throws Exception {
		grantRequestedPermissions();
		Activity check = cashCheckout(menu, amount);
		// A null memo skips the memo dialog.
		if (memo != null) {
			check.findViewById(R.id.btn_add_memo).performClick();
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.payment_memo_edit)).setText(memo);
			press(R.id.positiveButton);
		}
		return pay(check);
	}

	/** Pays 12,000 by card with the card swiped and signed; returns the card receipt screen. */
	private Activity payByCard(Activity menu) throws Exception {
		Activity payCheck = cardPayment(menu, "12000", "커피");
		// awaitAnswer runs the swipe and waits for the screen to react, so the next screen is
		// started before it is signed.
		awaitAnswer(payCheck, () -> CardReader.swipe(CARD));
		return sign(next(payCheck));
	}

	/** Issues a cash receipt for the phone number on the cash receipt screen. */
	private static void issueCashReceipt(Activity receipt) throws Exception {
		receipt.findViewById(R.id.cash_receipt).performClick();
		((EditText) receipt.findViewById(R.id.input_edit)).setText("01055550100");
		receipt.findViewById(R.id.btn_issue_receipt).performClick();
		// Waits for the server's answer to the issue request.
		answered();
	}

	/** The latest stored deal. */
	private JSONObject latest() throws Exception {
		JSONArray payments = server.data.getJSONArray("payments");
		// The newest deal is the array's last element, because new deals are appended, as
		// dealtDaysAgo does with put.
		return payments.getJSONObject(payments.length() - 1);
	}

	/** Moves the latest deal that many days back, and stores copies of it for each day before, back to the oldest. */
	private void dealtDaysAgo(int days, int oldest) throws Exception {
		JSONObject deal = latest();
		// For example, dealtDaysAgo(0, 11) dates the latest deal today and appends 11 copies dated
		// 1 to 11 days back, 12 deals in all; dealtDaysAgo(1, 1) only moves the deal one day back
		// and makes no copy.
		for (int day = days; day <= oldest; day++) {
			JSONObject copy = deal;
			if (day > days) {
				// Each copy gets a fresh no and an order_no of "C" plus that number, so no two
				// stored deals share numbers.
				String no = server.nextNo();
				server.data.getJSONArray("payments").put(copy = new JSONObject(deal.toString()).put("no", no).put("order_no", "C" + no));
			}
			// The 86400000L literal makes the product a long: 31 days is 2,678,400,000 ms, past
			// Integer.MAX_VALUE of 2,147,483,647.
			copy.put("regdate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").format(new Date(System.currentTimeMillis() - day * 86400000L)));
		}
	}

	/** The deal list that the main menu's list button opens, once the server has answered. */
	private Activity list(Activity menu) throws Exception {
		menu.findViewById(R.id.btn_main_list).performClick();
		Activity list = next(menu);
		// Waits until the first page's answer is in before the rows are read.
		answered();
		return list;
	}

	/** The deal list's rows as the user scrolls down to the last (which asks for the next page). */
	private static List<List<String>> rows(Activity list) throws Exception {
		return rows((ListView) list.findViewById(R.id.transactions_listview));
	}

	/**
	 * Rows whose views hold no text, such as the row that asks for more, are skipped. So a call
	 * made while the next page loads returns only the rows already in, and a second call returns
	 * the longer list: 10 rows, then 12.
	 */
	private static List<List<String>> rows(ListView view) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		int count = view.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			List<String> row = texts(view.getAdapter().getView(i, null, view));
			if (!row.isEmpty()) {
				rows.add(row);
			}
		}
		// A skipped row means a page request went out: the loop waits up to 6000 tries of 10 ms
		// (about 60 s) for the adapter count to change.
		if (rows.size() < count) {
			// the next page: the list is laid out again (a pixel taller) as soon as it is in, before the looper's clock moves on
			for (int i = 0; i < 6000 && view.getAdapter().getCount() == count; i++) {
				Thread.sleep(10);
				idle();
			}
			view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + 1);
		}
		return rows;
	}

	/** Taps the row; returns the detail it opens over the list. */
	private static Fragment open(Activity list, int row) throws Exception {
		ListView view = list.findViewById(R.id.transactions_listview);
		// A fresh view of the row is clicked. idle lets the fragment transaction run before the
		// DETAIL tag is looked up.
		view.getAdapter().getView(row, null, view).findViewById(R.id.transactionsub).performClick();
		idle();
		return ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("DETAIL");
	}

	private static boolean shown(Activity screen, int view) {
		return screen.findViewById(view).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theListShowsTenDealsAPageAndARowItsDetail() throws Exception {
		Activity menu = logInAsStore();
		payCash(menu, "12000", "포장");
		// Links the stored deal to items 301 and 303 with counts 2 and 1, which the detail lists
		// as 4,000 x 2 = 8,000 and 6,000 x 1 = 6,000.
		latest().put("item_nos", "301,303").put("item_counts", "2,1");
		dealtDaysAgo(0, 11);
		Activity list = list(menu);
		// the next page fails once: it is asked for again when the last row is drawn again
		String path = list.getString(R.string.kkokjeeTransact).replaceFirst("^/", "");
		// Reflection reads the server's private route map so that the real endpoint can be put
		// back once the failure has been shown.
		PayServer.Endpoint deals = ReflectionHelpers.<Map<String, PayServer.Endpoint>>getField(server, "routes").get(path);
		server.onPath(path, request -> "busy".getBytes());
		ListView view = list.findViewById(R.id.transactions_listview);
		// Building row 10 (the row after the first ten deals) is what asks for the next page, here
		// answered by the "busy" body.
		view.getAdapter().getView(10, null, view);
		await(() -> dialogTexts().contains("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요."));
		press("예");
		server.onPath(path, deals);
		List<List<String>> rows = rows(list);
		assertEquals(10, rows.size());
		// A row has four texts, and the memo comes first.
		assertEquals(4, rows.get(0).size());
		assertEquals("포장", rows.get(0).get(0));
		assertTrue(rows.get(0).containsAll(Arrays.asList("현금", "￦12,000")));
		assertEquals(12, rows(list).size());

		View detail = open(list, 0).getView();
		assertTrue(texts(detail).containsAll(Arrays.asList("￦12,000", "현금", "김대표(store1)", "포장")));
		assertEquals(Arrays.asList(Arrays.asList("아메리카노", "4,000", " x ", "2", "8,000"), Arrays.asList("치즈케이크", "6,000", " x ", "1", "6,000")),
				rows((ListView) detail.findViewById(R.id.list_tdetailtrans)));
		assertFalse(texts(detail).contains("Cancelled"));

		Dialog before = ShadowDialog.getLatestDialog();
		// After a tap the detail still fills its parent's height. Back then closes it, and the
		// list's search button opens a new dialog again.
		tap(list, detail);
		assertEquals(((View) detail.getParent()).getHeight(), detail.getHeight());
		pressBack(list);
		tap(list, list.findViewById(R.id.btn_cancel_deal_direct));
		assertNotSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aSearchFindsTheDealsOfADateRangeOrOfAnApprovalNumber() throws Exception {
		Activity menu = logInAsStore();
		issueCashReceipt(payCash(menu, "5000", null));
		String approvalNo = latest().getString("approval_no");
		payCash(menu, "1000", null);
		// The 1000 deal is moved one day back with copies back to ten days, while the 5000 deal
		// and its cash receipt stay today; the range counts below follow from these dates.
		dealtDaysAgo(1, 10);

		Activity list = list(menu);
		list.findViewById(R.id.btn_cancel_deal_direct).performClick();
		press(R.id.btn_7days);
		answered();
		assertEquals(8, rows(list).size());
		assertTrue(texts(list.findViewById(R.id.transactions_deal_search_layout)).containsAll(Arrays.asList("총 8건", "총 매출 16,000원")));
		list.findViewById(R.id.btn_arrow_pre).performClick();
		answered();
		assertEquals(5, rows(list).size());
		list.findViewById(R.id.btn_arrow_pre).performClick();
		answered();
		// An empty range shows the count view instead of rows.
		assertEquals(0, rows(list).size());
		assertTrue(shown(list, R.id.transactions_countview));
		list.findViewById(R.id.btn_arrow_next).performClick();
		answered();
		assertEquals(5, rows(list).size());

		list.findViewById(R.id.btn_cancel_deal_direct).performClick();
		press(R.id.positiveButton);
		// Searching with neither field filled is refused with a toast.
		assertEquals("승인번호 또는 거래일자를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.approval_no_edit)).setText(approvalNo);
		press(R.id.positiveButton);
		answered();
		List<List<String>> rows = rows(list);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).containsAll(Arrays.asList("현금영수증", "￦5,000")));
	}

	@Test
	public void aCashReceiptIsCancelledWithItsNumberAndDateTypedAgainThenItsCashPayment() throws Exception {
		Activity menu = logInAsStore();
		issueCashReceipt(payCash(menu, "5000", null));
		JSONObject cashReceipt = latest();

		Activity list = list(menu);
		open(list, 0).getView().findViewById(R.id.btn_cancel_trans).performClick();
		Activity input = next(list);
		EditText number = input.findViewById(R.id.ipt_cash_no), date = input.findViewById(R.id.ipt_cash_date);
		// The date field is filled with the first ten characters of the receipt's regdate
		// (yyyy-MM-dd).
		assertEquals(cashReceipt.getString("regdate").substring(0, 10), date.getText().toString());
		number.setText("000000001");
		input.findViewById(R.id.btn_cash_ok).performClick();
		// Both the typed number and the typed date must match the deal, each checked with its own
		// toast, before the cancel is sent.
		assertEquals("입력한 승인번호가 선택한 거래의 승인번호와 다릅니다.", ShadowToast.getTextOfLatestToast());
		number.setText(cashReceipt.getString("approval_no"));
		date.setText("2024-01-01");
		input.findViewById(R.id.btn_cash_ok).performClick();
		assertEquals("입력 날짜가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
		date.setText(cashReceipt.getString("regdate").substring(0, 10));
		input.findViewById(R.id.btn_cash_ok).performClick();
		answered();
		assertTrue(input.isFinishing());
		assertEquals("cancel", latest().getString("transaction_type"));
		// The stored cancel points at the receipt through its order_no.
		assertEquals(cashReceipt.getString("order_no"), latest().getString("related_payment_no"));

		list = next(input);
		answered();
		assertTrue(rows(list).get(0).contains("현금영수증취소"));
		// Row 2 is the cash payment under the receipt cancel and the receipt; cancelling it asks
		// for confirmation only.
		open(list, 2).getView().findViewById(R.id.btn_cancel_trans).performClick();
		assertTrue(dialogTexts().contains("현금결제를 취소 하시겠습니까?"));
		press(R.id.positiveButton);
		answered();
		list = next(list);
		answered();
		List<List<String>> rows = rows(list);
		assertTrue(rows.get(0).containsAll(Arrays.asList("현금취소", "￦5,000")));
		// Four deals: payment, receipt, receipt cancel and cash cancel.
		assertEquals(4, rows.size());
	}

	@Test
	public void withoutTheRightToCancelNoDealIsCancelled() throws Exception {
		// The cancel right is turned off on the store record before log-in.
		server.find("stores", "group_no", "100").put("enable_cancel", "no");
		Activity menu = logInAsStore();
		payCash(menu, "3000", null);
		Activity list = list(menu);
		list.findViewById(R.id.btn_cancel_previous_deal).performClick();
		assertTrue(dialogTexts().contains("거래를 취소할 수 있는 권한이 없습니다."));
		press(R.id.positiveButton);
		// In the detail, the cancel button is hidden rather than refused.
		assertEquals(View.GONE, open(list, 0).getView().findViewById(R.id.btn_cancel_trans).getVisibility());
	}

	@Test
	public void onlyTheLastDealWithinTheHourIsCancelledFromTheListAndOnlyOnce() throws Exception {
		Activity menu = logInAsStore();
		payCash(menu, "3000", null);
		// Moved 31 days back without copies, the only deal is out of reach of both the last-deal
		// button and the detail's cancel.
		dealtDaysAgo(31, 31);
		Activity list = list(menu);
		list.findViewById(R.id.btn_cancel_previous_deal).performClick();
		assertTrue(dialogTexts().contains("직전 취소 가능한 거래가 없습니다."));
		press(R.id.positiveButton);
		open(list, 0).getView().findViewById(R.id.btn_cancel_trans).performClick();
		assertTrue(dialogTexts().contains("취소 가능 기간이 지난 거래입니다."));

		payCash(menu, "7000", null);
		list = list(menu);
		list.findViewById(R.id.btn_cancel_previous_deal).performClick();
		assertTrue(dialogTexts().contains("승인금액:7,000원"));
		press(R.id.positiveButton);
		answered();
		assertTrue(dialogTexts().contains("결제가 취소되었습니다."));
		assertEquals("cancel", latest().getString("transaction_type"));
		// The list is reopened after the cancel; the same deal is then refused as already
		// cancelled.
		list = next(list);
		answered();
		list.findViewById(R.id.btn_cancel_previous_deal).performClick();
		press(R.id.positiveButton);
		answered();
		assertTrue(dialogTexts().contains("취소실패\n이미 취소된 거래입니다."));
	}

	@Test
	public void anOldCashDealsReceiptIsSentAgainAndGetsACashReceipt() throws Exception {
		Activity menu = logInAsStore();
		payCash(menu, "9000", null);
		dealtDaysAgo(3, 3);
		String orderNo = latest().getString("order_no");
		Activity list = list(menu);
		// For a cash deal, the reissue button opens CashReceiptReissue.
		open(list, 0).getView().findViewById(R.id.btn_repub).performClick();
		Activity reissue = next(list);
		assertTrue(reissue instanceof CashReceiptReissue);
		reissue.findViewById(R.id.nomal_receipt).performClick();
		((EditText) reissue.findViewById(R.id.input_edit)).setText("guest@mail.example");
		reissue.findViewById(R.id.btn_issue_receipt).performClick();
		answered();
		assertTrue(dialogTexts().contains("영수증을 정상적으로 전송하였습니다."));
		JSONObject sent = server.sent.get(server.sent.size() - 1);
		assertEquals("guest@mail.example", sent.getString("to"));
		assertEquals(orderNo, sent.getJSONObject("deal").getString("order_no"));
		press(R.id.negativeButton);
		reissue.findViewById(R.id.cash_receipt).performClick();
		reissue.findViewById(R.id.input_title_close).performClick();
		// Once the receipt is sent, its button loses its click listener, even after the cash
		// receipt input is opened and closed.
		assertFalse("the sent receipt is not sent again", reissue.findViewById(R.id.nomal_receipt).hasOnClickListeners());

		issueCashReceipt(reissue);
		assertTrue(dialogTexts().contains("현금 영수증을 정상적으로 발행하였습니다."));
		// The cash receipt issued later is linked to the old deal's order_no and stores the typed
		// phone number as serial.
		assertEquals(orderNo, latest().getString("related_payment_no"));
		assertEquals("01055550100", latest().getString("serial"));
	}

	@Test
	public void aCardPaymentIsCancelledAsTheLastDealOrFromItsDetailWithASignature() throws Exception {
		Activity menu = logInAsStore();
		payByCard(menu);
		String first = latest().getString("order_no");
		payByCard(menu);
		Activity list = list(menu);
		list.findViewById(R.id.btn_cancel_previous_deal).performClick();
		// Declining the first confirmation starts nothing; the second press goes on.
		press(R.id.negativeButton);
		list.findViewById(R.id.btn_cancel_previous_deal).performClick();
		assertTrue(dialogTexts().contains("카드정보:9410-12**-****-9012"));
		press(R.id.positiveButton);
		Activity cancel = next(list);
		// The cancel screen gets one product, the single item of the card payment.
		assertEquals(1, ((List<?>) cancel.getIntent().getSerializableExtra("Product_Date")).size());
		Activity receipt = sign(cancel);
		assertTrue(texts(receipt.getWindow().getDecorView()).contains("결제가 취소되었습니다."));
		assertEquals("cancel", latest().getString("transaction_type"));

		list = list(menu);
		// With rows in newest-first order, row 2 here is the first card payment, which the
		// related_payment_no check confirms.
		open(list, 2).getView().findViewById(R.id.btn_cancel_trans).performClick();
		press(R.id.positiveButton);
		receipt = sign(next(list));
		assertEquals(first, latest().getString("related_payment_no"));
		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		assertTrue(next(receipt) instanceof ReceiptPrint);
	}

	@Test
	public void aCardDealOlderThanAnHourIsCancelledOnlyWithItsCardSwipedAgain() throws Exception {
		Activity menu = logInAsStore();
		payByCard(menu);
		// One day old, the card deal needs a second swipe of the card before it is cancelled.
		dealtDaysAgo(1, 1);
		Activity list = list(menu);
		open(list, 0).getView().findViewById(R.id.btn_cancel_trans).performClick();
		press(R.id.positiveButton);
		Activity direct = next(list);
		awaitAnswer(direct, () -> CardReader.swipe("9410123456789099=28121010000000000000"));
		// A different card number is refused with a dialog, and the screen waits for another
		// swipe.
		assertEquals(Arrays.asList("결제취소에 사용이\n불가능한 카드입니다.", "확인"), dialogTexts());
		press("확인");
		awaitAnswer(direct, () -> CardReader.swipe(CARD));
		assertTrue(sign(next(direct)) instanceof CardCancelReceipt);
		assertEquals("cancel", latest().getString("transaction_type"));
	}

	@Test
	public void aCardDealsReceiptIsSentAgain() throws Exception {
		Activity menu = logInAsStore();
		payByCard(menu);
		Activity list = list(menu);
		open(list, 0).getView().findViewById(R.id.btn_repub).performClick();
		Activity reissue = next(list);
		assertTrue(reissue instanceof CardCancelReceipt);
		sendReceipt(reissue, "buyer@mail.example");
		assertEquals("영수증이 발송 되었습니다.", dialogTexts().get(0));
		// Index 0 is the first mail the server sent in this test.
		JSONObject sent = server.sent.get(0);
		assertEquals("buyer@mail.example", sent.get("to"));
		assertEquals(latest().get("approval_no"), sent.getJSONObject("deal").get("approval_no"));
	}
}
