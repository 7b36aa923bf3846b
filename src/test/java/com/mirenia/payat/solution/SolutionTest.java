/*
 * Robolectric tests drive the main menu's problem-solving dialog as a store user logged in through
 * AppRun's logInAsStore. The first test presses the dialog's wizard button, then presses each
 * page's next button and checks that six page classes appear in order. On the finish page it
 * checks where the reading-test, error-report and solved buttons lead. The second test presses the
 * dialog's other button and checks that the dialog closes and that a question mail goes out. Both
 * read the mail from the intent that the screen starts.
 */
package com.mirenia.payat.solution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.help.start.StartPayat;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The problem-solving dialog of the main menu and its wizard. */
public class SolutionTest extends AppRun {

	@Test
	public void theWizardLeadsPageByPageToTheErrorReport() throws Exception {
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_solution).performClick();
		// The dialog must show the no-problem message before the wizard is started.
		assertTrue(dialogTexts().contains("문제없이 페이앳 사용이 가능합니다."));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_solution_wizard).performClick();
		// The first page is the activity the menu started; each later page is taken from the page
		// before it.
		Activity page = next(menu);
		for (Class<?> expected : Arrays.asList(SolutionWizardPage1.class, SolutionWizardPage2.class, SolutionWizardPage3.class,
				SolutionWizardPage4.class, SolutionWizardPage5.class, SolutionWizardPage6.class)) {
			assertEquals(expected, page.getClass());
			page.findViewById(R.id.btn_next_solution).performClick();
			page = next(page);
		}
		assertTrue(page instanceof SolutionWizardPageFinish);
		page.findViewById(R.id.btn_reading_test).performClick();
		// The reading-test button starts StartPayat.
		assertEquals(StartPayat.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		page.findViewById(R.id.btn_report_error).performClick();
		// The started intent carries the mail intent under EXTRA_INTENT, as a chooser does, so the
		// address and text are read from that inner intent.
		Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The body ends with the user id of the store logged in by logInAsStore.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("User ID: store1"));
		page.findViewById(R.id.btn_solved).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void theDialogSendsAQuestionWithTheDeviceAndTheUser() throws Exception {
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_solution).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_solution_etc).performClick();
		// The dialog is closed before the mail is handed over.
		assertFalse(dialog.isShowing());
		Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"help@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The body ends with the device model, a newline, then the user id.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Device: " + android.os.Build.MODEL + "\nUser ID: store1"));
	}
}
