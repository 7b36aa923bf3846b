/*
 * Runs the settings menu. onCreate binds four feature buttons and a home button, reads the
 * account's sub type and sign-up step from PayAtSingleton, and shows either a downloaded logo or
 * the bundled one. onClick routes each button by member kind and step, and shows a dialog instead
 * of navigating when the account may not use the feature. The item button checks store-item
 * permission on a worker thread after a version check through KKokjeeDB. onDestroy clears the
 * application cache, and each resume runs the rooting check.
 */
package com.mirenia.payat.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mirenia.adapter.ImageDownloader;
import com.mirenia.db.KKokjeeDB;
import com.mirenia.payat.R;
import com.mirenia.payat.setting.user.UserChangeMain;
import com.mirenia.payat.setting.user.UserInfoChanger;
import com.mirenia.payat.staffmanagement.RootEmployee;
import com.mirenia.payat.transactions.view.GraphTabView;
import com.mirenia.util.JoinCheck;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

public class Setting extends FragmentActivity implements View.OnClickListener {
    private ImageButton btn_employee;        //직원관리 버튼
    private ImageButton btn_item;            //아이템관리 버튼
    private ImageButton btn_sales;            //매출조회 버튼
    private ImageButton btn_userinfo;        //내정보 변경 버튼
    private Button btn_main;

    /**
     * Sub type and step are copied once in onCreate, so onClick does not see a change made in
     * PayAtSingleton after the screen opens.
     */
    private String accountSubType = "";
    private String accountStates = "";
    private KKokjeeDB kKokjeeDB;
    private PrefUtil prefUtil;
    private ImageView logo_img;
    /**
     * Holds the same step value as accountStates; both are read from getStep in onCreate.
     */
    String statat = "";
    String icon_logo_url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingfroms);
        kKokjeeDB = new KKokjeeDB(this);
        // init must run before the logo branch below, because that branch draws into logo_img and
        // init is what looks it up.
        init();
        prefUtil = new PrefUtil(this);
        PayAtSingleton instance = PayAtSingleton.getInstance();
        accountSubType = instance.getSubType();
        statat = instance.getStep();
        accountStates = instance.getStep();
        icon_logo_url = prefUtil.getPrefData("key_icon_logo_url", "");
        // An empty stored URL, which is also the default when the preference is absent, falls back
        // to the bundled settinglog image.
        if (!icon_logo_url.equals("")) {
            ImageDownloader imgDown = new ImageDownloader();
            imgDown.setMode(ImageDownloader.Mode.ICON_LOGO_DOWNLOAD);
            imgDown.dbImageDownload(icon_logo_url, Setting.this, logo_img, "icon");
        } else {
            BitmapDrawable img_bd = (BitmapDrawable) getResources().getDrawable(R.drawable.settinglog);
            Bitmap bitmap = img_bd.getBitmap();
            logo_img.setImageBitmap(bitmap);
        }
    }

    /**
     * 루팅 디바이스 체크
     */
    @Override
    protected void onResume() {
        super.onResume();
        VaccineUtil.rootingCheck(Setting.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KkokjeeUtil.clearApplicationCache(Setting.this, null);
    }

    private void init() {
        // The activity itself is the click listener for every button, so onClick tells the buttons
        // apart by comparing view references.
        btn_employee = (ImageButton) findViewById(R.id.btn_setting_1);
        btn_item = (ImageButton) findViewById(R.id.btn_setting_2);
        btn_sales = (ImageButton) findViewById(R.id.btn_setting_3);
        btn_userinfo = (ImageButton) findViewById(R.id.btn_setting_4);
        btn_main = (Button) findViewById(R.id.btn_main);
        logo_img = (ImageView) findViewById(R.id.logo_img);

        btn_employee.setOnClickListener(this);
        btn_item.setOnClickListener(this);
        btn_sales.setOnClickListener(this);
        btn_userinfo.setOnClickListener(this);
        btn_main.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_main) {
            finish();
        } else if (v == btn_employee) {
            // The checks run in order and the first match wins: personal members are refused and
            // return early, then the steps made_account, put_basic_info and on_progress go to
            // JoinCheck, then the manager check runs, and only what passes all three opens
            // RootEmployee.
            if (PayAtSingleton.isPersonal()) {
                CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
                builder.setMessage("개인 회원은 사용할 수 없는 기능입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            } else if (statat.equals("made_account") || statat.equals("put_basic_info") || statat.equals("on_progress")) {
                //회원가입이 완료되지않았으므로 메뉴선택을 하지 못한다.
                JoinCheck.PayatJoinCheck(this, statat);
            } else if (accountSubType.equals("employee") || !accountStates.equals("done")) {
                // This branch is reached only past the three sign-up steps, so
                // !accountStates.equals("done") catches every remaining step that is not done.
                // Example: sub type employee at step done lands here, while a non-employee at done
                // goes on to RootEmployee.
                CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(this);
                builder.setMessage("매니저만 사용가능한 옵션입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                Intent intent = new Intent(this, RootEmployee.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing RootEmployee in the task to the
                // front instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", "setting");
                startActivity(intent);
            }
        } else if (v == btn_sales) {
            // Personal members go straight to the monthly graph; everyone else goes to
            // UserChangeMain, which offers store and per-employee sales views.
            if (PayAtSingleton.isPersonal()) {
                Intent intent = new Intent(Setting.this, GraphTabView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", "MONTH");
                startActivity(intent);
            } else {
                Intent intent = new Intent(Setting.this, UserChangeMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (v == btn_item) {
            final PayAtSingleton payAtSingleton = PayAtSingleton.getInstance();
            // The modal loading dialog covers the version check; the worker thread turns it off
            // before it decides, whichever way the permission check goes.
            LoadingDialog.modalOnLoading(this, "상품 정보를 확인중 입니다.");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread so that the version check, called with the session
                    // token, does not run on the UI thread.
                    kKokjeeDB.versionChack(null, Setting.this, payAtSingleton.getToken());
                    LoadingDialog.modalOffLoading();
                    // The flag is read only after versionChack returns; only "yes", in any letter
                    // case, allows editing.
                    if (payAtSingleton.getEableManageStoreItem().equalsIgnoreCase("yes")) {
                        Intent intent = new Intent(Setting.this, ProductEdit.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        // 다이얼로그는 UI 스레드에서 띄워야 한다.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomDialogTypeShortButton.Builder builder = new CustomDialogTypeShortButton.Builder(Setting.this);
                                builder.setMessage("상품 편집권한이 없습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        });
                    }
                }
            });
            thread.start();

            kKokjeeDB.close();
        } else if (v == btn_userinfo) {
            if (PayAtSingleton.isPersonal()) {
                // Personal members get managed dialog 4222, built in onCreateDialog, which points
                // them to the web page instead of the in-app info screen.
                showDialog(4222);
            } else {
                Intent intent = new Intent(Setting.this, UserInfoChanger.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        CustomDialogTypeShortButton.Builder builder;
        switch (id) {
            case 4222: // 개인 회원 웹페이지 안내
                builder = new CustomDialogTypeShortButton.Builder(this);
                builder.setMessage("웹페이지에서 로그인 후 확인해 주세요").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm opens the personal_home string resource as a URL through
                        // ACTION_VIEW, then closes the dialog.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(getString(R.string.personal_home)));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * 리스너 Back 버튼
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen; other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
