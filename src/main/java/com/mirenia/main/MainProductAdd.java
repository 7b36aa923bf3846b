/*
 * Screen for adding a new product or editing an existing one: it collects a name, price, optional
 * code, owning employee and photo, uploads them, and copies the server's reply into the local
 * database. onCreate runs init to read session values and wire the views, then setUpdate switches
 * to edit mode when the starting intent carries a product_json extra. Camera, gallery and rotation
 * images are all shrunk to 200x200 and written to one temp JPEG, whose path in imgFileName is sent
 * with the request. httpConnect and httpConnectDelete parse the reply into shared fields such as
 * accountCode, then post a Runnable to the UI thread that writes the local DB and picks a success
 * or failure dialog by id. Dialog ids go through showDialog, onCreateDialog and makeDialog: 777
 * finishes the screen, 778 only informs and 779 asks before deleting.
 */
package com.mirenia.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.db.KKokjeeDB;
import com.mirenia.https.AsyncHttpConnecter;
import com.mirenia.https.ConnectAddr;
import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.PrefUtil;
import com.mirenia.util.VaccineUtil;
import com.mirenia.view.CustomDialogTypeLongButton;
import com.mirenia.view.CustomDialogTypeShortButton;
import com.mirenia.view.LoadingDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainProductAdd extends FragmentNaviActivity implements View.OnClickListener, Runnable{

    private static String TAG = "MainProductAdd";

    private PrefUtil prefUtil = null;
    private PayAtSingleton singleton  = null;

    private Button btn_ok;
    private Button btn_delete;
    private Button btn_search;
    private TextView product_add_id_name;
    private ImageButton btn_img;
    /**
     * Full-size bitmap currently chosen; rotation works on it, and while it is null the rotate
     * button shows dialog 10213 instead.
     */
    private Bitmap img_product = null;
    private Button btn_rotation;
    private EditText ipt_name;
    private RelativeLayout product_add_id_layout;
    private EditText ipt_pay;
    private EditText  product_add_code = null;
    private TextView title_add;
    /**
     * Server number of the product being edited, read from product_json; sent as item_no for
     * update and delete, and used as the key for the local delete.
     */
    private String  no;
    private String	item_category;
    private String	name;
    private String	price;
    private String       code;
    /**
     * Session token from the singleton, sent with every add, update and delete request.
     */
    private String	token;
    private String	path;
    private String	accountSubType = "";
    /**
     * Server message from the last reply handled by httpConnect; appended to the failure dialogs
     * 10002, 10007 and 11002.
     */
    private String message = "";
    /**
     * Result code from the last reply handled; the three result runnables treat only "200" as
     * success, so the empty default counts as failure.
     */
    private String	accountCode = "";
    private String accountData = "";

    private ItemUpdateRunnable itemUpdateRunnable;
    private ItemDeleteRunnable itemDeleteRunnable;
    private String account_screen_name;
    private String account_name;
    /**
     * Path of the temp JPEG to upload; empty until an image is written, and every image source
     * overwrites the same file.
     */
    private String imgFileName ="";
    private String no_of_employee;
    private String group_no;
    private String partner_no;
    private String email;
    private String mobile;
    private String screen_name;
    private String name_of_employee;

    /**
     * Product fields parsed from a 200 reply in httpConnect, kept here so the posted runnable can
     * pass them to the local DB.
     */
    private String productNo="";
    private String productEntityNo="";
    private String productItemCategory="";
    private String productName="";
    private String productPrice="";
    private String productPhoto="";
    private String productRegdate="";
    private String product_code = "";
    private String order_no;

    /**
     * Non-null only when setUpdate parsed the product_json extra; it makes the OK button send an
     * update instead of an add.
     */
    private JSONObject product_json;

    /**
     * Employee the product is assigned to, sent as item_employee; starts as the logged-in account,
     * then may be replaced by product_json or by an employee search result.
     */
    private String employee_no	= "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        setContentView(R.layout.product_add);
        // init must run first, because setUpdate writes into the views it looks up and may
        // overwrite the session defaults it sets.
        init();
        setUpdate();

    }

    @Override
    protected void onResume() {
        super.onResume();

        VaccineUtil.rootingCheck(MainProductAdd.this);

        // onActivityResult runs before onResume, so an employee picked in EmployeeSearch is
        // applied here; it stays in effect on every later resume and overrides the employee loaded
        // in edit mode.
        if(search_employee_no != null && !search_employee_no.equals("")) {

            employee_no= search_employee_no;

            String temp = search_employee_name +"\n("+search_employee_screen_name+")";

            product_add_id_name.setText(temp);
        }




    }

    private int currentAngle = 0;

    /**
     * 용도 : 초기화 메소드
     */
    public void init(){//초기화
        itemUpdateRunnable = new ItemUpdateRunnable();
        itemDeleteRunnable = new ItemDeleteRunnable();
        prefUtil = new PrefUtil(this);
        singleton = PayAtSingleton.getInstance();
        // Session values from the singleton are the add-mode defaults; setUpdate may overwrite
        // employee_no, account_name and account_screen_name for an existing product.
        token = singleton.getToken();
        employee_no = singleton.getNo();
        account_name = singleton.getName();
        accountSubType = singleton.getSubType();
        singleton.getStep();
        account_screen_name = prefUtil.getPrefData("key_screen_name", "");

        product_add_id_layout = (RelativeLayout) findViewById(R.id.product_add_id_layout);

        btn_search = (Button)findViewById(R.id.btn_search);

        ipt_name = (EditText)findViewById(R.id.product_add_name);
        btn_img = (ImageButton)findViewById(R.id.product_add_imgbtn);
        btn_ok = (Button)findViewById(R.id.product_add_okBtn);
        title_add = (TextView)findViewById(R.id.title_add);

        product_add_id_name = (TextView)findViewById(R.id.product_add_id_name);

        ipt_pay = (EditText)findViewById(R.id.product_add_pay);
        product_add_code = (EditText)findViewById(R.id.product_add_code);
        btn_delete = (Button)findViewById(R.id.btn_delete);
        btn_rotation = (Button)findViewById(R.id.btn_rotation);




        // Personal accounts get no employee assignment or item code inputs; the code is still sent
        // with whatever the hidden field holds.
        if(PayAtSingleton.isPersonal()){
            product_add_id_layout.setVisibility(View.GONE);
            product_add_code.setVisibility(View.GONE);
        }



        btn_rotation.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_img.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_search.setOnClickListener(this);

        // Employee accounts cannot pick another employee, so the search button is hidden for them.
        if(accountSubType.equals("employee")){
            btn_search.setVisibility(View.GONE);
        }


        // Shows the screen name with the account name in parentheses on the next line, for example
        // A and B display as A then (B).
        String dfn = account_screen_name +"\n("+account_name+")";
        product_add_id_name.setText(dfn);



    }

    @Override
    public void onClick(View v) {

        if (btn_img == v) {						//이미지 삽입 버튼

            // Dialog 15 offers the camera (request 10004) or the gallery (request 10005); the
            // picked image arrives in onActivityResult.
            showDialog(15);

        } else if (btn_rotation == v){
            try{

                if (img_product != null) {
                    currentAngle = currentAngle%360 + 90;
                    Matrix matrix = new Matrix();
                    matrix.postScale(1, 1);

                    // Each press turns the stored full-size bitmap another 90 degrees and keeps
                    // the result, so rotations add up; a 300x200 image becomes 200x300 here.
                    matrix.postRotate(90,100,100);

                    img_product = Bitmap.createBitmap(img_product, 0, 0,
                            (int) img_product.getWidth(),
                            (int) img_product.getHeight(), matrix, true);

                    btn_img.setScaleType(ImageView.ScaleType.FIT_XY);

                    Bitmap resized = null;
                    // Only the 200x200 copy is shown and saved, stretched regardless of aspect
                    // ratio; writing it to the temp file makes the next upload carry the rotated
                    // image.
                    resized = Bitmap.createScaledBitmap(img_product, 200, 200, true);
                    btn_img.setImageBitmap(resized);
                    FileOutputStream os = new FileOutputStream("/data/data/"+getPackageName()+"/productimg/producttemp.jpeg");
                    resized.compress(Bitmap.CompressFormat.JPEG, 100, os );
                    os.close();
                    imgFileName  = "/data/data/"+getPackageName()+"/productimg/producttemp.jpeg";

                }else{
                    showDialog(10213);
                }
            }catch(Exception e){}

 
        }else if (btn_ok == v) {					//추가 버튼

            // Name and price must be non-empty before any request is sent; code and image are
            // optional.
            if(ipt_name.getText().toString() == null
                    ||  ipt_name.getText().toString().length() < 1) {
                KkokjeeUtil.errToast(this, "상품명을 입력하세요");

                return;

            }else if(ipt_pay.getText().toString() == null
                    || ipt_pay.getText().toString().length() < 1) {
                KkokjeeUtil.errToast(this, "상품가격을 입력하세요");
                return;

            }
            CustomLog.i(TAG, "imgFileName: "+imgFileName);

            // Edit mode sends an update whose result goes to ItemUpdateRunnable; add mode passes
            // this activity, whose run() handles the result.
            if(product_json != null) {
                httpConnect(itemUpdateRunnable, 10006);
            }else {
                httpConnect(this, 10001);
            }

        } else if (btn_delete == v) {				//삭제 버튼

            // Dialog 779 asks for confirmation, and only its OK button starts the delete request.
            showDialog(779);



        } else if (btn_search == v) {               //직원 검색

            // SINGLE_TOP reuses an EmployeeSearch already on top; the chosen employee comes back
            // through onActivityResult with result code 100.
            Intent intent = new Intent(this, EmployeeSearch.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Filled by onActivityResult from the employee search and copied into employee_no in onResume;
     * null until a search returns.
     */
    private String search_employee_no;
    private String search_employee_name;
    private String search_employee_screen_name;

    private void setUpdate(){					 //새로운 클릭시 구별
        try{
            Intent intent = getIntent();
            // If parsing throws, product_json stays null and the screen stays in add mode. If a
            // later key is missing, product_json is already set, so OK sends an update with only
            // the fields read so far.
            product_json = new JSONObject(intent.getStringExtra("product_json"));


            if(product_json != null) {

                title_add.setText("상품 편집");

                no = product_json.getString("no");
                item_category = product_json.getString("item_category");
                price = product_json.getString("price");
                code = product_json.getString("code");
                name = product_json.getString("name");
                employee_no = product_json.getString("employee_no");
                // In edit mode the owner shown and sent is the product's assigned employee, not
                // the logged-in account.
                account_screen_name = product_json.getString("screen_name");
                account_name = product_json.getString("name_of_employee");
                String temp = account_screen_name +"\n("+account_name+")";
                product_add_id_name.setText(temp);
                path = product_json.getString("path");
                // The two leading spaces are display padding; httpConnect trims name and code
                // before sending, so they do not reach the server.
                ipt_name.setText("  "+name);
                ipt_pay.setText(price);
                ipt_name.setBackgroundResource(R.drawable.editboxborder_gray);
                // The name is locked in edit mode; price, employee, image and an empty code can
                // still change.
                ipt_name.setEnabled(false);

                CustomLog.i(TAG, "code: "+code);

                // A code already set is locked, while an empty code stays editable so one can be
                // added later.
                if(code != null && !code.equals("")) {

                    product_add_code.setText("  "+code);
                    product_add_code.setBackgroundResource(R.drawable.editboxborder_gray);
                    product_add_code.setEnabled(false);
                }

                btn_delete.setVisibility(View.VISIBLE);

                // decodeFile returns null when the file cannot be decoded, which leaves no image
                // to upload or rotate.
                img_product = BitmapFactory.decodeFile(path);
                btn_img.setImageBitmap(img_product);

                if(img_product != null) {
                    // Copies the existing photo into the temp file so an update without a new
                    // photo still uploads an image.
                    setImgFile(img_product);
                }

            }




        }catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Stretches b to 200x200 and writes it as a quality-100 JPEG to the shared temp file;
     * FileOutputStream does not create the productimg directory, so if it is absent the exception
     * is caught and imgFileName keeps its earlier value.
     */
    private void setImgFile(Bitmap b) {
        Bitmap resized = null;
        try{
            resized = Bitmap.createScaledBitmap(b, 200, 200, true);
            FileOutputStream os = new FileOutputStream("/data/data/"+getPackageName()+"/productimg/producttemp.jpeg");
            resized.compress(Bitmap.CompressFormat.JPEG, 100, os );
            os.close();
            imgFileName  = "/data/data/"+getPackageName()+"/productimg/producttemp.jpeg";
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 용도 : 상품 등록/업데이트 요청 후 결과를 runnable로 전달
     */
    protected void httpConnect(final Runnable runnable, int type) {
        // The Handler binds to the calling thread's looper; calls come from click handlers, so the
        // result runnable runs on the UI thread, where dialogs and views may be touched.
        final Handler handler = new Handler();


        final 	AsyncHttpConnecter.ConnectorObsever customConnectorObsever =
                new AsyncHttpConnecter.ConnectorObsever() {
            @Override
            public void connectionSuccess(ArrayList<JSONObject> responseBody) {


                // Each reply object overwrites accountCode, message and accountData, so with
                // several replies the last one decides success. A missing key throws
                // JSONException, which skips the rest of that object and keeps the values set
                // before it.
                Iterator<JSONObject> it = responseBody.iterator();

                while (it.hasNext()) {
                    JSONObject json = it.next();

                    try {
                        accountCode 	= json.getString("code");
                        message 	= json.getString("message");
                        accountData 	= json.getString("data");

                        // Only a 200 reply is unpacked; data and its employee object arrive as
                        // JSON strings that are parsed again, and their fields feed the local DB
                        // write.
                        if(accountCode.equals("200")) {

                            JSONObject accountDataJSONObject =  new JSONObject(accountData);

                            productNo =  accountDataJSONObject.getString("no");

                            productEntityNo=   accountDataJSONObject.getString("entity_no");
                            productItemCategory=   accountDataJSONObject.getString("item_category");
                            productName  =   accountDataJSONObject.getString("name");
                            productPrice  =   accountDataJSONObject.getString("price");
                            productPhoto =   accountDataJSONObject.getString("photo");
                            productRegdate=   accountDataJSONObject.getString("regdate");
                            product_code=   accountDataJSONObject.getString("code");

                            order_no =   accountDataJSONObject.getString("order_no");

                            JSONObject jsonObjectEmployee = new JSONObject(accountDataJSONObject.getString("employee"));

                            screen_name = jsonObjectEmployee.getString("screen_name");
                            group_no = jsonObjectEmployee.getString("group_no");
                            email = jsonObjectEmployee.getString("email");
                            no_of_employee = jsonObjectEmployee.getString("no");
                            partner_no = jsonObjectEmployee.getString("partner_no");
                            mobile = jsonObjectEmployee.getString("mobile");
                            name_of_employee = jsonObjectEmployee.getString("name");


                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


                // The runnable is posted even when no reply reached 200; it reads accountCode to
                // choose between the success and failure dialogs.
                handler.post(runnable);
                LoadingDialog.modalOffLoading();
            }

            @Override
            public void connectionFail() {
                // Connection failure shows dialog 10002 for both add and update requests, and no
                // result runnable runs.
                LoadingDialog.modalOffLoading();
                showDialog(10002);
            }};


            //상품등록일경우
            if(type == 10001){
                // Type 10001 posts to the item-add address; 10006 posts to the item-update address
                // with item_no and item_category added; any other type sends nothing.
                LoadingDialog.modalOnLoading(this, "서버에 물품을 등록중입니다.");

                // imgFileName goes to the connector as the file to upload and is empty when no
                // image was chosen; the loading dialog opened above is closed in both observer
                // callbacks.
                AsyncHttpConnecter async = new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this),
                        Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getItemadd(this),
                        imgFileName,	customConnectorObsever ,this);

                async.startConnectExecute("item_name",ipt_name.getText().toString().trim(),  
                        "item_price", ipt_pay.getText().toString(),"item_code", product_add_code.getText().toString().trim(),
                        "item_employee", employee_no,
                        "token", token);
            }else if(type == 10006){             //물품 업데이트일경우
                LoadingDialog.modalOnLoading(this, "상품을 업데이트 중입니다.");

                new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this),
                        Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getItemUpdate(this),
                        imgFileName,	customConnectorObsever ,this).startConnectExecute("item_no", no,"item_category",item_category, "item_name",ipt_name.getText().toString().trim(),  
                                "item_price",  ipt_pay.getText().toString(),"item_code", product_add_code.getText().toString().trim(),
                                "item_employee", employee_no,
                                "token", token);

            }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Result code 100 comes from the employee search and carries no, name and screen_name,
        // applied later in onResume; its request code is not 10004, 10005 or 1, so the image
        // branches below skip it.
        if(resultCode == 100) {

            search_employee_no = intent.getStringExtra("no");
            search_employee_name = intent.getStringExtra("name");
            search_employee_screen_name = intent.getStringExtra("screen_name");

        }
        CustomLog.d("RESULT  : "+resultCode+" / REQUEST : "+requestCode+" / 10004 / "+intent);

        if(resultCode != RESULT_CANCELED){								//취소가 아닐 때
            Uri dataUri;
            Bitmap b = null;
            Bitmap resized = null;

            // Camera request: ACTION_IMAGE_CAPTURE without an output file returns a small
            // thumbnail bitmap in the "data" extra, and that thumbnail becomes the stored image.
            if(requestCode == 10004 && !intent.equals(null))
            {
                b = (Bitmap) intent.getExtras().get("data");
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                if(b != null){
                    CustomLog.e("PRODUCT ADD", "h "+b.getHeight()+"w "+b.getWidth());
                    try {
                        img_product = b;
                        btn_img.setImageBitmap(b);

                        btn_img.setScaleType(ImageView.ScaleType.FIT_XY);
                        btn_img.buildDrawingCache();

                        // Same 200x200 JPEG write as setImgFile; the scaled copy is recycled once
                        // written, since only img_product and the view keep using b.
                        resized = Bitmap.createScaledBitmap(b, 200, 200, true);

                        FileOutputStream os = new FileOutputStream("/data/data/"+getPackageName()+"/productimg/producttemp.jpeg");
                        resized.compress(Bitmap.CompressFormat.JPEG, 100, os );
                        os.close();
                        imgFileName  = "/data/data/"+getPackageName()+"/productimg/producttemp.jpeg";

                        resized.recycle(); resized = null;
                        System.gc() ;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else if((requestCode == 10005 || requestCode == 1) && !intent.equals(null)){							//앨범시

                // Gallery request 10005, or request code 1: the picked URI is loaded as a bitmap.
                // If loading fails, image stays null, getWidth throws, and the outer catch leaves
                // the current image unchanged.
                try {

                    dataUri = intent.getData();
                    Bitmap image=null;

                    try {
                        image = MediaStore.Images.Media.getBitmap(
                                getContentResolver(), dataUri);
                    } catch (Exception e){};

                    // Caps the longer side at 1000 and keeps the ratio: 3000x2000 (ratio 1.5)
                    // becomes 1000x666, 1500x3000 (ratio 0.5) becomes 500x1000, and images within
                    // 1000 keep their size.
                    int width =image.getWidth(), height = image.getHeight();
                    double imageRatio = 1.0*image.getWidth() / image.getHeight();
                    if(imageRatio >=1f && width>1000){
                        width = 1000;
                        height =(int) (width/imageRatio);
                    }else if(height>1000){
                        height = 1000;
                        width  =(int) (height*imageRatio);
                    }
                    b = Bitmap.createScaledBitmap(image, width, height, false);
                    CustomLog.e("PRODUCT ADD", "h "+b.getHeight()+"w "+b.getWidth());
                    img_product = b;
                    btn_img.setImageBitmap(b);
                    btn_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    btn_img.buildDrawingCache();
                    resized = Bitmap.createScaledBitmap(b, 200, 200, true);

                    FileOutputStream os = new FileOutputStream("/data/data/"+getPackageName()+"/productimg/producttemp.jpeg");
                    resized.compress(Bitmap.CompressFormat.JPEG, 100, os );
                    os.close();
                    imgFileName  = "/data/data/"+getPackageName()+"/productimg/producttemp.jpeg";

                    resized.recycle(); resized = null;
                    System.gc() ;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a dialog by kind: 778 shows the message with a lone OK, 779 confirms deletion and
     * starts httpConnectDelete on OK, and 777 finishes this screen on OK. Any other kind returns
     * null.
     */
    private Dialog makeDialog(String message, int num)
    {

        Dialog d = null;
        CustomDialogTypeShortButton.Builder builder;

        switch(num){

        case 778 : //확인만 있는 알림 다이얼로그

            builder= new CustomDialogTypeShortButton.Builder(this);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setMessage(message);

            d = builder.create();
            break;

        case 779 : //물품삭제 확인 다이얼로그

            builder= new CustomDialogTypeShortButton.Builder(this);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    httpConnectDelete(itemDeleteRunnable, 11000);
                }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            })
            .setMessage(message);

            d = builder.create();

            break;

        case 777://성공 알림 후 화면 종료
            builder = new CustomDialogTypeShortButton.Builder(this);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    MainProductAdd.this.finish();

                    dialog.dismiss();

                }
            })
            .setMessage(message);

            d= builder.create();
            break;
        }

        return d;
    }
    /**
     * Activity.showDialog calls this only the first time an id is shown and reuses that dialog for
     * later calls with the same id, so text built from message reflects its value when the dialog
     * was first created.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

        case 10001 : //상품등록 성공

            dialog = makeDialog("상품이 등록되었습니다.", 777);


            // Consuming Back and Search keeps the success dialog open until OK, which finishes the
            // screen.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey( DialogInterface arg0, int keyCode,
                        KeyEvent arg2) {

                    return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });

            break;

        case 10006 : //상품업데이트 성공

            dialog = makeDialog("상품이 업데이트되었습니다.", 777);


            // Same key blocking as the add success dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey( DialogInterface arg0, int keyCode,
                        KeyEvent arg2) {

                    return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });

            break;

        case 15 : //앨범이나 카메라 선택

            CustomDialogTypeLongButton.Builder builder = new CustomDialogTypeLongButton.Builder(this);
            builder.setPositiveButton("카메라 촬영", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent Camera_intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                    startActivityForResult( Camera_intent, 10004 );
                    dialog.dismiss();
                }

            }).setNegativeButton("갤러리 선택", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.putExtra("outputX", 256);
                    intent.putExtra("outputY", 256);
                    startActivityForResult(intent, 10005);
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            break;

        case 10002: //상품등록 서버접속에 실패

            // Shown by connectionFail for add or update, and by run() when an add reply is not
            // 200.
            dialog = makeDialog("상품 등록에 실패하였습니다.\n"+message, 778);
            break;

        case 10007: //물품 업데이트 서버접속 에러

            dialog = makeDialog("상품 업데이트에 실패하였습니다.\n"+message, 778);
            break;

        case 10003: //서버 접속 문제

            dialog = makeDialog("서버 접속에 실패하셨습니다.\n네트워크를 확인해주세요.", 778);
            break;


        case 779 :
            dialog = makeDialog("이 상품을 정말 삭제하시겠습니까?", 779);
            break;

        case 10213 :
            // Shown when rotate is pressed before any image is loaded.
            dialog = makeDialog("이미지가 선택되지 않았습니다.", 778);
        break;

        case 11002 :
            dialog = makeDialog("선택한 물품 삭제에 실패 하였습니다.\n"+message, 778);
        break;

        case 11000 :
            dialog = makeDialog("선택한 물품이 삭제 되었습니다.", 777);
        break;
        }

        return dialog;
    }

    /**
     * 용도 : 상품 등록 후 로컬 DB 추가
     */
    public void run() {
        // Result handler for add requests, posted by httpConnect. The employee_no passed is this
        // screen's chosen employee, while the other employee fields come from the reply; dialog
        // 10001 then finishes the screen on OK.
        if(accountCode.equals("200")){								//200일시
            KKokjeeDB kkokjeeDB = new KKokjeeDB(this);
            kkokjeeDB.ItemInsert(productNo, productEntityNo, productItemCategory, productName, productPrice, productPhoto, productRegdate, employee_no, product_code, order_no, screen_name, group_no, email, no_of_employee, partner_no, mobile, name_of_employee, this);

            showDialog(10001);
        }else{

            showDialog(10002);

        }
    }


    /**
     * 용도 : 물품 업데이트 후 로컬 DB 갱신
     */
    class ItemUpdateRunnable implements Runnable{

        @Override
        public void run() {
            // Works like run() but updates the existing local row with the reply's fields; a
            // non-200 code shows 10007 with the server message.
            if(accountCode.equals("200")){								//200일시

                KKokjeeDB kkokjeeDB = new KKokjeeDB(MainProductAdd.this);
                kkokjeeDB.ItemUpdate(productNo, productEntityNo, productItemCategory, productName, productPrice, productPhoto, productRegdate, employee_no, product_code, order_no, screen_name, group_no, email, no_of_employee, partner_no, mobile, name_of_employee, MainProductAdd.this);
                showDialog(10006);


            }else{

                showDialog(10007);
            }
        }


    }


    /**
     * 용도 : 물품 삭제 후 로컬 DB 삭제
     */
    class ItemDeleteRunnable implements Runnable{

        @Override
        public void run() {
            // A local delete failure is only logged; dialog 11000 still reports success, since the
            // server returned 200.
            if(accountCode.equals("200")){								//200일시

                KKokjeeDB kkokjeeDB = new KKokjeeDB(MainProductAdd.this);

                try{
                    kkokjeeDB.itemDelete(no);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                showDialog(11000);

            }else{

                showDialog(11002);
            }

        }


    }
    /**
     * Sends the delete for product no with the token and no image file. The observer reads only
     * code, so message keeps its value from any earlier request; connection failure shows 10003,
     * and only type 11000 sends anything.
     */
    protected void httpConnectDelete(final Runnable runnable, int type) {
        final Handler handler = new Handler();


        final 	AsyncHttpConnecter.ConnectorObsever customConnectorObsever =
                new AsyncHttpConnecter.ConnectorObsever() {
            @Override
            public void connectionSuccess(ArrayList<JSONObject> responseBody) {


                Iterator<JSONObject> it = responseBody.iterator();

                while (it.hasNext()) {
                    JSONObject json = it.next();

                    try {

                        accountCode 	= json.getString("code");


                        if(accountCode.equals("200")) {

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


                // As in httpConnect, the runnable is posted after all replies are read and decides
                // by accountCode.
                handler.post(runnable);
                LoadingDialog.modalOffLoading();

            }

            @Override
            public void connectionFail() {
                LoadingDialog.modalOffLoading();
                showDialog(10003);
            }};

            if(type == 11000 ){//물품 삭제

                LoadingDialog.modalOnLoading(this, "목록에서 삭제 중입니다..");

                new AsyncHttpConnecter(getResources().getString(R.string.kkokjeeProtocol), ConnectAddr.getHost(this),
                        Integer.parseInt(ConnectAddr.getkkokjeePort(this)), ConnectAddr.getItemdel(this)
                        ,customConnectorObsever ,this).startConnectExecute("item_no", no, "token",token);
            }

    }

}
