/*
 * Builds fixed-width, length-prefixed request messages for card approval, cancellation and key
 * download, sends one over TCP, and parses the reply into a map by walking a running offset
 * through fixed field widths. makeApproval, makeCancel and makeDownload each return the whole
 * message as bytes, with a 4-digit total length in front. sendToNiceVan writes those bytes and
 * returns the reply, including its own 4-digit prefix. parseICTransaction accepts replies whose
 * type is 10 or 30, and parseKeyDownload accepts KW or KX, matching the codes the builders write.
 * The static HW_MODEL and domainCatId are read while approval and cancel messages are built, so
 * they must be set before those calls.
 */
package com.mirenia.ktc;

import com.mirenia.util.CustomLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class ICTransaction {
    /**
     * Mutable and shared by every later build: makeApproval and makeCancel copy it into a
     * 16-position hardware-model field, so it must be assigned before those calls.
     */
    public static String HW_MODEL = "";
    /**
     * Copied unchanged into the 16-position software-model field of approval and cancel requests.
     */
    public static final String SW_MODEL = "######NPAYAT0100";

    /**
     * Stays null until setDomainCatID is called; a null or one-character value leaves the
     * 30-position domain field built from an empty string.
     */
    private static String domainCatId = null;

    public static final Hashtable<String, String> gNiceVanCodeMap = new Hashtable<>();

    public static void setDomainCatID(String catId) {
        // Takes effect for every later makeApproval or makeCancel call, because both read the
        // static field while building.
        domainCatId = catId;
    }

    public static String getDomainCatID() {
        return domainCatId;
    }

    // 멀티바이트와 1바이트 문자를 구분하여, 지정한 바이트 수 기준으로 문자열을 자름
    public static String cut (String str, int bytes) {
        // Walks the default-charset bytes by lead-byte pattern and counts Java chars, not bytes;
        // the count becomes the substring end index.
        int    pos               = 0;    // Position on string
        int    len               = 0;
        int    count             = 0 ;   // Byte counter
        int    str_len;
        boolean IsDoubleLetter    = false;//multi-byte

        //byte값으로 변경하여 버퍼에 저장
        byte[] default_encode = str.getBytes();

        str_len = default_encode.length;
        // The walk stops at the byte limit or at the end of the bytes, whichever comes first, so a
        // limit past the end returns the whole string.
        len = (str_len < bytes) ? str_len : bytes;

        // MultiByte와 string 처리를 위한 loop
        while (pos < len) {
            count++;
            // A four-byte sequence is a surrogate pair in Java, so one extra char is counted on
            // the pass after it.
            if (IsDoubleLetter) count++;

            // The tests follow UTF-8 lead-byte patterns: 0xxxxxxx is one byte, 110xxxxx two,
            // 1110xxxx three, and any other byte is treated as the start of four.
            if ((default_encode[pos]&0x80) == 0x00) {
                pos ++;
                IsDoubleLetter = false;
            }
            else if ((default_encode[pos]&0xE0) == 0xC0) {
                pos += 2;
                IsDoubleLetter = false;
            }
            else if ((default_encode[pos]&0xF0) == 0xE0) {
                pos += 3;
                IsDoubleLetter = false;
            }
            else{
                pos += 4;
                IsDoubleLetter = true;
            }
        }

        // A character is kept whole once its first byte lies inside the limit. For example, "a가"
        // with bytes=2 in UTF-8 (61 EA B0 80): 'a' sets count 1, then the lead byte at position 1
        // sets count 2 and moves pos to 4, so "a가" is returned.
        return str.substring( 0, count);
    }

    public static int len (String str)
    {
        // Same lead-byte walk as cut, but over every byte with no limit, so it returns the char
        // count implied by the encoded form; for "a가" it returns 2.
        int    pos = 0;
        int    count = 0;
        int    str_len;
        boolean IsDoubleLetter = false;

        byte[] default_encode = str.getBytes();
        str_len = default_encode.length;

        while (pos < str_len) {
            count++;
            if (IsDoubleLetter) count++;

            if ((default_encode[pos]&0x80) == 0x00) {
                pos ++;
                IsDoubleLetter = false;
            } else if ((default_encode[pos]&0xE0) == 0xC0) {
                pos += 2;
                IsDoubleLetter = false;
            } else if ((default_encode[pos]&0xF0) == 0xE0) {
                pos += 3;
                IsDoubleLetter = false;
            } else {
                pos += 4;
                IsDoubleLetter = true;
            }
        }

        return count;
    }

    // 숫자형 필드: 왼쪽을 '0'으로 채운 EUC-KR 바이트 배열
    public static byte[] N(String str, int len) throws UnsupportedEncodingException {
        // Numeric field: the EUC-KR bytes are right-aligned and zero-filled on the left, and input
        // longer than len keeps only its first len bytes; N("12", 5) gives the bytes of "00012".
        byte[] _bytes = new byte[len];
        byte[] _tmp = str.getBytes("euc-kr");
        int real = _tmp.length < len ? _tmp.length : len;
        System.arraycopy(_tmp, 0, _bytes, 0, real);
        // When padding is needed, the first copy is overwritten: the loop fills the leading
        // len-real slots with '0' (48), and the second copy moves the data to the right end.
        if (real < len) {
            for(int i=0; i<len-real; i++) {
                _bytes[i] = 48;
            }
            System.arraycopy(_tmp, 0, _bytes, len-real, real);
        }
        return _bytes;
    }

    // 문자형 필드: 오른쪽을 공백으로 채운 EUC-KR 바이트 배열
    public static byte[] AN(String str, int len) throws UnsupportedEncodingException {
        // Text field: the EUC-KR bytes are left-aligned and space-filled (32) on the right, with
        // the same truncation to len; AN("AB", 4) gives "AB  ".
        byte[] _bytes = new byte[len];
        byte[] _tmp = str.getBytes("euc-kr");
        int real = _tmp.length < len ? _tmp.length : len;
        System.arraycopy(_tmp, 0, _bytes, 0, real);
        if (real < len) {
            for(int i=0; i<len-real; i++) {
                _bytes[real + i] = 32;
            }
        }
        return _bytes;
    }

    public static byte[] plus(byte[] one, byte[] two) {
        // Returns a new array holding one followed by two, and leaves both inputs unchanged.
        byte[] _bytes = new byte[one.length + two.length];
        System.arraycopy(one, 0, _bytes, 0, one.length);
        System.arraycopy(two, 0, _bytes, one.length, two.length);
        return _bytes;
    }

    // 헤더 필드는 그대로, 본문 필드는 길이만 로그에 출력
    private static String logValue(String key, Object value) {
        // Header keys (H_ prefix) are logged in full, and all other values only as a character
        // count, so body fields such as B_TRACK2 or B_KEY never reach the log as text.
        if (value == null) return "null";
        String s = value.toString();
        if (key.startsWith("H_")) return s;
        return "(" + s.length() + " chars)";
    }

    /* 승인 요청 전문 작성
     * ICZepeReader reader : IC 결과를 담고 있는 ICZepeReader 객체
     * boolean isIC : IC 거래 여부 (false 이면 Fallback)
     * String tid : IC용 TID
     * int pay_type : 할부
     * int vAmount : 봉사료
     * int vTax : 세금
     * int vTotal : 거래금액 (봉사료, 세금과 합산하여 전송)
     * String deviceID : 기기ID (사용하지 않음)
     */
    public static byte[] makeApproval(ICZepeReader reader, boolean isIC,
                                      String tid, int pay_type,
                                      int vAmount, int vTax, int vTotal,
                                      String deviceID)
    {
        // The sent total includes tax and service fee: vTotal 10000, vTax 1000, vAmount 500 goes
        // out as 11500 in the amount field.
        vTotal = vTotal + vTax + vAmount;

        try {
            String buff = "";
            String msg_type = "";
            String fallback = "";
            String tIC = "";

            if(isIC) {
                tIC = reader.getTChip();
                msg_type = "I"; // IC Transaction
                fallback = "";
            }
            else {
                tIC = "";
                msg_type = "F";

                //fallback 사유
                fallback = reader.getTFallbackReason();
                // A reason shorter than two characters becomes "00", so the 2-position fallback
                // field always gets a code.
                if(fallback.length()<2)
                {
                    fallback = "00";
                }
            }

            // IC Chip 전송이며 Chip 정보가 없을 시 'A' 처리
            if(isIC) {
                // A chip transaction with an empty or null chip payload is sent as type A with no
                // fallback reason, and the chip block at the end is then left out.
                if(tIC == null || tIC.length() < 1) {
                    msg_type = "A";
                    fallback = "";
                }
            }

            // TCP 전문작성 시작
            buff += "";

            // The header is 3 + 10 + 10 + 4 + 2 + 2 positions: head text, terminal id, transaction
            // serial, message type, transaction kind and H1. parseSendingTransaction reads back
            // the same widths.
            buff += "HPS";    // Head Text
            buff += ICUtil.PAN(tid, 10); // 터미널 시리얼
            buff += ICUtil.PAN(ICUtil.getSerial()+"", 10); // 트랜잭션 시리얼

            buff += "0200"; // 메세지 타입
            buff += "10";   //승인거래

            buff += "H1";

            buff += ICUtil.PAN("", 10);   // 장치번호
            buff	+= ICUtil.PAN(tid, 10);  // CAT ID
            buff	+= ICUtil.PAN(msg_type, 1);  // 거래종류
            // Reader values go into fixed widths of 96, 8, 20 and 3; each later field depends on
            // these widths staying the same.
            buff	+= ICUtil.PAN(reader.getTEncrypted(), 96);
            buff	+= ICUtil.PAN(reader.getTMac(), 8);
            buff	+= ICUtil.PAN(reader.getTKSN(), 20);
            buff	+= ICUtil.PAN(reader.getTTPL(), 3);

            buff	+= ICUtil.PN(pay_type+"", 2);	// 할부
            buff	+= ICUtil.PN(vAmount+"", 12);		// 봉사료
            buff	+= ICUtil.PN(vTax+"", 12);			// 세금
            buff	+= ICUtil.PN(vTotal+"", 12);	// 거래금액

            // The original-transaction fields stay blank in an approval; makeCancel fills them
            // from its arguments.
            buff	+= ICUtil.PAN("", 8); 	// 원거래 승인번호	 빈자리
            buff	+= ICUtil.PAN("", 6);	// 원거래 승인시각 빈자리
            buff	+= ICUtil.PAN("", 12);		// 원거래의 승인 일련번호	빈자리
            buff	+= ICUtil.PN("", 10);	// BSN
            buff	+= ICUtil.PAN("", 13);		// SSN	빈자리
            buff	+= ICUtil.PAN("", 16);		// 빈자리

            String str_catID = "";
            // A domain id of two or more characters is sent as "DU02" plus the id, formatted with
            // PEN rather than PAN into the same 30 positions.
            if (domainCatId != null && domainCatId.length() > 1) {
                String domain = "DU02" +  domainCatId;
                buff += ICUtil.PEN(domain, 30);
            }
            else {
                buff += ICUtil.PAN(str_catID, 30);
            }

            buff	+= ICUtil.PAN("", 20);   // 빈자리
            buff	+= ICUtil.PAN(HW_MODEL, 16);		// 하드웨어 모델
            buff	+= ICUtil.PAN(SW_MODEL, 16);		// 소프트웨어 모델

            buff	+= ICUtil.PAN(fallback, 2);	//Fallback 사유
            buff	+= ICUtil.PAN("", 50);	// 빈자리

            // Fixed one-position flag; the optional chip block follows it directly.
            buff	+= ICUtil.PAN("N", 1);

            if( msg_type.equals("I")) {
                buff	+= ICUtil.PAN(ICUtil.PN("" + tIC.length(), 4) +tIC, 4 + tIC.length() );
            }

            // The prefix counts itself: a 400-byte body gets a length value of 404. The value uses
            // the default-charset byte count of buff, not its char count.
            String packet = ICUtil.PN((buff.getBytes().length + 4)+"", 4)+buff;

            return packet.getBytes();

        } catch( Exception e ) {
            // Any exception during building yields null, so callers must check the result before
            // sending.
            e.printStackTrace();
            CustomLog.e(e.getMessage());
            return null;
        }
    }

    /*
     * IC 전송 전문을 파싱하여 Hashtable 생성하여 반환
     */
    public static Map<String, Object> parseSendingTransaction(byte[] data)
    {
        // Decodes a request in the layout that makeApproval and makeCancel write, so an outgoing
        // message can be logged field by field.
        Hashtable<String, Object> tr_map = new Hashtable<String, Object>();

        // Anything under 4 bytes cannot hold the length prefix and is rejected as null.
        if( data == null || data.length < 4 ) return null;

        // 길이 필드가 숫자인지 확인
        try {
            // The prefix is only checked to be numeric; its value does not limit the walk below.
            Integer.parseInt(new String(data, 0, 4));
        } catch (NumberFormatException e) {
            CustomLog.e("ERROR : "+e.getMessage());
            return null;
        }

        try
        {
            // TCP 전문파싱 시작
            int i = 4; //Total Length
            // Each field is read at offset i, and i then moves by that field's width, so one wrong
            // width shifts every field after it.
            tr_map.put("H_TEXT"  , new String(data,    i, 3) );	// Head Text	  	 : "HPS"
            i += 3;
            tr_map.put("H_SERIAL" , new String(data, i, 20) );	// 터미널 시리얼 + 트랜잭션 시리얼

            i += 20;
            tr_map.put("H_TYPE" , new String(data, i, 4));    // 메세지 타입
            i += 4;
            tr_map.put("H_TR_TYPE" , new String(data, i, 2) );	//거래구분 : 10-승인, 30-취소
            i += 2;
            tr_map.put("H_AD_TYPE" , new String(data, i, 2) );

            i += 2;
            tr_map.put("H_DEVICE" , new String(data, i, 10) ); // 장치번호
            i += 10;
            tr_map.put("H_CATID" , new String(data, i, 10) ); // CAT ID
            i += 10;

            tr_map.put("B_WCC" , new String(data, i, 1));   //방식구분
            i += 1;
            tr_map.put("B_ENCRYPTED" , new String(data, i, 96) );
            i += 96;
            tr_map.put("B_MAC" , new String(data, i, 8));
            i += 8;
            tr_map.put("B_KSN", 	new String(data, i, 20)	);	// 거래별 Track2의 KSN 값

            i += 20;
            tr_map.put("B_TPL", 	new String(data, i, 3)	);	// 3개의 IC-TPL application 중 어떤것을 선택할 것인지 나타냄. 3

            i += 3;
            tr_map.put("B_INSTALLMENT" , new String(data, i, 2) );
            i += 2;
            tr_map.put("B_FEE" , new String(data, i, 12) );
            i += 12;
            tr_map.put("B_TAX" , new String(data, i, 12) );
            i += 12;
            tr_map.put("B_TAMOUNT" , new String(data, i, 12) );
            i += 12;
            tr_map.put("B_APPROVAL_NO" , new String(data, i, 8) );
            i += 8;
            tr_map.put("B_APPROVAL_TIME" , new String(data, i, 6) );
            i += 6;
            tr_map.put("B_APPROVAL_SERIAL" , new String(data, i, 12) );
            i += 12;
            tr_map.put("B_BSN" , new String(data, i, 10) );
            i += 10;
            // These 111 positions cover the SSN, blank, domain, blank, hardware and software
            // fields of the builders: 13 + 16 + 30 + 20 + 16 + 16.
            tr_map.put("B_DUMMY" , new String(data, i, 111) );
            i += 111;
            tr_map.put("B_FALLBACK", new String(data, i, 2) );  // 폴백
            i += 2;

            // These 51 positions are the 50-position blank plus the one-position N flag.
            tr_map.put("B_DUMMY2" , new String(data, i, 51) );	// FILLER
            i += 51;

            // A chip block is read only when the fallback field is blank. If the bytes run out,
            // the outer catch ends parsing and the map built so far is still returned.
            if ( ((String) tr_map.get("B_FALLBACK")).trim().equals("") ) {
                int iIC = 0;
                try {
                    iIC = Integer.parseInt(new String(data, i, 4));
                    i += 4;
                    tr_map.put("B_CHIP", new String(data, i, iIC)); // IC카드 정보
                } catch ( NumberFormatException e ) {
                }
            }
        }
        catch ( Exception e ) {
        }

        // The dump goes through logValue, so only header values appear in full.
        CustomLog.d("Dumping IC Van Response ======== ");
        // 덤프
        Enumeration<String> keys = tr_map.keys();
        while ( keys.hasMoreElements() ) {
            String key = keys.nextElement();
            CustomLog.d("[IC-TR] MAP ["+key+"] = "+logValue(key, tr_map.get(key)));
        }
        return tr_map;
    }



    /*
     * IC 취소 전문 생성
     */
    public static byte[] makeCancel( ICZepeReader reader, boolean isIC,
                                     String tid, String oth_appr_no, // 원거래의 승인번호
                                     String oth_date_time, // 원거래의 승인시각
                                     String oth_appr_serial, // 원거래의 승인일련번호
                                     int pay_type,
                                     int vAmount, // 봉사료
                                     int vTax, // 세금
                                     int vTotal, // 거래금액 (봉사료, 세금과 합산하여 전송)
                                     String deviceID)
    {
        // As in makeApproval, tax and service fee are added into the sent amount.
        vTotal = vTotal + vTax + vAmount;

        try {
            String buff = "";
            String msg_type = "";
            String fallback = "";
            String tIC = "";

            if(isIC) {
                tIC = reader.getTChip();
                msg_type = "I"; // IC Transaction
                fallback = "";
            }
            else {
                tIC = "";
                msg_type = "F";

                //fallback 사유
                fallback = reader.getTFallbackReason();
                if(fallback.length()<2)
                {
                    fallback = "00";
                }
            }

            // IC Chip 전송이며 Chip 정보가 없을 시 'A' 처리
            if(isIC) {
                if(tIC == null || tIC.length() < 1) {
                    msg_type = "A";
                    fallback = "";
                }
            }

            // TCP 전문작성 시작
            buff += "";

            buff += "HPS";    // Head Text
            buff += ICUtil.PAN(tid, 10); // 터미널 시리얼
            buff += ICUtil.PAN(ICUtil.getSerial()+"", 10); // 트랜잭션 시리얼

            // The layout matches makeApproval except for the message type 0420, transaction kind
            // 30 and the three original-transaction fields.
            buff += "0420"; // 메세지 타입
            buff += "30";   //결제취소

            buff += "H1";

            buff += ICUtil.PAN("", 10);   // 장치번호
            buff	+= ICUtil.PAN(tid, 10);  // CAT ID
            buff	+= ICUtil.PAN(msg_type, 1);  // 거래종류
            buff	+= ICUtil.PAN(reader.getTEncrypted(), 96);
            buff	+= ICUtil.PAN(reader.getTMac(), 8);
            buff	+= ICUtil.PAN(reader.getTKSN(), 20);
            buff	+= ICUtil.PAN(reader.getTTPL(), 3);

            buff	+= ICUtil.PN(pay_type+"", 2);	// 할부
            buff	+= ICUtil.PN(vAmount+"", 12);		// 봉사료
            buff	+= ICUtil.PN(vTax+"", 12);			// 세금
            buff	+= ICUtil.PN(vTotal+"", 12);	// 거래금액

            // The original approval number, time and serial go in widths of 8, 6 and 12, at the
            // positions an approval leaves blank.
            buff	+= ICUtil.PAN(oth_appr_no, 8); 	// 원거래 승인번호
            buff	+= ICUtil.PAN(oth_date_time, 6);	// 원거래 승인시각
            buff	+= ICUtil.PAN(oth_appr_serial, 12);		// 원거래의 승인 일련번호
            buff	+= ICUtil.PN("", 10);	// BSN
            buff	+= ICUtil.PAN("", 13);		// SSN	빈자리
            buff	+= ICUtil.PAN("", 16);		// 빈자리

            String str_catID = "";
            if (domainCatId != null && domainCatId.length() > 1) {
                String domain = "DU02" +  domainCatId;
                buff += ICUtil.PEN(domain, 30);
            }
            else {
                buff += ICUtil.PAN(str_catID, 30);
            }

            buff	+= ICUtil.PAN("", 20);   // 빈자리
            buff	+= ICUtil.PAN(HW_MODEL, 16);		// 하드웨어 모델
            buff	+= ICUtil.PAN(SW_MODEL, 16);		// 소프트웨어 모델

            buff	+= ICUtil.PAN(fallback, 2);	//Fallback 사유
            buff	+= ICUtil.PAN("", 50);	// 빈자리

            buff	+= ICUtil.PAN("N", 1);

            if( msg_type.equals("I")) {
                buff	+= ICUtil.PAN(ICUtil.PN("" + tIC.length(), 4) +tIC, 4 + tIC.length() );
            }
            // The length prefix is computed as in makeApproval and includes its own four bytes.
            String packet = ICUtil.PN((buff.getBytes().length + 4)+"", 4)+buff;

            return packet.getBytes();

        } catch( Exception e ) {
            e.printStackTrace();
            CustomLog.e(e.getMessage());
            return null;
        }
    }



    /*
     * IC 키다운로드 전문 생성
     */
    public static byte[] makeDownload( ICZepeReader reader, boolean useSMK, String tid)
    {

        try {
            // Key-download request: it uses the same header as an approval, followed by a short
            // body of device id, key indexes and random data from the reader.
            String buff = "";

            // TCP 전문작성 시작
            buff += "";
            buff += "HPS";    // Head Text
            buff += ICUtil.PAN(tid, 10); // 터미널 시리얼
            buff += ICUtil.PAN(ICUtil.getSerial()+"", 10); // 트랜잭션 시리얼

            buff += "0200"; // 메세지 타입

            // KX requests an SMK update and KW an IMK update; parseKeyDownload accepts only these
            // two codes in a reply.
            if(useSMK) {
                buff += "KX";   //SMK 업데이트
            }
            else {
                buff += "KW";   //IMK 업데이트
            }

            buff += "H1";

            // Unlike the approval and cancel builders, this passes a single space rather than an
            // empty string for the device-number field.
            buff += ICUtil.PAN(" ", 10);   // 장치번호
            buff	+= ICUtil.PAN(tid, 10);  // CAT ID
            buff += ICUtil.PAN(reader.getDeviceID(), 10); // 디바이스 ID

            // For SMK the DIK index field is sent as a space and the old PMK index fills the next
            // 6 positions; for IMK the DIK index is sent and those 6 positions are spaces.
            buff	+= ICUtil.PAN( (useSMK) ? " ":reader.getDIKIndex(), 16); 	// DIKN SPACE 16
            buff	+= ICUtil.PAN( (useSMK) ? reader.getOldPMKIndex() : "      ", 6); 	// SPACE 6 or PMKN

            buff	+= ICUtil.PAN( reader.getKeyRandom(), 32); 	// RANDOM SPACE 32

            // The length prefix includes itself, as in the other builders.
            String packet = ICUtil.PN((buff.getBytes().length + 4)+"", 4)+buff;
            return packet.getBytes();

        } catch( Exception e ) {
            e.printStackTrace();
            CustomLog.e(e.getMessage());
            return null;
        }
    }



    /*
     * TCP 전문을 Server에 전송
     */
    public static byte[] sendToNiceVan(byte[] data)
    {
        // Fixed endpoint; the connect wait is 3 seconds and each read waits up to 60 seconds.
        String server_ip = "203.0.113.10";
        int serv_port = 28900;
        byte[] buff = new byte[8192];

        Socket sock = null;
        DataOutputStream out	= null;
        DataInputStream in  	= null;

        int n = 0;
        // This one-byte default is what a failed exchange returns, and the parse methods reject it
        // as shorter than 4 bytes.
        byte[] result = new byte[1];
        try {
            sock = new Socket();
            sock.connect(new InetSocketAddress(server_ip, serv_port), 3000);
            sock.setSoTimeout(60000);

            out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
            in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            CustomLog.d("SERVER", "SOCKET CONNECTED");

            // 전문전송
            out.write(data);
            // The output stream is buffered, so flush is what actually sends the request before
            // the blocking read.
            out.flush();

            // 수신: the 4-digit total length first, then the rest of the reply
            in.readFully(buff, 0, 4);
            // The reply's first 4 bytes are its total length including themselves, so n - 4 more
            // bytes complete it; a reply of "0479" leads to reading 475 more.
            n = Integer.parseInt(new String(buff, 0, 4));
            in.readFully(buff, 4, n - 4);
            if( n > 0 ) {
                // The returned array keeps the length prefix, because parseICTransaction and
                // parseKeyDownload read it at offset 0.
                result = new byte[n];
                System.arraycopy(buff, 0, result, 0, n);
            }

            sock.close();
            out.close(); out = null;
            in.close(); in = null;

            CustomLog.d("IC", "SOCKET CLOSED");
            CustomLog.d("IC", "RECEIVED LENGTH : " + n);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Close failures are ignored here, since the streams and socket may already be closed
            // above.
            try { out.close(); } catch (Exception e) {  }
            try { in.close();  } catch (Exception e) { }
            try { sock.close(); } catch (Exception e) { }
        }

        return result;
    }



    /*
     * IC 승인 응답전문: 전문 결과를 파싱하여 Hashtable 생성하여 반환
     */
    public static Map<String, Object> parseICTransaction(byte[] data)
    {
        // Decodes an approval or cancel reply: a 59-byte header, then, when the length field shows
        // a body, a fixed 420-byte body.
        Hashtable<String, Object> tr_map = new Hashtable<String, Object>();

        if( data == null || data.length < 4 ) return null;

        int total_len = 0;

        try {
            total_len =  Integer.parseInt(new String(data, 0, 4));
        } catch (NumberFormatException e) {
            CustomLog.e("ERROR : "+e.getMessage());
            return null;
        }
        // 59 is the header size, 4 + 3 + 20 + 4 + 2 + 2 + 10 + 10 + 4. A shorter reply is returned
        // as a map with only ERROR, which holds the raw text.
        if( total_len < 59 ) {
            CustomLog.e("[IC-TR] ABNORMAL LENGTH ERROR : " + total_len + " / " + data.length);

            tr_map.put("ERROR", new String(data));
            return tr_map;
        }
        try
        {
            int i = 4; //Total Length
            tr_map.put("H_TEXT"  , new String(data,    i, 3) );	// Head Text
            i += 3;
            tr_map.put("H_SERIAL" , new String(data, i, 20) ); // 터미널 시리얼 + 트랜잭션 시리얼

            i += 20;
            tr_map.put("H_TYPE" , new String(data, i, 4)); // 메세지 타입
            i += 4;
            tr_map.put("H_TR_TYPE" , new String(data, i, 2) ); // 거래구분
            i += 2;
            tr_map.put("H_AD_TYPE" , new String(data, i, 2) );

            i += 2;
            tr_map.put("H_DEVICE" , new String(data, i, 10) ); // 장치번호
            i += 10;
            tr_map.put("H_CATID" , new String(data, i, 10) );	// CAT ID
            i += 10;
            tr_map.put("H_CODE" , new String(data, i, 4) ); // 응답코드

            i += 4;

            // 거래구분 확인
            String trType = ((String)tr_map.get("H_TR_TYPE") );
            // Only transaction kinds 10 and 30, as written by makeApproval and makeCancel, are
            // accepted; any other kind yields null rather than a map.
            if(!trType.equals("10") && !trType.equals("30")) {
                CustomLog.e("[IC-TR] ABNORMAL IC TRANSACTION ERROR : " + trType);
                return null;
            }

            int VAN_LEN = 0;
            // The body length comes from the prefix value minus the 59 header bytes already read,
            // so a prefix of exactly 59 leaves only the header fields.
            VAN_LEN = total_len - i;

            // 본문 길이
            CustomLog.d("[IC-TR] BODY LENGTH : " + VAN_LEN);
            if( VAN_LEN > 0) {
                // The body fields sum to 420 bytes, so data must hold at least 479 bytes;
                // otherwise a read throws and the catch below returns null.
                tr_map.put("B_WCC" , new String(data, i, 1) );   //방식구분
                i += 1;
                tr_map.put("B_TRACK2" , new String(data, i, 39) );
                i += 39;
                tr_map.put("B_INSTALLMENT" , new String(data, i, 2) );  // 할부
                i += 2;
                tr_map.put("B_FEE" , new String(data, i, 12) );  // 봉사료
                i += 12;
                tr_map.put("B_TAX" , new String(data, i, 12) ); // 세금
                i += 12;
                tr_map.put("B_TAMOUNT" , new String(data, i, 12) ); // 거래금액
                i += 12;
                tr_map.put("B_BSN" , new String(data, i, 10) ); // 사업자번호
                i += 10;
                tr_map.put("B_SSN" , new String(data, i, 13) );
                i += 13;
                tr_map.put("B_PIN" , new String(data, i, 16) );
                i += 16;
                tr_map.put("B_CARDCODE1" , new String(data, i, 2) );   //카드사코드
                i += 2;
                // Card names and response messages are decoded as EUC-KR, and the other fields
                // with the default charset.
                tr_map.put("B_CARDNAME1" , new String(data, i, 20, "euc-kr") );   //카드사명
                i += 20;
                tr_map.put("B_CARDCODE2" , new String(data, i, 2) );   //카드사코드
                i += 2;
                tr_map.put("B_CARDNAME2" , new String(data, i, 20, "euc-kr") );   //카드사명
                i += 20;

                tr_map.put("B_AGENT_NO", 	new String(data, i, 15)	);	//대리점번호
                i += 15;
                tr_map.put("B_APPROVAL_TIME" , new String(data, i, 12) );    // 문자열 : 승인시각
                i += 12;

                tr_map.put("B_APPROVAL_NO" , new String(data, i, 12) );    // 문자열 : 승인번호
                i += 12;

                tr_map.put("B_APPROVAL_SERIAL" , new String(data, i, 12) );//승인일련번호
                i += 12;

                tr_map.put("B_DDC" , new String(data, i, 1) );
                i += 1;


                tr_map.put("B_MESSAGE1" , new String(data, i, 40, "euc-kr") );    // 문자열 : 응답메세지
                i += 40;
                tr_map.put("B_MESSAGE2" , new String(data, i, 24, "euc-kr") );
                i += 24;
                tr_map.put("B_MESSAGE3" , new String(data, i, 24, "euc-kr") );
                i += 24;
                tr_map.put("B_MESSAGE4" , new String(data, i, 24, "euc-kr") );
                i += 24;

                tr_map.put("B_POINT_DISCOUNT" 	, new String(data, i, 9))	;	// 할인
                i += 9;
                tr_map.put("B_POINT_AVAIL" 		, new String(data, i, 9))	;	// 가용
                i += 9;
                tr_map.put("B_POINT_TOTAL" 		, new String(data, i, 9))	;	// 누적
                i += 9;

                tr_map.put("B_CASHBACK_STORE_CODE" , new String(data, i, 15) );// 가맹점번호
                i += 15;

                tr_map.put("B_CASHBACK_APPROVAL_NO" , new String(data, i, 12) );// 승인번호
                i += 12;
                tr_map.put("B_REAL_APPROVAL_TAMOUNT", 	new String(data, i, 21))	;	// 카드금액
                i += 21;

                tr_map.put("B_SEQ", 	new String(data, i, 20))	;	// 일련번호
                i += 20;

                // 승인 및 취소 모두
                if( ((String)tr_map.get("H_CODE")).equals("0000")){

                    String StrTrackLen = new String(data, i, 4);
                    try {
                        Integer.parseInt(StrTrackLen);
                    } catch (NumberFormatException e) {

                    }
                }

            }
        }
        catch ( Exception e ) {
            // Unlike parseSendingTransaction, a failure here drops the partial map and returns
            // null.
            e.printStackTrace();
            CustomLog.d(e.getMessage());
            return null;
        }

        CustomLog.d("Dumping IC Van Response ======== ");
        // 덤프
        Enumeration<String> keys = tr_map.keys();
        while ( keys.hasMoreElements() ) {
            String key = keys.nextElement();
            CustomLog.d("[IC-TR] MAP ["+key+"] = "+logValue(key, tr_map.get(key)));
        }
        return tr_map;
    }

    /*
     * IC 키다운로드 전문: 전문 결과를 파싱하여 Hashtable 생성하여 반환
     */
    public static Map<String, Object> parseKeyDownload(byte[] data)
    {
        // Decodes a key-download reply using the same 59-byte header as parseICTransaction,
        // followed by a 287-byte key body.
        Hashtable<String, Object> tr_map = new Hashtable<String, Object>();

        if( data == null || data.length < 4 ) return null;

        int total_len = 0;

        try {
            total_len =  Integer.parseInt(new String(data, 0, 4));
        } catch (NumberFormatException e) {
            CustomLog.e("ERROR : "+e.getMessage());
            return null;
        }

        // The threshold is the 59-byte header, and short replies are returned as an ERROR map, as
        // in parseICTransaction.
        if( total_len < 59 ) {
            CustomLog.e("[IC-TR] ABNORMAL LENGTH ERROR : " + total_len + " / " + data.length);
            tr_map.put("ERROR", new String(data));
            return tr_map;
        }

        try {
            int i = 4; //Total Length
            tr_map.put("H_TEXT"  , new String(data,    i, 3) );	// Head Text
            i += 3;
            tr_map.put("H_SERIAL" , new String(data, i, 20) ); // 터미널 시리얼 + 트랜잭션 시리얼

            i += 20;
            tr_map.put("H_TYPE" , new String(data, i, 4)); // 메세지 타입
            i += 4;
            tr_map.put("H_TR_TYPE" , new String(data, i, 2) ); // 거래구분
            i += 2;
            tr_map.put("H_AD_TYPE" , new String(data, i, 2) );

            i += 2;
            tr_map.put("H_DEVICE" , new String(data, i, 10) ); // 장치번호
            i += 10;
            tr_map.put("H_CATID" , new String(data, i, 10) );	// CAT ID
            i += 10;
            tr_map.put("H_CODE" , new String(data, i, 4) ); // 응답코드

            i += 4;

            // 거래구분 확인
            String trType = ((String)tr_map.get("H_TR_TYPE") );
            // Only KW and KX, the codes makeDownload writes, are accepted; any other kind yields
            // null.
            if(!trType.equals("KW") && !trType.equals("KX")) {
                CustomLog.e("[IC-TR] ABNORMAL DOWNLOAD TRANSACTION ERROR : " + trType);
                return null;
            }

            int VAN_LEN = 0;
            VAN_LEN = total_len - i;

            // 본문 길이
            CustomLog.d("[IC-TR] BODY LENGTH : " + VAN_LEN);
            if( VAN_LEN > 0) {
                // The body is 16 + 6 + 256 + 6 + 3 = 287 bytes, so a full reply holds 346 bytes.
                tr_map.put("B_DIKN" , new String(data, i, 16) ); // DIK 인덱스
                i += 16;
                tr_map.put("B_PMKN" , new String(data, i, 6) ); // PMK 인덱스
                i += 6;

                tr_map.put("B_KEY" , new String(data, i, 256) ); //보안키
                i += 256;
                tr_map.put("B_PMKDATE" , new String(data, i, 6) ); //키 유효일자
                i += 6;
                tr_map.put("B_TPL", 	new String(data, i, 3)	);	// 3개의 IC-TPL application 중 어떤것을 선택할 것인지 나타냄. 3
            }
        }
        catch ( Exception e ) {
            // Here an exception is only logged, and the fields read before it are still returned.
            e.printStackTrace();
            CustomLog.d(e.getMessage());
        }

        CustomLog.d("Dumping IC Van Response ======== ");
        // 덤프
        Enumeration<String> keys = tr_map.keys();
        while ( keys.hasMoreElements() ) {
            String key = keys.nextElement();
            CustomLog.d("[IC-TR] MAP ["+key+"] = "+logValue(key, tr_map.get(key)));
        }
        return tr_map;
    }

}
