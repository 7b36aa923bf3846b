/*
 * Plays the part of partner apps that start the app through payat.pay, payat.cancel and
 * payat.login URIs and read the result broadcast back to them. Each call is resolved through the
 * package manager, followed through the payment, signing and receipt screens, and checked against
 * the broadcast's payment_result map and the payments the server recorded. newProcess clears the
 * static partner state between calls, as a fresh process would. Other tests cover a call repeated
 * with the same extras, a server revision that stops the app or only notifies about an update, a
 * partner naming its own package, and an approval number that matches no deal.
 */
package com.mirenia.payat.partner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.payment.CardSign;
import com.mirenia.payat.payment.ExitActivity;
import com.mirenia.payat.payment.PartnerUtil;
import com.mirenia.payat.payment.ProductPayCheck;
import com.mirenia.payat.transactions.CardCancelReceipt;
import com.mirenia.payat.transactions.CashCancelInput;
import com.mirenia.util.InAppUtil;
import com.mirenia.util.PayAtSingleton;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Partner apps call payat to pay and to cancel, and read the result that payat hands back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerTest extends AppRun {
	/**
	 * Track data given to CardReader.swipe as a good card read.
	 */
	static final String CARD = "9410123456789012=28121010000000000000";
	/**
	 * Partner credentials and store ID shared as the start of every call's query.
	 */
	static final String PARTNER = "client_id=partner1&client_secret=secret1&store_screen_name=store1";

	/** Each call starts as in a new process of the app: no partner state left from another. */
	@Before
	@After
	public void newProcess() {
		// Resets the static fields that PartnerUtil and InAppUtil keep between calls; without
		// this, a later call would see the earlier partner and activity counts.
		PartnerUtil.unsetPartner();
		PartnerUtil.setLastSuccess(null);
		ReflectionHelpers.setStaticField(PartnerUtil.class, "sentBroadcastingMessage", false);
		InAppUtil.FORCE_CLOSE = false;
		InAppUtil.numActivities = 0;
		InAppUtil.firstActivity = InAppUtil.lastActivity = null;
		InAppUtil.senderPackageName = null;
	}

	/** The partner app's call: the screen that the payat.pay/payat.cancel/payat.login URI opens. */
	private Activity call(String uri) throws Exception {
		// Grants the requested permissions first, then finds which activity handles the URI
		// through the package manager and shows it with that intent.
		grantRequestedPermissions();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
		return show(intent.setClassName(app, screen.activityInfo.name));
	}

	/** The result handed back to the calling app last. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> result() {
		// The latest broadcast must be ACTION_MAIN; its payment_result extra holds the code,
		// message and data map.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MAIN, last.getAction());
		return (Map<String, Object>) last.getSerializableExtra("payment_result");
	}

	/** A partner's card payment of 10,000 + 1,000 won through the screens, up to the receipt; returns it. */
	private Activity payByCard() throws Exception {
		// The amount and tax add up to the 11,000 that the pay check screen must show before the
		// card is swiped.
		Activity payCheck = call("payat.pay://pay/" + PARTNER + "&type=card&amount=10000&tax=1000&current_datetime=20261217120000");
		await(() -> texts(payCheck.getWindow().getDecorView()).contains("11,000"));
		awaitAnswer(payCheck, () -> CardReader.swipe(CARD));
		return sign(next(payCheck));
	}

	/** The next screen of that class that the app starts (passing over the others), once it has. */
	private static Intent started(Class<?> screen) throws Exception {
		// Takes started intents one by one until one names that class; the ones passed over are
		// used up, and the array lets the lambda hand the match out.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}

	/** The app has ended itself (ExitActivity) after handing the result back. */
	private static void exited() {
		// Takes the next started intent, which must be ExitActivity.
		assertEquals(ExitActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Done on the receipt without sending it, confirmed: the app hands the result back and exits; returns the approval number. */
	private String done(Activity receipt) {
		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		press("확인");
		exited();
		assertEquals("200", result().get("code"));
		// The approval number is read from the data map of the broadcast result.
		return ((Map<?, ?>) result().get("data")).get("approval_no").toString();
	}

	@Test
	public void aPartnerPaysByCardAndGetsTheApproval() throws Exception {
		logIn(launch(), "store1", "pass1234");
		String uuid = PayAtSingleton.getInstance().getUUID();
		String approval = done(payByCard());
		JSONObject deal = server.data.getJSONArray("payments").getJSONObject(0);
		// The recorded payment holds the type, amount, tax, store and the same approval number
		// that was handed back.
		assertEquals("card 10000 1000 store1 " + approval, deal.get("type") + " " + deal.get("amount") + " " + deal.get("tax") + " "
				+ deal.get("screen_name") + " " + deal.get("approval_no"));
		// the store's account read again for the payment keeps the device and its types
		PayAtSingleton account = PayAtSingleton.getInstance();
		// The UUID, sub type and business type stay the same after the payment reads the store
		// account again.
		assertEquals(uuid + " manager ltd_business", account.getUUID() + " " + account.getSubType() + " " + account.getBusinessType());
	}

	@Test
	public void aPartnersPaymentLeftForAnotherScreenReadsTheCardOnReturn() throws Exception {
		Activity payCheck = call("payat.pay://pay/" + PARTNER + "&type=card&amount=10000&tax=1000");
		await(() -> texts(payCheck.getWindow().getDecorView()).contains("11,000"));
		// A plain activity is shown over the pay check and closed with back, so the screen is left
		// and returned to.
		show(new Intent(payCheck, Activity.class));
		back();
		// Waits, by reflection, until the screen's msrReader exists again and is registered before
		// swiping.
		await(() -> {
			Object reader = ReflectionHelpers.getField(payCheck, "msrReader");
			return reader != null && (Boolean) ReflectionHelpers.getField(reader, "registered");
		});
		awaitAnswer(payCheck, () -> CardReader.swipe(CARD));
		assertTrue(next(payCheck) instanceof CardSign);
	}

	@Test
	public void aPartnerThatNamesItsPackageAloneGetsTheResult() throws Exception {
		String uri = "payat.pay://pay/" + PARTNER + "&type=card&amount=10000&tax=1000";
		Activity payCheck = call(uri);
		await(() -> texts(payCheck.getWindow().getDecorView()).contains("11,000"));
		// A second intent naming only the partner's package is delivered to the open screen, and
		// the result broadcast is then addressed to that package.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(payCheck,
				new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).putExtra("package", "com.partner.shop"));
		awaitAnswer(payCheck, () -> CardReader.swipe(CARD));
		done(sign(next(payCheck)));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.partner.shop", sent.get(sent.size() - 1).getPackage());
	}

	@Test
	public void aPartnerCancelsACardDeal() throws Exception {
		String approval = done(payByCard());
		// The cancel call comes after newProcess, so it is not taken as a repeat of the payment
		// call.
		newProcess();
		Activity cancel = call("payat.cancel://cancel/" + PARTNER + "&partner_cancel_type=card&approval_no=" + approval + "&current_datetime=20261217130000");
		await(() -> texts(cancel.getWindow().getDecorView()).contains("11,000"));
		awaitAnswer(cancel, () -> CardReader.swipe(CARD));
		Activity receipt = sign(next(cancel));
		assertTrue(receipt instanceof CardCancelReceipt);
		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		Activity print = next(receipt);
		print.findViewById(R.id.btn_setting_home).performClick();
		// The cancel result is given from the print screen's home button, and its order_no is the
		// cancel number the server recorded.
		assertEquals("200", result().get("code"));
		assertEquals(server.data.getJSONArray("payments").getJSONObject(0).getString("cancel_no"), ((Map<?, ?>) result().get("data")).get("order_no"));
	}

	@Test
	public void aPartnerPaysInCashWithACashReceiptAndCancelsBoth() throws Exception {
		Activity payCheck = call("payat.pay://pay/" + PARTNER + "&type=cash&amount=5000&tax=500");
		// Cash of 5,000 plus 500 tax shows 5,500 on the pay check.
		await(() -> texts(payCheck.getWindow().getDecorView()).contains("5,500"));
		awaitAnswer(payCheck, () -> payCheck.findViewById(R.id.btn_payment_ok).performClick());
		Activity receipt = next(payCheck);
		receipt.findViewById(R.id.cash_receipt).performClick();
		((EditText) receipt.findViewById(R.id.input_edit)).setText("01055550199");
		awaitAnswer(receipt, () -> receipt.findViewById(R.id.btn_issue_receipt).performClick());
		assertTrue(dialogTexts().contains("현금 영수증을 정상적으로 발행하였습니다."));
		ShadowDialog.getLatestDialog().dismiss();
		receipt.findViewById(R.id.btn_cash_pay_recepict).performClick();
		next(receipt).findViewById(R.id.btn_setting_home).performClick();
		exited();
		// The cash receipt is the second payment record; related_payment_no links it to the cash
		// deal, which is cancelled last.
		JSONObject cashReceipt = server.data.getJSONArray("payments").getJSONObject(1);
		assertEquals(cashReceipt.get("approval_no"), ((Map<?, ?>) result().get("data")).get("approval_no"));
		String orderNo = cashReceipt.getString("related_payment_no");

		newProcess();
		Activity cancel = call("payat.cancel://cancel/" + PARTNER + "&partner_cancel_type=receipt&approval_no=" + cashReceipt.get("approval_no"));
		// The receipt cancel starts CashCancelInput for a result; it is shown, confirmed, and its
		// result handed back to the cancel screen by hand.
		Intent asked = started(CashCancelInput.class);
		Activity input = show(asked);
		awaitAnswer(input, () -> input.findViewById(R.id.btn_cash_ok).performClick());
		shadowOf(cancel).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals(cashReceipt.getString("cancel_no"), ((Map<?, ?>) result().get("data")).get("order_no"));

		newProcess();
		call("payat.cancel://cancel/" + PARTNER + "&partner_cancel_type=cash&approval_no=" + orderNo);
		await(() -> dialogTexts().contains("현금거래를 취소하시겠습니까?"));
		// Counts the broadcasts before confirming so that the wait below ends only when a new
		// result is sent.
		int handedBack = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		press("확인");
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > handedBack);
		assertEquals(server.data.getJSONArray("payments").getJSONObject(0).getString("cancel_no"), ((Map<?, ?>) result().get("data")).get("order_no"));
	}

	@Test
	public void aPartnerLogsInToTheMainMenu() throws Exception {
		// With this server revision, an update notice is shown but the call still goes on to the
		// main menu.
		server.data.getJSONArray("stores").getJSONObject(0).getJSONObject("revision").put("android", "2.28.5");
		Activity apiLogin = call("payat.login://?" + PARTNER);
		await(() -> shadowOf(apiLogin).peekNextStartedActivity() != null);
		assertTrue(dialogTexts().get(0).startsWith("페이앳이 업데이트 되었습니다. 업데이트 화면으로"));
		// The menu is reached through one screen between it and the log-in call.
		Activity menu = next(next(apiLogin));
		assertTrue(texts(menu.getWindow().getDecorView()).contains("페이앳 카페(Master)"));
		ShadowWebView notice = shadowOf((WebView) menu.findViewById(R.id.notice_webview));
		await(() -> notice.getLastLoadDataWithBaseURL() != null);
		assertTrue(notice.getLastLoadDataWithBaseURL().data.contains("현금영수증 발행 방법"));
	}

	@Test
	public void aRepeatedCallAndAnOldVersionAreStopped() throws Exception {
		// The extras are given to ProductPayCheck directly instead of through a URI.
		Intent extras = new Intent().setClassName(RuntimeEnvironment.getApplication(), ProductPayCheck.class.getName())
				.putExtra("client_id", "partner1").putExtra("client_secret", "secret1").putExtra("store_screen_name", "store1")
				.putExtra("type", "card").putExtra("amount", "1000").putExtra("tax", "100").putExtra("current_datetime", "20261217140000");
		show(new Intent(extras));
		newProcess();
		// Even after the static partner state is reset, the same extras a second time bring the
		// duplicate-call dialog.
		show(new Intent(extras));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
				&& texts(dialog.getWindow().getDecorView()).contains("중복된 앱 호출입니다.\n다시 실행해주세요.")));

		newProcess();
		// With this server revision, the pay call stops with an update dialog.
		server.data.getJSONArray("stores").getJSONObject(0).getJSONObject("revision").put("android", "2.38.0");
		call("payat.pay://pay/" + PARTNER + "&type=card&amount=1000&tax=100");
		await(() -> dialogTexts().size() > 0 && dialogTexts().get(0).startsWith("페이앳이 업데이트 되었습니다.\n현재 버전과"));
	}

	@Test
	public void anUnknownApprovalNumberIsAnswered() throws Exception {
		call("payat.cancel://cancel/" + PARTNER + "&partner_cancel_type=card&approval_no=99999999");
		await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		// An approval number with no matching deal is answered with code 400 and a message.
		assertEquals("400 존재하는 거래가 없습니다.", result().get("code") + " " + result().get("message"));
	}
}
