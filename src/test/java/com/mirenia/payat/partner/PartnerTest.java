package com.mirenia.payat.partner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.payment.ExitActivity;
import com.mirenia.payat.payment.PartnerUtil;
import com.mirenia.payat.transactions.CardCancelReceipt;
import com.mirenia.util.InAppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Partner apps call payat to pay and to cancel, and read the result that payat hands back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerTest extends AppRun {
	static final String CARD = "9410123456789012=28121010000000000000";
	static final String PARTNER = "client_id=partner1&client_secret=secret1&store_screen_name=store1";

	/** Each call starts as in a new process of the app: no partner state left from another. */
	@Before
	@After
	public void newProcess() {
		PartnerUtil.unsetPartner();
		PartnerUtil.setLastSuccess(null);
		ReflectionHelpers.setStaticField(PartnerUtil.class, "sentBroadcastingMessage", false);
		InAppUtil.FORCE_CLOSE = false;
		InAppUtil.numActivities = 0;
		InAppUtil.firstActivity = InAppUtil.lastActivity = null;
	}

	/** The partner app's call: the screen that the payat.pay/payat.cancel/payat.login URI opens. */
	private Activity call(String uri) throws Exception {
		grantRequestedPermissions();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
		return show(intent.setClassName(app, screen.activityInfo.name));
	}

	/** The result handed back to the calling app last. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> result() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MAIN, last.getAction());
		return (Map<String, Object>) last.getSerializableExtra("payment_result");
	}

	/** A partner's card payment of 10,000 + 1,000 won through the screens, up to the receipt; returns it. */
	private Activity payByCard() throws Exception {
		Activity payCheck = call("payat.pay://pay/" + PARTNER + "&type=card&amount=10000&tax=1000&current_datetime=20261217120000");
		await(() -> texts(payCheck.getWindow().getDecorView()).contains("11,000"));
		awaitAnswer(payCheck, () -> CardReader.swipe(CARD));
		return sign(next(payCheck));
	}

	/** Done on the receipt without sending it, confirmed: the app hands the result back and exits; returns the approval number. */
	private String done(Activity receipt) {
		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		press("확인");
		assertEquals(ExitActivity.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
		assertEquals("200", result().get("code"));
		return ((Map<?, ?>) result().get("data")).get("approval_no").toString();
	}

	@Test
	public void aPartnerPaysByCardAndGetsTheApproval() throws Exception {
		String approval = done(payByCard());
		JSONObject deal = server.data.getJSONArray("payments").getJSONObject(0);
		assertEquals("card 10000 1000 store1 " + approval, deal.get("type") + " " + deal.get("amount") + " " + deal.get("tax") + " "
				+ deal.get("screen_name") + " " + deal.get("approval_no"));
	}

	@Test
	public void aPartnerCancelsACardDeal() throws Exception {
		String approval = done(payByCard());
		newProcess();
		Activity cancel = call("payat.cancel://cancel/" + PARTNER + "&partner_cancel_type=card&approval_no=" + approval + "&current_datetime=20261217130000");
		await(() -> texts(cancel.getWindow().getDecorView()).contains("11,000"));
		awaitAnswer(cancel, () -> CardReader.swipe(CARD));
		Activity receipt = sign(next(cancel));
		assertTrue(receipt instanceof CardCancelReceipt);
		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		Activity print = next(receipt);
		print.findViewById(R.id.btn_setting_home).performClick();
		assertEquals("200", result().get("code"));
		assertEquals(approval, ((Map<?, ?>) result().get("data")).get("approval_no"));
		assertFalse(server.data.getJSONArray("payments").getJSONObject(0).optString("cancel_date").isEmpty());
	}
}
