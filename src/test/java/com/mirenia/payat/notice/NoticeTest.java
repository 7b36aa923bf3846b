/*
 * Opens the notice list from the main menu's drawer once its adapter is set, checks that titles
 * and dates come newest first, and walks the detail screen's down and up buttons, which load the
 * neighbouring notice into the same WebView. An empty notice array from the server gives an
 * adapter with no rows.
 */
package com.mirenia.payat.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The notice list and a notice's page, from the main menu's drawer. */
public class NoticeTest extends AppRun {

	private Activity noticeList() throws Exception {
		Activity menu = logInAsStore();
		menu.findViewById(R.id.drawer_notice_more).performClick();
		Activity notices = next(menu);
		// The adapter is set only once the server's answer has arrived, so the list is read after
		// that.
		await(() -> ((ListView) notices.findViewById(R.id.notice_listview)).getAdapter() != null);
		return notices;
	}

	@Test
	public void theListShowsTheNoticesNewestFirstAndTheDetailMovesAlongIt() throws Exception {
		Activity notices = noticeList();
		assertEquals(Arrays.asList("현금영수증 발행 방법", "2024.04.02", "카드 리더기 점검 안내", "2024.03.15", "페이앳 서비스 안내",
				"2024.03.01"), texts(notices.findViewById(R.id.notice_listview)));

		// Opens the second notice in the list.
		shadowOf((ListView) notices.findViewById(R.id.notice_listview)).performItemClick(1);
		Activity detail = next(notices);
		ShadowWebView page = shadowOf((WebView) detail.findViewById(R.id.notice_webview));
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("3월 20일 새벽 2시부터 4시까지 점검이 있습니다."));
		// Down stops at the last notice: from the second, one press reaches the third and the next
		// leaves it there.
		detail.findViewById(R.id.btn_notice_detail_down).performClick();
		detail.findViewById(R.id.btn_notice_detail_down).performClick();
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("페이앳 서비스 안내"));
		// Three presses of up from the third reach the first, so up likewise stops at the top of
		// the list.
		for (int i = 0; i < 3; i++) {
			detail.findViewById(R.id.btn_notice_detail_up).performClick();
		}
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("현금영수증 발행 방법"));
		detail.findViewById(R.id.btn_notice_detail_list).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void anEmptyAnswerShowsAnEmptyList() throws Exception {
		server.data.put("notices", new JSONArray());
		Activity notices = noticeList();
		assertEquals(0, ((ListView) notices.findViewById(R.id.notice_listview)).getAdapter().getCount());
	}
}
