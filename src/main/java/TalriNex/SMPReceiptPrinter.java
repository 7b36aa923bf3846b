/*
 * Sends receipt-printer commands as ESC/POS-style byte sequences over the inherited link,
 * sometimes through mPrinter.WriteData and sometimes through the inherited WriteData. Most PRT
 * methods fill one fixed command with bytes taken from their arguments and report true when the
 * write does not return -1. Bitmap printing sets the line spacing to the head's pin height, scales
 * and pads the image to whole strips, and sends each strip as an ESC * column image followed by a
 * line feed and a pause, then restores the default spacing. Barcode and QR printing send their
 * setup commands in a fixed order before the data, and model and capability checks read the static
 * SyncrownPrinter.mSmp.
 */
package TalriNex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class SMPReceiptPrinter extends SyncrownPrinter {

    public SMPReceiptPrinter(Context context, Define.PORT_TYPE portType, Define.MODELS Models) {
        super(context, portType, Models);
    }

    /**
     * Sends a query, then reads a single reply byte and returns it sign-extended, so a reply of
     * 0xF0 comes back as -16; if nothing is read, the fresh buffer's 0 is returned.
     */
    public int GetCurrentStatus() {
        byte[] status = new byte[1];
        byte[] st = new byte[] {};
        mPrinter.WriteData(st, 2);
        mPrinter.ReadData(status, 0, 1);
        return status[0];
    }

    public boolean PRTReset() {
        Log.d("SMPReceiptPrinter", "Reset...");
        byte[] st = new byte[] {0x1B, 0x40}; // ESC @: initialise the printer

        return  (mPrinter.WriteData(st) != -1) ? true : false;
    }

    /**
     * Builds one ESC ! mode byte by OR-ing a bit per flag: double width 0x20, double height 0x10,
     * underline 0x80, bold 0x08 and 0x01 for the reverse flag; e.g. double width plus bold gives
     * 0x28. Bold also calls SetBold, whose write goes out before this command.
     */
    public boolean PRTFormatString(boolean isDoubleWidth, boolean isDoubleHeight, boolean isBold, boolean isUnderline, boolean isReverse) {
        Log.d("SMPReceiptPrinter", "FormatString...");
        byte[] st = new byte[] {0x1B, 0x21, 0x00}; // ESC ! n: print mode, n's bits set below
        if (isDoubleWidth)
            st[2] |= 1 << 5;
        if (isDoubleHeight)
            st[2] |= 1 << 4;
        if (isUnderline)
            st[2] |= 1 << 7;
        if (isReverse)
            st[2] |= 1;
        if (isBold)
        {
            st[2] |= 1 << 3;
            SetBold();
        }
        return (mPrinter.WriteData(st) != -1) ? true : false;
    }

    private boolean SetBold() {
        byte[] bold = new byte[] {};
        return (mPrinter.WriteData(bold) != -1) ? true : false;
    }

    /**
     * Encodes the text with the charset named by mLanguage and sends the raw bytes with no newline
     * added; if that charset is unsupported, the exception is only printed and st stays null for
     * the write.
     */
    public boolean PRTSendString(String Str) {
        Log.d("SMPReceiptPrinter", "SendString...");
        Log.d("SMPReceiptPrinter", Str);
        byte[] st = null;
        try {
            st = Str.getBytes(mLanguage);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (mPrinter.WriteData(st) != -1 ? true : false);
    }


    /**
     * ESC a n: 0, 1 and 2 select left, centre and right; any other value returns false with
     * nothing sent.
     */
    public boolean PRTAlignType(int nAlign) {
        byte[] st = new byte[3];
        if (nAlign < 0 || nAlign > 2)
            return false;
        st[0] = (byte) 0x1B;
        st[1] = (byte) 0x61;
        st[2] = (byte) nAlign;
        return (mPrinter.WriteData(st) != -1) ? true : false;
    }

    public boolean PRTSetLineSpace(int nSpace) {
        byte[] st = new byte[3];
        if (nSpace > 0xFF)
            return false;
        st[0] = (byte) 0x1B;
        st[1] = 0x33;
        st[2] = (byte) nSpace;
        return (mPrinter.WriteData(st) != -1) ? true : false;
    }

    /**
     * ESC J n feeds the paper by n motion units; a negative count is refused and counts above 255
     * are clamped, so 300 feeds 255.
     */
    public boolean PRTFeedLines(int nLine) {
        byte[] st = new byte[3];
        if (nLine < 0)
            return false;
        nLine = (nLine > 0xFF) ? 0xFF : nLine;
        st[0] = (byte) 0x1B;
        st[1] = 0x4A;
        st[2] = (byte) nLine;
        return (WriteData(st, 3) != -1) ? true : false;
    }

    /**
     * Sends GS L with nXpos as the left margin and then GS W with nYpos as the print-area width,
     * each as low byte then high byte; e.g. 600 becomes 0x58, 0x02. The second command goes out
     * only if the first write succeeds.
     */
    public boolean PRTSetPrintPosition(int nXpos, int nYpos) {
        byte[] st = new byte[4];
        st[0] = (byte) 0x1D;
        st[1] = (byte) 0x4C;
        st[2] = (byte) (nXpos % 256);
        st[3] = (byte) (nXpos / 256);
        if (WriteData(st, 4) == -1)
            return false;

        st[0] = (byte) 0x1D;
        st[1] = (byte) 0x57;
        st[2] = (byte) (nYpos % 256);
        st[3] = (byte) (nYpos / 256);
        return (WriteData(st, 4) != -1) ? true : false;
    }

    public boolean PRTDoublePrint(boolean isDoublePrint) {
        byte[] st = new byte[3];
        st[0] = (byte) 0x1B;
        st[1] = (byte) 0x47;
        if (isDoublePrint)
            st[2] = (byte) 0x01;
        else
            st[2] = (byte) 0x00;

        return (WriteData(st, 3) != -1) ? true : false;
    }

    /**
     * Sends a query, waits 100 ms, reads four bytes and maps the third, an ASCII digit '0' to '3',
     * to a level string; any other byte, including the 0 left when nothing arrives, or an
     * interrupted sleep gives "Error".
     */
    public String PRTGetRemainingPower() {
        try {

            byte[] ch = new byte[] {};
            WriteData(ch, 3);
            Thread.sleep(100);
            byte[] st = new byte[4];
            ReadData(st, 0, 4);

            switch (st[2]) {
                case (byte) '0':
                    return "Full";
                case (byte) '1':
                    return "Hight";
                case (byte) '2':
                    return "Middle";
                case (byte) '3':
                    return "";
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "Error";
    }

    /**
     * Prints a solid black band as one ESC * line: mode 0x21 is 24-dot double density and nL 0x40,
     * nH 0x02 give 576 columns, so 576 × 3 bytes of 0xFF plus the 5 header bytes make 1733.
     */
    public boolean PRTPrintBitmap() {
        byte[] imgctrl = new byte[1733];
        byte[] str = new byte[] {};
        mPrinter.WriteData(str, 3);
        imgctrl[0] = 0x1b;
        imgctrl[1] = 0x2a;
        imgctrl[2] = 0x21;
        imgctrl[3] = 0x40;
        imgctrl[4] = 0x02;
        int i;
        for (i = 5; i < imgctrl.length; i++)
            imgctrl[i] = (byte)0xff;
        WriteData(imgctrl, imgctrl.length);
        imgctrl[0] = 0x1b;
        imgctrl[1] = 0x32;
        mPrinter.WriteData(imgctrl, 2);
        PRTSendString("\n");
        Log.d("SMPReceiptPrinter", "Come");
        return true;
    }

    /**
     * Converts a bitmap to 1-bit column data and prints it strip by strip, each strip as tall as
     * the head's pin rows, pausing nMilliSecond after each; returns false only for a null bitmap.
     */
    public boolean PRTPrintBitmap(Bitmap bits, int nMilliSecond) {
        int bmHeight = 0;
        int bmWidth = 0;
        Bitmap newBmp = bits;
        if (bits == null) {
            return false;
        }
        // ESC 3 n: line spacing of one strip of the head's pins, so that the strips below join up
        byte[] str = new byte[] {0x1B, 0x33, (byte) (SyncrownPrinter.mSmp.CapRead24Row() ? 24 : 8)};
        mPrinter.WriteData(str, 3);
        int PrinterDot = 384;
        int HeadPins = SyncrownPrinter.mSmp.CapRead24Row() ? 24 : 8;
        if (mSmp.mPrinterModel == Define.MODELS.SMP_M300 || mSmp.mPrinterModel == Define.MODELS.SMP_R385
                || mSmp.mPrinterModel == Define.MODELS.SMP_R386 || mSmp.mPrinterModel == Define.MODELS.SMP_R30)
            PrinterDot = 576;

        if (bits.getWidth() > PrinterDot) {
            float w, h, h2;
            w = bits.getWidth();
            h = bits.getHeight();
            // w becomes the scale factor PrinterDot / width by way of two divisions by 100; e.g.
            // an 800 × 510 image on a 384-dot head gives 800/100 = 8, 384/8 = 48, 48/100 = 0.48,
            // so h2 = 244.8.
            w = PrinterDot / (w / 100) / 100;
            h2 = h * w;

            // round the height up to a multiple of the head pins
            h = h2 % HeadPins != 0 ? ((int) h2 / HeadPins * HeadPins + HeadPins)
                    : h2;


            // In the example with 24 pins, the rounding gives (int) 244.8 / 24 × 24 + 24 = 264, so
            // the scaled image is (int)(800 × 0.48) = 384 wide and 264 high.
            newBmp = Bitmap.createScaledBitmap(bits,
                    (int) (bits.getWidth() * w), (int) (h), true);
        }

        // Pads the height up to a multiple of HeadPins by drawing the image at the top of a taller
        // white canvas; e.g. 100 rows with 24 pins become 120, so every strip is full.
        if (newBmp.getHeight() % HeadPins != 0) {
            int intiHeight = newBmp.getHeight()
                    / HeadPins * HeadPins + HeadPins;

            Bitmap bmp = Bitmap.createBitmap(newBmp.getWidth(), intiHeight,
                    Bitmap.Config.ARGB_8888);

            Rect src = new Rect(0, 0, newBmp.getWidth(), newBmp.getHeight());

            Canvas cvs = new Canvas(bmp);
            cvs.drawColor(Color.WHITE);
            cvs.drawBitmap(newBmp, src, src, null);

            newBmp = bmp;
        } else {

            // Even without padding the image is redrawn over white, so fully transparent pixels,
            // whose 0 value would count as dark below, print as white.
            Bitmap bmp = Bitmap.createBitmap(newBmp.getWidth(),
                    newBmp.getHeight(), Bitmap.Config.ARGB_8888);
            Rect src = new Rect(0, 0, newBmp.getWidth(), newBmp.getHeight());
            Canvas cvs = new Canvas(bmp);
            cvs.drawColor(Color.WHITE);
            cvs.drawBitmap(newBmp, src, src, null);
            newBmp = bmp;
        }

        bmHeight = newBmp.getHeight();
        for (int h = 0; h < bmHeight; h += HeadPins) {
            bmWidth = newBmp.getWidth();
            int stripHeight = newBmp.getHeight() - h;
            if (stripHeight != HeadPins)
                stripHeight = HeadPins;

            // Five ESC * header bytes, then HeadPins / 8 bytes per column: 3 for a 24-pin head, so
            // a 384-wide strip takes 1157 bytes.
            byte[] sendSt = new byte[HeadPins / 8 * bmWidth + 5];

            sendSt[0] = 0x1b;
            sendSt[1] = 0x2a;
            sendSt[2] = (byte) (SyncrownPrinter.mSmp.CapRead24Row() ? 33
                    : 0x01);
            sendSt[3] = (byte) (bmWidth % 256);
            sendSt[4] = (byte) (bmWidth / 256);

            int pix[] = new int[bmWidth * stripHeight];


            newBmp.getPixels(pix, 0, bmWidth, 0, h, bmWidth, stripHeight);

            int count = 5;
            // Packs each column top to bottom, high bit first: bSum counts 1 to 8 within the
            // current byte and moves count on after eight rows, so row 0 sets 0x80 of byte 0, row
            // 7 sets 0x01 and row 8 sets 0x80 of byte 1. After each column count jumps to 5 +
            // HeadPins / 8 × (w + 1).
            for (int w = 0; w < bmWidth; w++) {

                int bSum = 0;

                for (int h2 = 0; h2 < stripHeight; h2++) {
                    bSum += 1;
                    if (bSum > 8) {
                        bSum = 1;
                        count++;
                    }

                    int offset = h2 * bmWidth + w;
                    int pixColor = pix[offset];
                    int temp = 1 << (8 - bSum);

                    // A pixel becomes a dot when its average of red, green and blue is under 128;
                    // e.g. (100, 120, 140) averages 120 and prints, and alpha is not considered.
                    if (((Color.red(pixColor) + Color.green(pixColor) + Color.blue(pixColor))/3 < 128 )  ) {
                        {
                            sendSt[count] |= temp & 0xFF;
                        }
                    }

                }
                count = (HeadPins / 8) * (w + 1) + 5;
            }

            byte data[] = h < bmHeight ? sendSt : null;
            if (null == data) {
                break;
            }
            mPrinter.WriteData(data, data.length);

            try {
                // The line feed advances the paper by the spacing set at the start, one strip's
                // height, so strips print edge to edge; an interrupted pause is ignored.
                str[0] = 0x0a;
                mPrinter.WriteData(str, 1);

                long delay = nMilliSecond;
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
        str[0]= 0x1b;
        str[1]= 0x32;
        mPrinter.WriteData(str, 2);

        return true;
    }

    /**
     * Sends GS w module width, GS h height, GS H text position and then GS k with the data,
     * returning false at the first failed write. Width outside 1 to 4 becomes 2 and a height of 0
     * or less becomes 36.
     */
    public boolean PRTPrintBarcode(int BarcodeType, int Width, int Height, int HriPosition, String BarcodeData) {
        byte[] str = new byte[3];
        if (Width <= 0 || Width > 4)
            Width = 2;
        str[0] = (byte) 0x1d;
        str[1] = (byte) 0x77;
        str[2] = (byte) Width;
        if (WriteData(str, 3) == -1)
            return false;
        if (Height <= 0) {
            Height = 36;
        }
        str[0] = (byte) 0x1d;
        str[1] = (byte) 0x68;
        str[2] = (byte) Height;
        if (WriteData(str, 3) == -1)
            return false;

        str = new byte[] {0x1d, 0x48, (byte) HriPosition}; // GS H n: where the readable text goes
        if (WriteData(str, 3) == -1)
            return false;
        str = new byte[6];
        str[0] = (byte) 0x1d;
        str[1] = 0x6b;
        str[2] = (byte) BarcodeType;
        byte[] data = BarcodeData.getBytes();

        // For type 'I' on models other than M200, M300 and M201, the data is prefixed with {B to
        // pick code set B and the length byte counts those two bytes too; e.g. "ABC" is sent with
        // length 5.
        if (BarcodeType == 'I' &&
                (mSmp.mPrinterModel != Define.MODELS.SMP_M200
                && mSmp.mPrinterModel != Define.MODELS.SMP_M300
                && mSmp.mPrinterModel != Define.MODELS.SMP_M201
                )) {
            str[3] = (byte) (2 + data.length);
            str[4] = '{';
            str[5] = 'B';
            if (WriteData(str, 6) == -1)
                return false;
        } else {
            str[3] = (byte) (data.length);
            if (WriteData(str, 4) == -1)
                return false;
        }

        return (WriteData(data, data.length) != -1) ? true
                : false;
    }

    /**
     * Returns false at once without QR capability, then sends four GS ( k commands in order:
     * module size clamped to 1..8, error-correction level clamped to 48..51, store data and print,
     * stopping at the first failed write.
     */
    public boolean PRTPrintQRcode(int QRcodeSize, int Symbol, String QRcodeData) {
        if (!SyncrownPrinter.mSmp.CapQrcode())
            return false;

        byte[] str = new byte[8];
        QRcodeSize = QRcodeSize < 1 ? 1 : QRcodeSize;
        QRcodeSize = QRcodeSize > 8 ? 8 : QRcodeSize;
        str[0] = 29;
        str[1] = 40;
        str[2] = 107;
        str[3] = 3; str[4] = 0;
        str[5] = 49; str[6] = 67;
        str[7] = (byte) QRcodeSize;
        if (WriteData(str, 8) == -1)
            return false;

        Symbol = Symbol < 48 ? 48 : Symbol;
        Symbol = Symbol > 51 ? 51 : Symbol;
        str[0] = 29;
        str[1] = 40;
        str[2] = 107;
        str[3] = 3; str[4] = 0;
        str[5] = 49; str[6] = 69;
        str[7] = (byte) Symbol;
        if (WriteData(str, 8) == -1)
            return false;

        byte[] data = QRcodeData.getBytes();
        str[0] = 29;
        str[1] = 40;
        str[2] = 107;
        // The store command's length counts the data plus its own three cn, fn and m bytes; e.g.
        // 20 data bytes give pL 23 and pH 0.
        str[3] = (byte)(data.length % 256 + 3);
        str[4] = (byte)(data.length / 256);
        str[5] = 49; str[6] = 80;
        str[7] = 48;
        if (WriteData(str, 8) == -1)
            return false;
        if (WriteData(data, data.length) == -1)
            return false;
        str[0] = 29;
        str[1] = 40;
        str[2] = 107;
        str[3] = 3; str[4] = 0;
        str[5] = 49; str[6] = 81;
        str[7] = 48;
        if (WriteData(str, 8) == -1)
            return false;
        return true;
    }

    public boolean PRTSetPageMode(){
        byte[] st = new byte[] {0x1b, 0x4c}; // ESC L
        return  (WriteData(st, 2) != -1) ? true : false;
    }

    /**
     * ESC W sets the page-mode area as four 16-bit values, each low byte first, in the order x, y,
     * width, height; e.g. a width of 384 goes out as 0x80, 0x01.
     */
    public boolean PRTSetPageModeArea(int nX, int nY, int nWidth, int nHeight){
        byte[] st = new byte[10];
        st[0] = (byte) 0x1b;
        st[1] = 0x57;
        st[2] = (byte) (nX % 256);
        st[3] = (byte) (nX / 256);
        st[4] = (byte) (nY % 256);
        st[5] = (byte) (nY / 256);
        st[6] = (byte) (nWidth % 256);
        st[7] = (byte) (nWidth / 256);
        st[8] = (byte) (nHeight % 256);
        st[9] = (byte) (nHeight / 256);

        return (WriteData(st, 10) != -1) ? true : false;
    }

    public boolean PRTSetDirectionInPageMode(int nDirection){
        byte[] st = new byte[3];
        st[0] = (byte) 0x1b;
        st[1] = 0x54;
        st[2] = (byte) nDirection;
        return (WriteData(st, 3) != -1) ? true : false;
    }

    public boolean PRTSetStandardMode(){
        byte[] st = new byte[] {0x1b, 0x53}; // ESC S
        return  (WriteData(st, 2) != -1) ? true : false;
    }

    /**
     * GS ! n: the high nibble is the width multiplier minus one and the low nibble the height
     * multiplier minus one, so 0x11 doubles both.
     */
    public boolean PRTSetCharacterSize(byte nSize){
        byte[] st = new byte[] {0x1d, 0x21, nSize}; // GS ! n

        return (WriteData(st, 3) != -1) ? true : false;
    }

    /**
     * GS V with function 66 feeds the paper by nCutPos and then cuts.
     */
    public boolean PRTPaperCut(byte nCutPos){
        byte[] st = new byte[4];
        st[0]= 0x1D;
        st[1]= 0x56;
        st[2]= 0x42;
        st[3]= nCutPos;

        return (WriteData(st, 4) != -1) ? true : false;
    }

    public boolean PRTPrintDataInPageMode(){
        return true;
    }
}
