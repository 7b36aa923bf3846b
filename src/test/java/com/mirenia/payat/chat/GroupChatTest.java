package com.mirenia.payat.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.PushDialogView;
import com.mirenia.payat.R;
import com.mirenia.payat.more.chat.GroupChat;
import com.mirenia.util.PayAtSingleton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The store's group chat from the main menu's drawer, and push messages arriving. */
public class GroupChatTest extends AppRun {

	private static List<String> messages(Activity chat) {
		return texts(chat.findViewById(R.id.group_chat_layout));
	}

	@Test
	public void theChatShowsTheStoresMessagesAndSendsOne() throws Exception {
		Activity chat = chat(logInAsStore());
		assertTrue(messages(chat).containsAll(List.of("이직원 (staff1)", "오늘 우유 입고됐습니다.", "김대표 (store1)", "수고했어요.")));
		sendChat(chat, "내일은 휴무입니다.");
		assertTrue(messages(chat).contains("내일은 휴무입니다."));
		// The message just sent sits at index 2, after the two chats already listed, and gets id 3
		// and the master's user number 100.
		JSONObject sent = server.data.getJSONArray("chats").getJSONObject(2);
		assertEquals(List.of("3", "100", "김대표 (store1)", "내일은 휴무입니다."), List.of(sent.getString("id"),
				sent.getString("userno"), sent.getString("username"), sent.getString("message")));
	}

	@Test
	public void aPushShowsItsDialogWhichOpensTheChatAndThenShowsInTheOpenChat() throws Exception {
		Activity menu = logInAsStore();
		push("재고 확인 부탁드려요.");
		// The push starts its dialog screen from the application, not from the menu, so the intent
		// is taken from the application's shadow.
		Activity dialog = show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(dialog instanceof PushDialogView);
		assertTrue(dialogTexts().contains("재고 확인 부탁드려요."));
		press("지금보기");
		Activity chat = messagesShown(next(dialog));
		assertTrue(chat instanceof GroupChat);
		push("확인했습니다.");
		assertTrue(messages(chat).contains("확인했습니다."));
		// With the chat open, the pushed message only joins the list and no dialog screen is
		// started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anEmptyMessageIsNotSentTheFirstMessageIsAndARefusedListSaysSo() throws Exception {
		server.data.put("chats", new JSONArray());
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_drawer_menu_chat).performClick();
		Activity chat = next(menu);
		// With no chats, no row ever appears, so this waits for the latest dialog to close instead
		// of waiting for messages.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(messages(chat).isEmpty());
		sendChat(chat, "");
		assertEquals(List.of("메시지 내용을 입력해주세요", "확인"), dialogTexts());
		press("확인");
		sendChat(chat, "첫 메시지");
		assertEquals(List.of("김대표 (store1)", "첫 메시지"), messages(chat).subList(0, 2));
		assertEquals("1", server.data.getJSONArray("chats").getJSONObject(0).getString("id"));

		// The Back press finishes the chat, which back() needs before it closes the chat and
		// resumes the menu.
		chat.onBackPressed();
		back();
		// Reopening the chat with this token brings up the failure dialog asserted below.
		PayAtSingleton.getInstance().setToken("expired");
		chat(menu);
		await(() -> dialogTexts().contains("채팅글 조회 실패")); // chat() may return while the list is still loading
		assertEquals("채팅글 조회 실패", dialogTexts().get(0));
	}
}
