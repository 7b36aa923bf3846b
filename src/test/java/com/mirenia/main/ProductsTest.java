/*
 * Runs the product features through Robolectric, starting from AppRun's logged-in store and its
 * fake server. It covers choosing products on the payment tabs' product tab and paying in cash or
 * by card, adding a product with a staff member and a photo and then editing and deleting it, the
 * form's checks, the edit permission, and the comment spinner. Tests that need other data change
 * server records before opening the tab. Results are checked both on screen and in server.data.
 * Native graphics mode makes kept photos decodable, so their pixels can be tested.
 */
package com.mirenia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirenia.db.KKokjeeDB;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.payment.CardReceipt;
import com.mirenia.payat.payment.CashReceipt;
import com.mirenia.payat.payment.ProductPayCheck;
import com.mirenia.payat.product.Product_Popup;
import com.mirenia.payat.setting.ProductEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Products: paying by product, keeping the products (with staff and photo), the payment comments. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductsTest extends AppRun {

	@Before
	public void grant() throws Exception {
		// Runs before each test, so the screens find every permission the app requests already
		// granted.
		grantRequestedPermissions();
	}

	/** Logs in and opens the cash payment's product tab. */
	private MainTabView productTab() throws Exception {
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_main_cash).performClick();
		return productTab(next(menu));
	}

	/** Opens the payment tabs' product tab, which brings the products over from the server. */
	private static MainTabView productTab(Activity payment) throws Exception {
		MainTabView tabs = (MainTabView) payment;
		// Child 1 of the tab widget is the product tab. Opening it loads the products.
		tabs.mTabHost.getTabWidget().getChildAt(1).performClick();
		// The tab is ready only once the fragment tagged "product" is attached.
		await(() -> tabs.getSupportFragmentManager().findFragmentByTag("product") != null);
		return tabs;
	}

	/** The row of the list that shows the text. */
	private static View row(ListView list, String text) {
		// Only rows currently laid out are searched, so a product must be visible in the list.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not listed in " + texts(list));
	}

	private static void plus(MainTabView tabs, String product) {
		row(tabs.findViewById(R.id.product_listview), product).findViewById(R.id.product_list_plusbtn).performClick();
	}

	/** Whether the kept image is red (not black) at (20, y). */
	private static boolean red(File image, int y) {
		// The photo's left half is red and its right half zero pixels. After rotation the kept
		// image is red at y 20 and not at y 180, which shows the rotate button was applied.
		return Color.red(BitmapFactory.decodeFile(image.getPath()).getPixel(20, y)) > 128;
	}

	@Test
	public void productsChosenFromTheListArePaidInCashWithTheirTotal() throws Exception {
		MainTabView tabs = productTab();
		// Tapping a product's image opens its popup with name, code and price.
		row(tabs.findViewById(R.id.product_listview), "아메리카노").findViewById(R.id.product_img).performClick();
		Activity popup = next(tabs);
		assertTrue(popup instanceof Product_Popup);
		assertTrue(texts(popup.getWindow().getDecorView()).containsAll(Arrays.asList("아메리카노(A01)", "￦ 4,000")));
		popup.findViewById(R.id.btn_cancel_popup).performClick();
		back();

		plus(tabs, "아메리카노");
		plus(tabs, "아메리카노");
		plus(tabs, "카페라테");
		row(tabs.findViewById(R.id.product_listview), "아메리카노").findViewById(R.id.product_list_minusbtn).performClick();
		// Two americanos and a latte, then one americano removed: 4,000 + 4,500 = 8,500.
		assertEquals("8,500", ((TextView) tabs.findViewById(R.id.totalpay)).getText().toString());

		tabs.findViewById(R.id.product_Checkbtn).performClick();
		Activity check = next(tabs);
		assertTrue(check instanceof ProductPayCheck);
		assertEquals(Arrays.asList("카페라테", "4,500", " x ", "1", "4,500", "아메리카노", "4,000", " x ", "1", "4,000"),
				texts(check.findViewById(R.id.Product_PayCheck_list)));
		assertEquals("8,500", ((TextView) check.findViewById(R.id.product_total)).getText().toString());

		awaitAnswer(check, () -> check.findViewById(R.id.btn_payment_ok).performClick());
		Activity receipt = next(check);
		assertTrue(receipt instanceof CashReceipt);
		assertTrue(texts(receipt.getWindow().getDecorView()).contains("8,500"));
		JSONObject payment = server.data.getJSONArray("payments").getJSONObject(0);
		// Item numbers and counts are comma-joined in check-list order. The amount and the tax add
		// up to the total: 7,727 + 773 = 8,500.
		assertEquals(Arrays.asList("302,301", "1,1", "7727", "773"), Arrays.asList(payment.getString("item_nos"),
				payment.getString("item_counts"), payment.getString("amount"), payment.getString("tax")));
	}

	@Test
	public void productsArePaidByCard() throws Exception {
		MainTabView tabs = productTab(cardTabs(logInAsStore()));
		plus(tabs, "카페라테");
		tabs.findViewById(R.id.product_Checkbtn).performClick();
		Activity check = next(tabs);
		// The swipe answers the card payment, and sign() passes the signature screen before the
		// receipt.
		awaitAnswer(check, () -> CardReader.swipe("9410123456789012=28121010000000000000"));
		assertTrue(sign(next(check)) instanceof CardReceipt);
		JSONObject payment = server.data.getJSONArray("payments").getJSONObject(0);
		// 4,090 + 410 = 4,500, the latte's price.
		assertEquals(Arrays.asList("card", "302", "1", "4090", "410"), Arrays.asList(payment.getString("type"),
				payment.getString("item_nos"), payment.getString("item_counts"), payment.getString("amount"), payment.getString("tax")));
	}

	@Test
	public void anEmptyOrderIsNotPaidAndTheTotalStaysBelowOneBillion() throws Exception {
		// A copy of product 301 under number 304, priced 600,000,000.
		server.data.getJSONArray("products").put(new JSONObject(server.find("products", "no", "301").toString())
				.put("no", "304").put("name", "금괴").put("price", "600000000"));
		MainTabView tabs = productTab();
		// Checking out with nothing chosen shows a dialog and starts no activity.
		tabs.findViewById(R.id.product_Checkbtn).performClick();
		assertTrue(dialogTexts().contains("결제할 물품을 선택해주세요"));
		assertNull(shadowOf(tabs).getNextStartedActivity());

		plus(tabs, "금괴");
		// A second one would make 1,200,000,000, so it is refused: the total and the count stay at
		// one.
		plus(tabs, "금괴");
		assertEquals("600,000,000", ((TextView) tabs.findViewById(R.id.totalpay)).getText().toString());
		assertTrue(texts(row(tabs.findViewById(R.id.product_listview), "금괴")).contains("1"));
	}

	@Test
	public void aProductIsAddedWithItsStaffAndPhotoThenEditedAndDeleted() throws Exception {
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_main_manage_store).performClick();
		Activity setting = next(menu);
		// The product edit screen opens only after the server has answered.
		awaitAnswer(setting, () -> setting.findViewById(R.id.btn_setting_2).performClick());
		Activity edit = next(setting);
		assertTrue(edit instanceof ProductEdit);
		edit.findViewById(R.id.btn_edit_add).performClick();
		MainProductAdd add = (MainProductAdd) next(edit);
		((EditText) add.findViewById(R.id.product_add_name)).setText("바닐라라테");
		((EditText) add.findViewById(R.id.product_add_pay)).setText("5000");
		((EditText) add.findViewById(R.id.product_add_code)).setText("A03");

		add.findViewById(R.id.btn_search).performClick();
		Intent searching = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity search = show(searching);
		await(() -> ((ListView) search.findViewById(R.id.employee_list)).getChildCount() == 2);
		row(search.findViewById(R.id.employee_list), "이직원(staff1)").findViewById(R.id.employeesub).performClick();
		// Robolectric does not pass results between activities, so the search screen's result is
		// handed to the form by hand.
		shadowOf(add).receiveResult(searching, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		back();
		// The label shows the staff name, a line break, then the id in parentheses.
		assertEquals("이직원\n(staff1)", ((TextView) add.findViewById(R.id.product_add_id_name)).getText().toString());

		add.findViewById(R.id.product_add_imgbtn).performClick();
		press("갤러리 선택");
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		File photo = new File(add.getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.RED);
			// Zero pixels over x 150..299 make the right half transparent black.
			picture.setPixels(new int[150 * 200], 0, 150, 150, 0, 150, 200);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery answers with the photo file's Uri.
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		add.findViewById(R.id.btn_rotation).performClick();
		add.findViewById(R.id.product_add_okBtn).performClick();
		await(() -> dialogTexts().contains("상품이 등록되었습니다."));
		press("확인");
		assertTrue(add.isFinishing());
		back();

		JSONObject added = server.find("products", "name", "바닐라라테");
		assertEquals(Arrays.asList("5000", "A03", "101"), Arrays.asList(added.getString("price"), added.getString("code"),
				added.getString("employee_no")));
		// The same local path scheme the product table uses, keyed by the server's new product
		// number.
		File kept = new File("/data/data/" + add.getPackageName() + "/productimg/product" + added.getString("no") + ".jpeg");
		ImageView image = row(edit.findViewById(R.id.product_del_listview), "바닐라라테").findViewById(R.id.product_del_img);
		// The list image loading shows the kept file is in place before its pixels are read.
		await(() -> image.getDrawable() != null);
		assertEquals(Arrays.asList(true, false), Arrays.asList(red(kept, 20), red(kept, 180)));
		// The server keeps its own photo path, also keyed by product number.
		assertEquals("/data/item/" + added.getString("no") + ".jpeg", added.getString("photo"));

		// In the edit list this button opens the product's form for changing or deleting.
		row(edit.findViewById(R.id.product_del_listview), "바닐라라테").findViewById(R.id.product_delbtn).performClick();
		MainProductAdd change = (MainProductAdd) next(edit);
		((EditText) change.findViewById(R.id.product_add_pay)).setText("5500");
		change.findViewById(R.id.product_add_imgbtn).performClick();
		press("카메라 촬영");
		// A camera answer without a bitmap is ignored, and a second attempt with a 160×120 red
		// shot is taken.
		shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", (Bitmap) null));
		change.findViewById(R.id.product_add_imgbtn).performClick();
		press("카메라 촬영");
		Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", shot));
		change.findViewById(R.id.product_add_okBtn).performClick();
		await(() -> dialogTexts().contains("상품이 업데이트되었습니다."));
		press("확인");
		back();
		assertTrue(texts(row(edit.findViewById(R.id.product_del_listview), "바닐라라테")).contains("5,500"));
		assertEquals("5500", server.find("products", "name", "바닐라라테").getString("price"));
		// The bottom of the kept image is now red too, so the new shot replaced the file.
		assertTrue(red(kept, 180));

		row(edit.findViewById(R.id.product_del_listview), "바닐라라테").findViewById(R.id.product_delbtn).performClick();
		MainProductAdd remove = (MainProductAdd) next(edit);
		// Deleting asks for confirmation first and then reports the removal; each dialog needs its
		// own press.
		remove.findViewById(R.id.btn_delete).performClick();
		press("확인");
		await(() -> dialogTexts().contains("선택한 물품이 삭제 되었습니다."));
		press("확인");
		back();
		assertFalse(texts(edit.findViewById(R.id.product_del_listview)).contains("바닐라라테"));
		assertNull(server.find("products", "name", "바닐라라테"));
	}

	@Test
	public void theProductFormAsksForNameAndPriceAndAnImageToRotate() throws Exception {
		MainTabView tabs = productTab();
		// This button puts the tab into edit mode, where btn_edit_add appears.
		tabs.findViewById(R.id.product_Canclebtn).performClick();
		idle();
		tabs.findViewById(R.id.btn_edit_add).performClick();
		MainProductAdd add = (MainProductAdd) next(tabs);
		add.findViewById(R.id.product_add_okBtn).performClick();
		// The name is checked first and then the price, each with its own toast.
		assertEquals("상품명을 입력하세요", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.product_add_name)).setText("바닐라라테");
		add.findViewById(R.id.product_add_okBtn).performClick();
		assertEquals("상품가격을 입력하세요", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.btn_rotation).performClick();
		assertTrue(dialogTexts().contains("이미지가 선택되지 않았습니다."));
		assertNull(server.find("products", "name", "바닐라라테"));
		add.onBackPressed();
		back();

		tabs.findViewById(R.id.btn_edit_end).performClick();
		idle();
		// Ending edit mode removes its buttons and shows the product list again.
		assertNull(tabs.findViewById(R.id.btn_edit_end));
		assertTrue(tabs.findViewById(R.id.product_listview).isShown());
	}

	@Test
	public void withoutThePermissionProductsCannotBeEdited() throws Exception {
		// Without the store's item-edit right, edit mode opens only a dialog.
		server.find("stores", "group_no", "100").put("enable_manage_store_item", "no");
		MainTabView tabs = productTab();
		tabs.findViewById(R.id.product_Canclebtn).performClick();
		assertTrue(dialogTexts().contains("상품 편집권한이 없습니다."));
		assertNull(tabs.findViewById(R.id.btn_edit_add));
	}

	@Test
	public void thePaymentOffersTheServersCommentList() throws Exception {
		Activity menu = logInAsStore();
		// The two comment codes are stored locally after log-in, before the payment tabs read
		// them.
		await(() -> new KKokjeeDB(menu).onCommentCode().size() == 2);
		menu.findViewById(R.id.btn_main_cash).performClick();
		MainTabView tabs = (MainTabView) next(menu);
		Spinner comments = tabs.findViewById(R.id.spinner_comment);
		// The spinner holds one more entry than the two stored codes, at position 0.
		assertEquals(3, comments.getAdapter().getCount());
		assertEquals("포장 - TAKEOUT", comments.getAdapter().getItem(1));
		comments.setSelection(1);
		idle();
		// Choosing an entry in the form "label - code" writes only its code into the text field.
		assertEquals("TAKEOUT", ((TextView) tabs.findViewById(R.id.iptitme)).getText().toString());
	}
}
