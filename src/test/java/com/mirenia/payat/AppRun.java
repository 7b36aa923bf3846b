package com.mirenia.payat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirenia.main.MainMenu;
import com.mirenia.payat.help.start.StartPayat;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.PayServer;
import com.mirenia.payat.login.Login;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.LoadingDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app against the server stand-in, the way a user would: starts PayServer for each test,
 * launches the manifest's launcher, logs in through the screen and follows the screens it opens.
 * Tests of the jobs extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected PayServer server;
	/** The screens shown, the front one last. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/** The anti-malware scan screen that the launcher started. */
	protected Activity scan;

	@Before
	public void startServer() throws Exception {
		server = PayServer.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		CardReader.unplug();
		server.stop();
	}

	/** The user grants every permission that the app asks for. */
	protected static void grantRequestedPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** The manifest's launcher activity, created and shown, once the anti-malware scan it starts has answered it. */
	protected Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
		Activity login = show(intent.setClassName(app, launcher.activityInfo.name));
		scan = next(login);
		shadowOf(login).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		back();
		return login;
	}

	/** Types the id and password into the log-in screen and presses log-in; returns the screen it opens, or null. */
	protected Activity logIn(Activity login, String id, String password) throws Exception {
		((EditText) login.findViewById(R.id.ipt_login_id)).setText(id);
		((EditText) login.findViewById(R.id.ipt_login_pw)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		await(() -> !Login.isButtoneClick);
		return next(login);
	}

	/** Launches the app and logs in with the seeded store master account; returns MainMenu. */
	protected Activity logInAsStore() throws Exception {
		return logIn(launch(), "store1", "pass1234");
	}

	/** The screen that the activity started last, created and shown; null if it started none. */
	protected Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : show(intent);
	}

	/**
	 * The screen of the intent, created and shown in front of the one shown before, which pauses and
	 * stops as on a device (and is destroyed if it has finished).
	 */
	protected Activity show(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> behind = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if (behind != null) {
			behind.pause();
		}
		ActivityController<? extends Activity> front = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
		if (behind != null) {
			behind.stop();
			if (behind.get().isFinishing()) {
				screens.remove(behind.destroy());
			}
		}
		screens.add(front);
		idle();
		if (front.get() instanceof MainMenu) {
			commentsSynced();
		}
		return front.get();
	}

	/**
	 * A main menu opened after a log-in that finds the store's comment list changed syncs it half a
	 * second later, under its own wait dialog: runs the looper to then and until the sync is done.
	 */
	private static void commentsSynced() throws InterruptedException {
		PrefUtil prefs = new PrefUtil(RuntimeEnvironment.getApplication());
		if (prefs.getPrefData("comment_update", "N").equals("Y")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			await(() -> PayAtSingleton.getInstance().getCommentVersion().equals(prefs.getPrefData("comment_version", "")));
			answered();
		}
	}

	/** Closes the front screen, which has finished, and shows the one behind it again. */
	protected void back() {
		screens.remove(screens.size() - 1).pause().stop().destroy();
		screens.get(screens.size() - 1).restart().resume().windowFocusChanged(true);
		idle();
	}

	/**
	 * From the main menu to the card payment: allows the app's permissions (as the user does when
	 * asked), presses the card button (closing the swipe practice with Done the first time), types
	 * the amount on the keypad and the comment, and presses Pay; returns the screen it opens
	 * (ProductPayCheck, waiting for the card), or null.
	 */
	protected Activity cardPayment(Activity menu, String amount, String comment) throws Exception {
		grantRequestedPermissions();
		Activity tabs = cardTabs(menu);
		keyIn(tabs, amount);
		((EditText) tabs.findViewById(R.id.iptitme)).setText(comment);
		tabs.findViewById(R.id.buttoncheck).performClick();
		return next(tabs);
	}

	/** From the main menu's cash button, keys the amount in and presses Pay; returns the screen it opens (the payment check), or null. */
	protected Activity cashCheckout(Activity menu, String amount) throws Exception {
		menu.findViewById(R.id.btn_main_cash).performClick();
		Activity tabs = next(menu);
		keyIn(tabs, amount);
		tabs.findViewById(R.id.buttoncheck).performClick();
		return next(tabs);
	}

	/** Presses the payment check's OK; returns CashReceipt once the server has answered, or null. */
	protected Activity pay(Activity check) throws Exception {
		check.findViewById(R.id.btn_payment_ok).performClick();
		answered();
		return next(check);
	}

	/** Keys the amount in on the payment tabs' keypad. */
	private static void keyIn(Activity tabs, String amount) {
		for (char digit : amount.toCharArray()) {
			tabs.findViewById(tabs.getResources().getIdentifier("button" + digit, "id", tabs.getPackageName())).performClick();
		}
	}

	/** Presses the main menu's card button (closing the swipe practice with Done the first time); returns the payment tabs. */
	protected Activity cardTabs(Activity menu) throws Exception {
		menu.findViewById(R.id.btn_main_card).performClick();
		Activity tabs = next(menu);
		if (tabs instanceof StartPayat) {
			tabs.findViewById(R.id.btn_complete).performClick();
			menu.findViewById(R.id.btn_main_card).performClick();
			tabs = next(menu);
		}
		return tabs;
	}

	/** On the swipe practice, swipes the card (track 2; null: one that cannot be read) and waits until the screen counts it. */
	protected static void practiceSwipe(Activity practice, String track2) throws InterruptedException {
		TextView count = (TextView) practice.findViewById(R.id.count_txt);
		String before = count.getText().toString();
		CardReader.swipe(track2);
		await(() -> !count.getText().toString().equals(before));
	}

	/** The customer draws a stroke on CardSign's pad, the screen shows it, and OK is pressed; returns the screen it opens, or null. */
	protected Activity sign(Activity cardSign) throws Exception {
		View pad = ((ViewGroup) cardSign.findViewById(R.id.sign_layout)).getChildAt(0);
		long time = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 80, 60, 0));
		View screen = cardSign.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		awaitAnswer(cardSign, () -> cardSign.findViewById(R.id.btn_sign_ok).performClick());
		return next(cardSign);
	}

	/** Lays the screen's window out as shown (480 x 800); returns it. */
	protected static View laidOut(Activity screen) {
		View window = screen.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		return window;
	}

	/**
	 * Lays the screen out as shown and taps it in the middle of the view through the window, so that
	 * what shows in front there takes the tap.
	 */
	protected static void tap(Activity screen, View view) {
		View window = laidOut(screen);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The user presses the Back key on the screen. */
	protected static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** On CardReceipt: opens the receipt panel, types the recipient and presses Send, and waits for the answer. */
	protected void sendReceipt(Activity cardReceipt, String recipient) throws Exception {
		cardReceipt.findViewById(R.id.btn_card_receipt).performClick();
		((EditText) cardReceipt.findViewById(R.id.input_edit)).setText(recipient);
		awaitAnswer(cardReceipt, () -> cardReceipt.findViewById(R.id.btn_issue_receipt).performClick());
	}

	/** From the main menu's drawer to the group chat, once its messages show. */
	protected Activity chat(Activity menu) throws Exception {
		menu.findViewById(R.id.btn_drawer_menu_chat).performClick();
		return messagesShown(next(menu));
	}

	/** The group chat once its messages show (or a dialog does), at most 60 s. */
	protected static Activity messagesShown(Activity chat) throws InterruptedException {
		await(() -> dialogTexts().size() > 0 || ((ViewGroup) chat.findViewById(R.id.group_chat_layout)).getChildCount() > 0);
		return chat;
	}

	/** Types the text into the group chat and presses Send, and waits until the field empties (sent) or a dialog shows. */
	protected static void sendChat(Activity chat, String text) throws InterruptedException {
		((EditText) chat.findViewById(R.id.group_chat_edit)).setText(text);
		chat.findViewById(R.id.btn_submit).performClick();
		await(() -> ((EditText) chat.findViewById(R.id.group_chat_edit)).length() == 0 || dialogTexts().size() > 0);
	}

	/** The push service delivers a chat message of the employee staff1 to the app's receiver. */
	protected static void push(String message) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", message).putExtra("timestamp", String.valueOf(System.currentTimeMillis()))
				.putExtra("username", "이직원 (staff1)").putExtra("userno", "101"));
		idle();
	}

	/**
	 * Does the action (a press, a swipe) and runs the main looper until the screen starts another (an
	 * intent that it started before, still queued, does not count) or finishes, or a new dialog shows
	 * (not the wait dialog), at most 60 s.
	 */
	protected static void awaitAnswer(Activity screen, Runnable action) throws InterruptedException {
		int dialogs = ShadowDialog.getShownDialogs().size();
		Intent queued = shadowOf(screen).peekNextStartedActivity();
		action.run();
		await(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			return shadowOf(screen).peekNextStartedActivity() != queued || screen.isFinishing()
					|| shown.subList(dialogs, shown.size()).stream().anyMatch(dialog -> dialog.isShowing() && !(dialog instanceof LoadingDialog));
		});
	}

	/** Runs the main looper, its clock moving with the wait, until the condition holds (server replies come in on it), at most 60 s (a busy machine may need that long). */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the server has answered the call in progress (its loading dialog is gone). */
	protected static void answered() throws InterruptedException {
		await(() -> !(front() instanceof LoadingDialog));
	}

	/**
	 * The dialog in front: the one shown last of those still showing (one shown after it and closed
	 * again does not hide it); null if none shows.
	 */
	protected static Dialog front() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Presses the button of the dialog in front that has this id. */
	protected static void press(int button) {
		front().findViewById(button).performClick();
		idle();
	}

	/** Presses the button of the dialog in front that shows this label. */
	protected static void press(String label) {
		for (View view : front().getWindow().getDecorView().getTouchables()) {
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
				view.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + dialogTexts());
	}

	/** The texts shown in the dialog in front, if one shows. */
	protected static List<String> dialogTexts() {
		Dialog dialog = front();
		return dialog != null ? texts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
	}

	/** The texts of the visible text views under the view as shown (a password as dots), an empty field's hint in its place. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (text.getText().length() > 0 && text.getTransformationMethod() != null) {
				shown = text.getTransformationMethod().getTransformation(shown, text);
			}
			if (shown != null && shown.length() > 0) {
				texts.add(shown.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
