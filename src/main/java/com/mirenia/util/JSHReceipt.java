/*
 * Renders a sales receipt into a bitmap by calling this view's onDraw on an off-screen canvas. The
 * canvas is sized by lineSize, a height estimate built from the same conditions onDraw checks.
 * getReceipt(String) first picks the copy label stored in division, from the type and the
 * singleton's service type. onDraw then draws cancel/reissue notes, the logo, store details,
 * product rows, totals and the optional cash-receipt and card sections from the JSHReceiptInfo
 * given to the constructor. Drawing shares one vertical cursor, currentY, which nextLine advances.
 * Some drawn strings are also recorded as PrintItem entries that getVectors exposes.
 */
package com.mirenia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

import com.mirenia.payat.R;
import com.mirenia.util.JSHReceiptInfo.ProductInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class JSHReceipt extends View {

    /**
     * Canvas of the current onDraw pass; drawText and drawLineBreak draw onto it, so they can only
     * run after onDraw has set it.
     */
    private Canvas canvas;

    /**
     * Baseline y of the latest line; onDraw resets it to 60 and each nextLine call moves it down.
     */
    private int currentY = 60;

    private JSHReceiptInfo info = null;

    /**
     * Copy label drawn centred below the logo; only getReceipt(String) sets it, so getReceipt()
     * reuses whatever an earlier call left (empty on a new instance).
     */
    private String division = "";

    /**
     * Gets one newline per nextLine call and is emptied at the start of every onDraw.
     */
    private StringBuffer txtBuffer = new StringBuffer();

    /**
     * receiptMaxWidth is the bitmap width; receiptWidth is the right edge for right-aligned text
     * and the wrap limit, and setMaxWidth keeps both equal.
     */
    private float receiptMaxWidth = 512f;
    private float receiptWidth = this.receiptMaxWidth - 0;
    /**
     * onDraw only ever sets this to true, so once a seller line has been printed the flag stays
     * true for later passes on the same view.
     */
    Boolean isSeler=false;
    /**
     * Entries recorded during onDraw, type 0 for cancel, reissue and cash-receipt texts and type 1
     * for the copy label; cleared at the start of each pass.
     */
    private Vector<PrintItem> items = new Vector<PrintItem>();

    /**
     * Must be called before getReceipt to take effect, since both the bitmap size and the layout
     * read these fields.
     */
    public void setMaxWidth(float value) {
        this.receiptMaxWidth = value;
        this.receiptWidth = this.receiptMaxWidth - 0;
    }

    public float getMaxWidth() {
        return this.receiptMaxWidth;
    }

    // Estimated bitmap height in pixels for the sections drawn in onDraw
    private int lineSize() {
        // Adds fixed amounts: 171 with a copy label or 60 without, 131, then 71 if cancel or
        // reissue is set, 568 for ptop, 31 per product, 284, 355 for a cash section, 355 for a
        // card section plus 131 with a signature, and 213. Example: no label, no notes, not ptop,
        // three products, no cash or card gives 60+131+93+284+213 = 781.
        int height;

        if (!division.equals(""))
            height = 171;
        else
            height = 60;

        height += 131;

        // Only the size of this copy is used.
        ArrayList<ProductInfo> data = new ArrayList<>(this.info.products);
        PayAtSingleton singletonQR = PayAtSingleton.getInstance();
        // cancel and reissue must be non-null, since equals is called on them.
        if(!info.store.reissue.equals("")||!info.store.cancel.equals(""))
            height+=71;
        if(singletonQR.getService_type()!=null&&singletonQR.getService_type().equalsIgnoreCase("ptop"))
            height+=568;
        for (int i = 0; i < data.size(); i++) {
            height += 31;
        }

        height += 284;
        // Same test onDraw uses to decide whether to draw the cash section.
        if (this.info.cashInfo.approvarNo != null) {
            height += 355;

        }
        // number must be non-null; an empty string means no card section, matching onDraw.
        if (this.info.cardInfo.number.length() != 0) {
            height += 355;
            if (this.info.cardInfo.signImage != null) {
                height += 131;
            }
        }
        height += 213;

        return height;
    }

    /**
     * Keeps the info reference and throws NullPointerException when it is null, so later methods
     * dereference info without checks.
     */
    public JSHReceipt(Context context, JSHReceiptInfo info) {
        super(context);

        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        this.info = info;

        if (this.info == null)
            throw new NullPointerException();
    }

    /**
     * Draws with the current division into a bitmap receiptMaxWidth wide and lineSize() tall; the
     * WrongCall suppression covers calling onDraw directly.
     */
    @SuppressLint("WrongCall")
    public Bitmap getReceipt() {
        int width = (int)this.receiptMaxWidth;
        int height = lineSize();
        Bitmap bitmap = Bitmap.createBitmap( width, height, Config.ARGB_8888);
        Canvas localCanvas = new Canvas( bitmap );
        onDraw( localCanvas );
        return bitmap;
    }

    // service_type가 ptop일때는 보관용으로만 사용
    @SuppressLint("WrongCall")
    public Bitmap getReceipt(String type) {
        // Type "custom" gives the customer label, or the storage label under ptop. Any other type
        // gives the merchant label, or no label under ptop. type must be non-null. Example: type
        // "shop" with service type "PTOP" leaves division empty, so lineSize counts 60 instead of
        // 171.
        PayAtSingleton singletonQR = PayAtSingleton.getInstance();
        if (type.equals("custom")) {
            if("ptop".equalsIgnoreCase(singletonQR.getService_type()))
                division = "[보관용]";
            else
                    division = "[고객용]";
        } else {
            if("ptop".equalsIgnoreCase(singletonQR.getService_type()))
                division = "";
            else
                division = "[가맹점용]";
        }
        int width = (int)this.receiptMaxWidth;
        CustomLog.e("(int)receiptMaxWidth = > "+(int)this.receiptMaxWidth);
        CustomLog.e("lineSize() = > "+lineSize() );
        int height = lineSize();
        Bitmap bitmap = Bitmap.createBitmap( width, height, Config.ARGB_8888);
        Canvas localCanvas = new Canvas( bitmap );
        onDraw( localCanvas );
        return bitmap;
    }

    public int currentLine() {
        return this.currentY;
    }

    /**
     * Moves the cursor 31 pixels and returns the new y; callers pass this as the baseline, so the
     * line is drawn below the previous one.
     */
    private int nextLine() {
        this.txtBuffer.append("\n");
        this.currentY += 31;
        return this.currentY;
    }

    /**
     * Same, with a caller-chosen step, for the logo height and the taller rows.
     */
    private int nextLine(int addValue) {
        this.txtBuffer.append("\n");
        this.currentY += addValue;
        return this.currentY;
    }

    /**
     * Gives one advance width per char, so index n of the result matches char n of text.
     */
    private float[] textWidth(Paint paint, String text) {
        CustomLog.e(JSHReceipt.class.getName(),"string  "+ text);

        float[] widths = new float[text.length()];
        paint.getTextWidths( text, widths );
        return widths;
    }

    // Cuts the text at maxWidth and appends ".." when it was shortened
    private String textOverflowerHidden(Paint paint, String text, float maxWidth ) {
        // Keeps chars while the running width stays within maxWidth. Example: chars 14 wide and
        // maxWidth 320 keep 22 chars (308), because the 23rd would reach 322, so a 30-char text
        // becomes its first 22 chars plus "..". The suffix is added after the cut, so the result
        // can be wider than maxWidth.
        float[] widths = textWidth(paint, text);
        float width = 0;
        int cpos = 0;
        for( int n = 0; n < text.length(); ++n ) {
            width += widths[ n ];
            if( width > maxWidth )
                break;
            ++cpos;
        }

        String result = text.substring( 0, cpos );
        if( cpos < text.length() ) {
            result += "..";
        }
        return result;
    }

    // Draws the text, wrapping onto new lines when it exceeds the width
    private void drawText(Paint paint, String text, float xPos, float width ) {
        // When char n pushes the total past width, it draws text up to index n-1 on a new line and
        // starts the next piece at n-1, with a total of chars n-1 and n. Example: chars 27 wide,
        // xPos 0, width 512: at n=18 the total is 513, so chars 0–16 are drawn and the total
        // restarts at 54. The rest is drawn at x 0.
        float[] widths = textWidth( paint, text );
        float totalWidth = xPos;
        int oldPos = 0;
        for( int n = 0; n < text.length(); ++n ) {
            float w = widths[ n ];
            totalWidth += w;
            if( totalWidth > width ) {
                this.canvas.drawText(text.substring(oldPos, n-1) , xPos, nextLine(), paint );
                oldPos = n-1;

                totalWidth = xPos + widths[ n-1 ] + w;
            }
        }

        if( oldPos < text.length() ) {
            this.canvas.drawText( text.substring( oldPos, text.length() ), 0, nextLine() , paint );
        }
    }

    /**
     * Wraps against the full receipt width, starting at x 0.
     */
    private void drawText(Paint paint, String text ) {
        drawText( paint, text, 0, receiptWidth );
    }

    // Draws a separator line made of the given character across the receipt width
    private void drawLineBreak(Paint paint, char c) {
        // Counts copies of c while the total stays within receiptWidth, then draws that many on a
        // new line. Example: a char 16 wide and width 512 gives 32 copies, since 33 would reach
        // 528.
        float[] widths = textWidth( paint, "" + c );

        int hn = 0;
        float totalWidth = 0;
        while( true ) {
            totalWidth += widths[ 0 ];
            if( totalWidth > this.receiptWidth )
                break;
            ++hn;
        }

        String text = "";
        while( text.length() < hn )
            text += c;

        this.canvas.drawText( text, 0, nextLine() , paint );
    }

    /**
     * Returns the live vector, which the next onDraw clears and refills.
     */
    public Vector<PrintItem> getVectors(){
        return  items;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resetting the cursor, buffer and items lets repeated getReceipt calls each start from
        // the top of a white canvas.
        this.currentY = 60;
        this.canvas = canvas;
        canvas.drawColor( 0xffffffff );
        this.txtBuffer.setLength( 0 );
        items.clear();

        PayAtSingleton singleton = PayAtSingleton.getInstance();
        // Every paint copies this black monospace 27px base; the 40px copies draw the total row,
        // with the right-aligned one for the amount.
        Paint paint = new Paint();
        paint.setColor(0xff000000);
            paint.setTypeface( Typeface.MONOSPACE);
                    paint.setTextSize(27);

        Paint titleBoldPaint = new Paint( paint );
        titleBoldPaint.setTextSize( 40 );
        titleBoldPaint.setFakeBoldText( true );

        Paint paramatorTextPaint = new Paint( paint );
        paramatorTextPaint.setTextSize( 40 );

        Paint paramatorTextPaint2 = new Paint( paint );
        paramatorTextPaint2.setTextSize( 40 );
        paramatorTextPaint2.setTextAlign( Align.RIGHT );


        Paint rightAlignPaint = new Paint( paint );
        rightAlignPaint.setTextAlign( Align.RIGHT );

        Paint centerAlignPaint = new Paint( paint );
        centerAlignPaint.setTextAlign( Align.CENTER );

        Paint captionPaint = new Paint( paint );
        captionPaint.setTextSize( 27 );

        // Cancel and reissue notes print above the logo, each followed by a blank line.
        if(!info.store.cancel.equals("")){
            drawText(paint, info.store.cancel);
            CustomLog.e(JSHReceipt.class.getName(), info.store.cancel);
            nextLine();
            items.add(new PrintItem(0,info.store.cancel));
        }
        if(!info.store.reissue.equals("")){
            CustomLog.e("info.store.reissue","info.store.cancel");
            drawText(paint, info.store.reissue);
            items.add(new PrintItem(0,info.store.reissue));
            nextLine();
        }

        Bitmap bitmap_logo = null;
        // A saved logo is used only when the key_main_logo_url preference is non-empty and the
        // file exists in the app data directory. It is resized through ImageUtil.bitmapResize with
        // half the receipt width and 100. In every other case, including an exception, the bundled
        // receipt_logo is used.
        PrefUtil pref = new PrefUtil(getContext());
        if (!pref.getPrefData("key_main_logo_url", "").equals("")) {
            try {
                File file = new File("/data/data/" + getContext().getPackageName() + "/main_logo_url.png");
                if (file.exists()) {
                    Bitmap tempBitmap = BitmapFactory.decodeFile("/data/data/" + getContext().getPackageName() +"/main_logo_url.png");
                    bitmap_logo = ImageUtil.bitmapResize(tempBitmap, (int) receiptWidth/2, 100);
                }
                else {
                    bitmap_logo = BitmapFactory.decodeResource( getResources(), R.drawable.receipt_logo );
                }
            } catch(Exception e) {
                bitmap_logo = BitmapFactory.decodeResource( getResources(), R.drawable.receipt_logo );
            }
        }
        else {
            bitmap_logo = BitmapFactory.decodeResource( getResources(), R.drawable.receipt_logo );
        }
        // Top edge sits at the cursor, centred horizontally; the cursor then drops by the logo's
        // height.
        canvas.drawBitmap( bitmap_logo, (float)receiptWidth / 2 - bitmap_logo.getWidth()/2, currentLine(), null );
        nextLine((int)bitmap_logo.getHeight());

        nextLine();
        if(!division.equals("")){
            // Label centred at half width, then a blank line.
            canvas.drawText(this.division, (float)receiptWidth / 2, nextLine(), centerAlignPaint);
            items.add(new PrintItem(1,this.division));
            nextLine();
        }

        // 가맹점-고객 페이지
        String cashReceipt = info.cashInfo.cashReceipt;
        if( cashReceipt != null ) {
            drawText(paint, cashReceipt);
            items.add(new PrintItem(0,this.info.cashInfo.cashReceipt));
            CustomLog.e("info.cashInfo.cashReceipt", "info.cashInfo.cashReceipt");
        }


        CustomLog.e(" info.store.name"," info.store.name");

            // 가맹점 정보
            if(singleton.getService_type()!=null){
                // Under ptop a fixed agent block is drawn, then a separator and the store details
                // under a seller heading. With any other or a null service type, the store details
                // are followed by an optional seller line.
                if(singleton.getService_type().equalsIgnoreCase("ptop")){
                    drawText(paint,"결제대행 가나상사(주)");
                    drawText(paint,"0000000000 Tel: 0000-0000 ");
                    drawText(paint,"홍길동");
                    drawText(paint,"서울 예시구 예시동 101호");
                    drawLineBreak( captionPaint, "-".toCharArray()[0] );
                    drawText(paint,"판매자 " + info.store.name);
                    drawText(paint,info.store.businessRegistrationNumber +" Tel:"+ info.store.tel +" "+info.store.personnel);
                    drawText(paint, info.store.address);
                }
                else{
                    CustomLog.e(" info.store.name"," info.store.name");
                    drawText(paint, info.store.name);
                    drawText(paint,info.store.businessRegistrationNumber +" Tel:"+ info.store.tel +" ");
                    drawText(paint, info.store.personnel);
                    drawText(paint, info.store.address);


                    // The seller line prints when the user is not master, or when empName differs
                    // from the master's name, ignoring case.
                    if(info.payment.empName!=null) {
                        CustomLog.e("gg",info.payment.empName);

                        if (singleton.getIsMaster())
                        {
                            if(!info.payment.empName.equalsIgnoreCase(singleton.getName())){//판매자 비교값
                                isSeler=true;
                            }
                        }else{
                            isSeler=true;
                        }
                        if (isSeler)
                            drawText(paint, "판매자 " + info.payment.empName);
                    }
                }
            }else
            {
                CustomLog.e(" info.store.name"," info.store.name");
                drawText(paint, info.store.name);
                drawText(paint,info.store.businessRegistrationNumber +" Tel:"+ info.store.tel +" "+info.store.personnel);
                drawText(paint, info.store.address);
                if(info.payment.empName!=null){
                    if(singleton.getIsMaster())
                    {
                        if(!info.payment.empName.equalsIgnoreCase(singleton.getName())){//판매자 비교값
                            isSeler=true;
                        }
                    }else{
                        isSeler=true;
                    }
                    if(isSeler)
                        drawText(paint, "판매자 " + info.payment.empName);
                }

            }




        // Date and the optional merchant number are right-aligned, 41 pixels apart.
        canvas.drawText(this.info.payment.date, receiptWidth, nextLine(41), rightAlignPaint);

        if( info.store.agent_no != null  && info.store.agent_no.trim().length() > 0){
            canvas.drawText("가맹번호 :" + info.store.agent_no, receiptWidth, nextLine(41) , rightAlignPaint);
        }

        // 구분선
        drawLineBreak(captionPaint, "-".toCharArray()[0] );

        // 타이틀
        canvas.drawText( "상품명[개수]", 0, nextLine() , paint );
        // currentLine does not move the cursor, so the price header shares the baseline just
        // reached.
        canvas.drawText( "가격",  receiptWidth, currentLine() , rightAlignPaint );
        drawLineBreak(captionPaint, "-".toCharArray()[0] );

        // 컨텐츠
        ArrayList<ProductInfo> data = new ArrayList<ProductInfo>(this.info.products);
        // Takes items from a copy, so info.products stays intact; each product uses one 31-pixel
        // row.
        while( data.size() > 0 ) {
            ProductInfo prd = data.get( 0 );
            data.remove( prd );

            int y =nextLine();

            String text = prd.name;
            // Count is cut to three chars and price to nine, then name plus count is limited to
            // 320 pixels. Example: name "Tea" and count "1200" give "Tea[120]".
            text += ("["+(prd.combinedCount.length()<=3?prd.combinedCount:prd.combinedCount.substring(0,3))+"]");
            text = textOverflowerHidden(paint, text, 320);


            canvas.drawText( text,  0, y, paint );
            canvas.drawText( prd.combinedPrice.length()<=9?prd.combinedPrice:prd.combinedPrice.substring(0,9), receiptWidth, y , rightAlignPaint );
        }

        drawLineBreak(captionPaint, "-".toCharArray()[0] );
        canvas.drawText( "과세금액", 0, nextLine(), paint );
        canvas.drawText( this.info.payment.subTotal,  receiptWidth, currentLine() , rightAlignPaint );
        canvas.drawText( "부가세", 0, nextLine() , paint );
        canvas.drawText( this.info.payment.tax,  receiptWidth, currentLine() , rightAlignPaint );


        drawLineBreak( captionPaint, "-".toCharArray()[0] );
        // Uses a 51-pixel step for the 40px total row.
        canvas.drawText( "합계", 0, nextLine(51) , paramatorTextPaint );
        canvas.drawText( this.info.payment.total, receiptWidth, currentLine() , paramatorTextPaint2 );

        // 현금영수증용
        if( this.info.cashInfo.approvarNo != null ) {
            nextLine();
            drawLineBreak( captionPaint, "*".toCharArray()[0] );
            drawText(paint, "[식별정보] " + this.info.cashInfo.id );
            drawText(paint, "[승인번호] " + this.info.cashInfo.approvarNo );
            drawText(paint, "문의 : 126-2 국세청콜센터 http://현금영수증.kr" );
            nextLine();
            drawLineBreak( captionPaint, "*".toCharArray()[0] );
        }

        CustomLog.i("JSHReceipt ","info.cardInfo.number: "+this.info.cardInfo.number);
        CustomLog.i("JSHReceipt ","info.cardInfo.installment: "+this.info.cardInfo.installment);
        CustomLog.i("JSHReceipt ","info.cardInfo.company: "+this.info.cardInfo.company);
        CustomLog.i("JSHReceipt ","info.cardInfo.orderNumber: "+this.info.cardInfo.orderNumber);
        CustomLog.i("JSHReceipt ","info.cardInfo.amount: "+this.info.cardInfo.amount);
        CustomLog.i("JSHReceipt ","info.cardInfo.remainPoint: "+this.info.cardInfo.remainPoint);
        // 카드용
        if( this.info.cardInfo.number.length() != 0 ) {
            nextLine();
            drawLineBreak( captionPaint, "*".toCharArray()[0] );
            canvas.drawText( "카드정보",  receiptWidth / 2, nextLine() , centerAlignPaint );
            drawText(paint, "[카드번호] " + this.info.cardInfo.number );
            drawText(paint, "[할부개월] " + this.info.cardInfo.installment );
            drawText(paint, "[카드사명] " + this.info.cardInfo.company );
            drawText(paint, "[승인번호] " + this.info.cardInfo.orderNumber );
            drawText(paint, "[결제금액] " + this.info.cardInfo.amount );



            String remainPoint = this.info.cardInfo.remainPoint;
            // The balance line is skipped when remainPoint is null or empty.
            if(remainPoint != null && remainPoint.length() > 0)
                drawText(paint, "[카드잔액] " + this.info.cardInfo.remainPoint );

            nextLine();
            drawLineBreak( captionPaint, "*".toCharArray()[0] );

            // The signature is scaled to receiptWidth by 128 and drawn from the next line. Only
            // the scaled copy is recycled, and the caller's signImage is kept.
            if( this.info.cardInfo.signImage != null ) {
                canvas.drawText( "고객서명",  receiptWidth / 2, nextLine() , centerAlignPaint );
                Bitmap bitmap = Bitmap.createScaledBitmap( this.info.cardInfo.signImage, (int)receiptWidth, 128 , true );
                canvas.drawBitmap( bitmap, 0, nextLine(), null );
                bitmap.recycle();
            }

            // Leaves 150 pixels of space after the card section.
            nextLine( 150 );
        }
            // The notice text is long, so it goes through drawText, which wraps it over as many
            // lines as it needs.
            if (singleton.getService_type() != null) {
                if (singleton.getService_type().equalsIgnoreCase("ptop")) {
                    drawLineBreak(captionPaint, "-".toCharArray()[0]);
                    drawText(paint, "*결제영수증은 소득공제용 영수증 및 매입 세금계산서로 활용할 수 없으며, 결제가 완료되었음을 증명하는 용도로만 활용가능합니다. 결제영수증은 세무상의 지출증빙 효력이 없습니다.");
                }
            }

        this.currentY = currentLine();
    }

    /**
     * Draws a light grey grid every 20 pixels and a 3-pixel centre line; onDraw does not call it.
     */
    protected void onDrawDebugLine(Canvas canvas, int height) {
        Paint paint = new Paint();
        paint.setColor(0xFFCCCCCC);

        for (int i = 0; i < receiptMaxWidth; i += 20) {
            canvas.drawLine(i, 0, i, height, paint);
        }

        for (int i = 0; i < height; i += 20) {
            canvas.drawLine(0, i, receiptMaxWidth, i, paint);
        }

        Paint cPaint = new Paint();
        cPaint.setColor(0xFFCCCCCC);
        cPaint.setStrokeWidth(3);

        canvas.drawLine(receiptMaxWidth / 2, 0, receiptMaxWidth / 2, height,cPaint);
    }


}
