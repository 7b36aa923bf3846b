package com.mirenia.util;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.mirenia.db.KKokjeeDB;
import com.mirenia.main.MainMenu;
import com.mirenia.payat.login.Login;
import com.mirenia.payat.more.AccountChange;
import com.mirenia.payat.more.AppSetting;

/* 
 *  유저 데이터 관련
 * */
public class UserData {


  /**
   * 로그아웃
   * SCREEN_NAME - 화면 이름
   * userData - 유저 데이터
   */
  public static void logout(Context mContext, String SCREEN_NAME, String userData, Boolean changeAccount) {
    PrefUtil mSystemPref = new PrefUtil(mContext);
    KKokjeeDB db = new KKokjeeDB(mContext);

    // 로그아웃
    if (mSystemPref.getPrefData("dongle", "").equals("k2smart")) {
      mSystemPref.logOut(1);
    } else {
      mSystemPref.logOut(0);
    }

    //프리퍼런스 데이터 세팅
    mSystemPref.setPrefData("key_screen_name", SCREEN_NAME);
    try {
      mSystemPref.setPrefData("key_userdata", userData);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (Login.isButtoneClick){
      Login.isButtoneClick = false;
    }

    //채팅 삭제
    SQLiteDatabase database = db.getWritableDatabase();
    database.delete("groupchat", null, null);
    db.close();


    //계정 변경이면 변경했다는 값 저장
    if (changeAccount) {
      mSystemPref.setPrefData("account_change", "true");
    }
    //로그인 화면 이동
    Intent intent = new Intent(mContext, Login.class);
    //위쪽 액티비티 제거, 최상단에 있으면 재사용하는 옵션
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    mContext.startActivity(intent);
    // 로그인 화면전환
    if (MainMenu.mainmenu != null)
      MainMenu.mainmenu.finish();
    if (AppSetting.instance != null) AppSetting.instance.finish();
    if (AccountChange.instance != null) AccountChange.instance.finish();
  }
}
