/*
 * Wraps one private SharedPreferences file, named by a string resource, for reading and writing
 * string values and for clearing groups of keys at logout or when a receipt is deleted. Writers
 * stage changes on one shared editor and call commit, which writes synchronously. Receipt lists
 * are stored as one string: records split by '|', fields split by ',', with the receipt id in the
 * second field.
 */
package com.mirenia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirenia.payat.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

/* 
 *  프리퍼런스 데이터 관련 
 * */
public class PrefUtil {

  public static final String USER_DATA = "USER_DATA";

  private final SharedPreferences pref;
  /**
   * Created once in the constructor and reused by every method except typePrefRemove, so edits
   * staged by one call stay pending until the next commit.
   */
  private final SharedPreferences.Editor editor;

  public PrefUtil(Context context) {
    // 프리퍼런스 데이터
    pref = context.getSharedPreferences(context.getResources().getString(R.string.PREF_NAME),
            Context.MODE_PRIVATE);
    //수정을 위한 별도 선언
    editor = pref.edit();
  }

  /**
   * 프리퍼런스에서 데이터 가져오기
   *
   * @param key     데이터 키
   * @param DefData 데이터 없을 시 default return값
   * @return String
   */
  public String getPrefData(String key, String DefData) {
    return pref.getString(key, DefData);
  }

  /**
   * 프리퍼런스에 데이터 변경하기
   */
  public void setPrefData(String key, String DefData) {
    editor.putString(key, DefData);
    editor.commit();
  }

  /**
   * 원격 진료 클리어
   */
  public void removePractice() {
    editor.remove("key_practice");
    editor.commit();
  }

  /**
   * 프린터 클리어
   */
  public void setPrintRemove() {
    // Only keys that are present are removed. Commit still runs when neither key is present, and
    // it also writes anything staged earlier on the shared editor.
    if (pref.contains("printmodel")) {
      editor.remove("printmodel");

    }

    if (pref.contains("printip")) {
      editor.remove("printip");
    }
    editor.commit();
  }

  /**
   * 계정 변경 클리어
   */
  public void removeAccountChange() {
    try {
      editor.remove("account_change");
    } catch (Exception e) {
    }
    editor.commit();
  }

  /**
   * 로그아웃 시 사용자 데이터 삭제 (DongleType 이 1 이면 화면 이름은 유지)
   */
  public void logOut(int DongleType) {
    try {
      editor.remove("comment_version");
      editor.remove("comment_update");
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    try {
      editor.remove("account_change");
    } catch (Exception e) {
      e.printStackTrace();
    }
    editor.remove("key_user_type");
    editor.remove("key_no");
    editor.remove("key_sub_type");
    editor.remove("dongle");
    editor.remove("key_group_no");
    editor.remove("key_name");
    editor.remove("key_business_name");
    editor.remove("key_userdata");
    editor.remove("key_main_logo_url");
    editor.remove("key_icon_logo_url");
    try {
      // setPrintRemove commits on its own, so the removals staged above are already written by
      // this point. The screen-name removal below is written by the final commit.
      setPrintRemove();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Type 1 keeps key_screen_name across logout. UserData.logout passes 1 when the dongle value
    // is k2smart.
    if (DongleType != 1) {
      editor.remove("key_screen_name");
    }
    PayAtSingleton.setRemove();
    editor.commit();
  }

  /**
   * 카드영수증 삭제
   */
  public void CardReceiptsPrefRemove(String ReceiptId) {
    typePrefRemove(ReceiptId, "key_card_data");
  }

  /**
   * 현금영수증 삭제
   */
  public void ReceiptsPrefRemove(String ReceiptId) {
    typePrefRemove(ReceiptId, "key_cash_data");
  }

  /**
   * 타입 별로 프리퍼런스 삭제
   */
  public void typePrefRemove(String ReceiptId, String strType) {
    String strTotal = getPrefData(strType, "");

    // StringTokenizer skips empty tokens, so a missing or empty value gives no records, and a
    // trailing '|' adds none.
    StringTokenizer stn = new StringTokenizer(strTotal, "|");
    ArrayList<String> KeyList = new ArrayList<>();

    while (stn.hasMoreTokens()) {
      KeyList.add(stn.nextToken());
      CustomLog.d("아 스트링", KeyList.toString());
    }

    String strForTotal = "";

    for (int i = 0; i < KeyList.size(); i++) {
      StringTokenizer stnForTotal = new StringTokenizer(KeyList.get(i), ",");
      ArrayList<String> KeyListForTotal = new ArrayList<>();

      while (stnForTotal.hasMoreTokens()) {
        KeyListForTotal.add(stnForTotal.nextToken());
        CustomLog.d("아 어레이", KeyListForTotal.toString());
      }

      CustomLog.d("fff", KeyListForTotal.get(1));
      CustomLog.d("fff", ReceiptId);

      // Each record needs at least two comma fields, or get(1) throws. Example: the stored value
      // "a,101|b,202|" with id "202" becomes "a,101|" after the rebuild below.
      if (KeyListForTotal.get(1).equals(ReceiptId)) {
        CustomLog.d("fff", KeyListForTotal.get(1));
        CustomLog.d("fff", ReceiptId);
        KeyList.remove(i);
      }
    }

    // Each kept record is written with a trailing '|', which matches the stored format. An empty
    // list writes an empty string.
    for (int i = 0; i < KeyList.size(); i++) {
      strForTotal += KeyList.get(i) + "|";
    }

    SharedPreferences.Editor mEditor = pref.edit();
    CustomLog.d("pref", strForTotal);

    mEditor.putString(strType, strForTotal);
    mEditor.commit();
  }
}
