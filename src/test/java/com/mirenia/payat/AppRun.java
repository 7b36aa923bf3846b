package com.mirenia.payat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.PayServer;
import com.mirenia.payat.login.Login;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app against the server stand-in, the way a user would: starts PayServer for each test,
 * launches the manifest's launcher, logs in through the screen and follows the screens it opens.
 * Tests of the jobs extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected PayServer server;

	@Before
	public void startServer() throws Exception {
		server = PayServer.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		CardReader.unplug();
		server.stop();
	}

	/** The manifest's launcher activity, created and shown. */
	protected Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
		return show(intent.setClassName(app, launcher.activityInfo.name));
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

	protected Activity show(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
		idle();
		return activity;
	}

	/** Runs the main looper, its clock moving with the wait, until the condition holds (server replies come in on it), at most 10 s. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts shown in the latest dialog, if it is showing. */
	protected static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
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
