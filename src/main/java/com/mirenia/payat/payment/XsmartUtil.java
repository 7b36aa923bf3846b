/*
 * Builds the request strings for cash and card approval and cancellation, and posts multipart
 * requests whose response body comes back as text. The cancel builders return a plain
 * pipe-delimited packet with a six-digit length prefix. The approval builders first decrypt the
 * phone number or card data they are given, then encrypt the finished packet. Both steps use the
 * login time held in PayAtSingleton as the key, so that value must match the one used to encrypt
 * the inputs. The account name and preferences are captured when the object is built and reused by
 * every builder.
 */
package com.mirenia.payat.payment;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirenia.https.HttpUtills;
import com.mirenia.https.SharedCookieManager;
import com.mirenia.payat.R;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.PayAtSingleton;
import com.mirenia.util.SimpleCrypto;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class XsmartUtil {
	
	public final String mProtocol = "https://";
	
	public final String mXgateAddr = "notavailable.example";	
	public final String mPort = ":8443:9080";
	
	public final String mKkokjee = "new.example";
	public final String mPath = "/api/xecure";
	public final int mPortd = 443;
	
	PayAtSingleton kKokjeeSington = PayAtSingleton.getInstance();

	/**
	 * Read once as a field initializer, so a later change to the singleton's account name is not
	 * seen by this instance.
	 */
	final String retailer_id = kKokjeeSington.getPg_account_name();

	SharedPreferences pref;
	
	public XsmartUtil(Context context) {
		// The preference file name comes from a string resource, and the screen name for cash
		// packets is read from it.
		pref = context.getSharedPreferences(context.getResources().getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
	}
	
	public String getRetail_ID(){ return retailer_id; }
	
	/**
	 * Prefixes the packet with its length as six zero-padded digits. For example, a 16-character
	 * packet becomes "000016" followed by the packet; lengths above 999999 keep only their last
	 * six digits.
	 */
	public String cashcancelPaketRetrun(String related_payment, String type, String token, String serial){
		String packet = "0cash-cncl|" + related_payment + "|" + type + "|"+ token +"|"+ serial + "|";
		String length = "000000" + Integer.toString(packet.length());
		length = length.substring(length.length() - 6);
		length += packet;
		return length;	
	}
	/**
	 * Same framing as the cash cancel packet, but with a different leading command word.
	 */
	public String cardcancelPaketRetrun(String related_payment, String type, String token, String serial){
		String packet = "0cancel|" + related_payment + "|" + type + "|"+ token +"|"+ serial + "|";
		String length = "000000" + Integer.toString(packet.length());
		length = length.substring(length.length() - 6);
		length += packet;
		return length;	
	}
	
	/**
	 * Returns an encrypted, length-prefixed pipe packet for a cash approval. It returns null if
	 * either decryption or encryption fails.
	 */
	public String CashPaketRetrun(String related_payment, String type, String tell, String amount) {
		int i = 0;
		CustomLog.d("1", i + "");
			PayAtSingleton kKokjeeSington = PayAtSingleton.getInstance();

			CustomLog.d("리테일",retailer_id+"");
			CustomLog.d("상태",kKokjeeSington.getPg_account_status());
			String screen_name = pref.getString("key_screen_name", "");
			pref.getString("key_surtax", "true");
			CustomLog.d("부가세","0");
			String cash_gubun = "";
			// Any type other than the two handled here leaves the field empty.
			if(type.equals("personal")) {
				cash_gubun = "01";
				CustomLog.d("gubun","01");
			}
			else if(type.equals("business")) {
				cash_gubun = "02";
				CustomLog.d("gubun","02");
			}
			
			String tmpTell = null;
			try {
				CustomLog.d("TEST", tell);
				// The phone number arrives encrypted with the login time as key. If it cannot be
				// decrypted, no packet is built.
				tmpTell = SimpleCrypto.decrypt(kKokjeeSington.getLoginTime(), tell).toString();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			String[] tmp = KkokjeeUtil.getSplitTellNo(tmpTell);
			
			// When the split yields no leading part and the value is longer than 19 characters,
			// only characters 1 to 18 are kept. A 20-character value thus loses its first and last
			// characters.
			if(tmp[0].trim().equals("")){
				if(tmpTell.length() > 19){			//==== pin번호
					String pin = "";
					pin += tmpTell.subSequence(1, 19);
					tmpTell = pin;
				}
			}
			
			CustomLog.d("1", ++i + "");
			String packet = "C"+"cash-appr|1|"+retailer_id+"|"+screen_name+"|"+
					related_payment + "|"+
					"7005031001" + "|"+
					amount + "|"+
					"0"+ "|"+
					"0"+ "|"+
					cash_gubun+ "|"+
					  tmpTell + "|"+
					"" +"|";
			
			CustomLog.d("1", ++i + "");
			// The length counts the whole packet, including its leading "C".
			String length = "000000" + Integer.toString(packet.length());
			CustomLog.d("1", ++i + "");
			length = length.substring(length.length() - 6) + packet;
			System.gc();
			CustomLog.d("fulldata ", length.length() + "");
			String encrypted = null;
			try {
				// On failure, encrypted stays null and null is returned.
				encrypted = SimpleCrypto.encrypt(kKokjeeSington.getLoginTime(), length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return encrypted;	
	}
	
	/**
	 * Semicolon-separated key=value variant of the cash packet, encrypted with the login time.
	 * Unlike the other overload, a decryption failure does not stop it.
	 */
	public String CashPaketRetrun(String related_payment, String type, String serial, String testmode, String tell, String customer_email, String item_names, String item_amounts,
			String comment, String net_id, String surtax, String amount, String fee ) {
		String tmpTell = tell;
		try {
			CustomLog.d("TEST", tell);
			// If decryption throws, tmpTell keeps the still-encrypted input, and the packet is
			// built from that.
			tmpTell = SimpleCrypto.decrypt(kKokjeeSington.getLoginTime(), tell).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] tmp = KkokjeeUtil.getSplitTellNo(tmpTell);
		
		if(tmp[0].trim().equals("")){
			if(tmpTell.length() > 19){			//==== pin번호
				String pin = "";
				pin += tmpTell.subSequence(1, 19);
				tmpTell = pin;
			}
		}

		
		// Each value is appended unescaped, so a ';' or '=' inside an argument becomes part of the
		// framing.
		String packet = "";
		packet +="related_payment_no="+related_payment+";";
		packet +="type="+type+";";
		packet +="token="+serial+";";
		packet +="mode="+testmode+";";
		packet +="serial="+tmpTell+";";
		packet +="email="+customer_email+";";
		packet +="item_nos="+item_names+";";
		packet +="item_counts="+item_amounts+";";
		packet +="comment="+comment+";";
		packet +="net_id="+net_id+";";
		packet +="amount="+surtax+";";
		packet +="tax="+amount+";";
		packet +="fee="+fee+";";
		
		try {packet = SimpleCrypto.encrypt(kKokjeeSington.getLoginTime(), packet); } catch (Exception e) {e.printStackTrace(); packet = null;}
		return packet;	
	}

	/**
	 * Decrypts the card data, splits it on '=', and writes the card number and expiry plus the
	 * given fields as key=value pairs. It then encrypts the result, returning null on either
	 * crypto failure.
	 */
	public String CardPaketRetrun(String serial, String testmode, String item_names, String item_amounts,
			String installment, String comment, String net_id, String surtax, String amount, String fee ) {
		String packet = "";
		String cardData = "";
		String msg = null;
		
		try {
			cardData = SimpleCrypto.decrypt(kKokjeeSington.getLoginTime(), serial).toString();
			
			msg = cardData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Consecutive '=' characters yield no empty tokens. Decrypted text with no tokens makes
		// listA.get(0) throw, and nothing here catches it.
		StringTokenizer tokens = new StringTokenizer(msg, "=");

		int index = 0;
		
		ArrayList<String> listA = new ArrayList<String>();

		while (tokens.hasMoreElements()) {
			listA.add(tokens.nextToken());
			CustomLog.d("String Tokenizer  ", listA.get(index).length() + "");
			
			index++;
		}
		
		// Drops the first character of the first token. For example, "X1234" gives card_no=1234.
		packet +="card_no="+listA.get(0).subSequence(1, listA.get(0).length())+";";
		packet +="token="+testmode+";";
		
		CustomLog.d("packet = >"+packet.length());
		try
		{
			// Takes four characters of the second token with "20" in front, so "2512..." gives
			// 202512. A missing or short token writes 000000 instead.
			packet +="card_date=20"+listA.get(1).subSequence(0, 4)+";";
		}
		catch (Exception e)
		{
			packet +="card_date=000000;";
		}
		
		
		packet +="item_nos="+item_names+";";
		packet +="item_counts="+item_amounts+";";
		packet +="installment="+installment+";";
		packet +="comment="+comment+";";
		packet +="net_id="+net_id+";";
		packet +="amount="+surtax+";";
		packet +="tax="+amount+";";
		packet +="fee="+fee+";";
		
		
		try {packet = SimpleCrypto.encrypt(kKokjeeSington.getLoginTime(), packet); } catch (Exception e) {e.printStackTrace(); packet = null;}
		return packet;	
	}
	/**
	 * Returns the characters in reverse order, for example "123" becomes "321".
	 */
	public static String reverseStr(String str){
		String s = str;
		StringBuffer result = new StringBuffer(s);
		s = result.reverse().toString();
		return s;
	}
	/**
	 * Builds an id of the form prefix, orderId, "_", a 17-digit timestamp to the millisecond, then
	 * three random digits.
	 */
	public String MakeNetCancID(String orderId){
		String netId = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		java.util.Date currentTime = new java.util.Date();
		String dTime = formatter.format(currentTime);
		// Takes the first three digits after "0." in the random number's text, for example 0.4821
		// gives "482".
		String random = (String.valueOf(Math.random())).substring(2,5);

		netId = "AEGIS_VISA" + orderId + "_" + dTime + random;
		
		return netId;
	}
	
	/**
	 * Reverses the digits, then replaces the digit d at each position i with (d + 77*i) % 10. For
	 * example, "123" reverses to "321", which maps to 3, (2+77)%10 = 9 and (1+154)%10 = 5, giving
	 * "395".
	 */
	public String aegis_encrypt(String src){
		String result = "";
		CustomLog.d("aegis", src);
		String temp = reverseStr(src);
		for(int i=0; i<temp.length(); i++){
			CustomLog.d("aegis", temp+"");
			// Each character is parsed alone, so any character that is not a digit throws a
			// NumberFormatException.
			int number = (int)Math.ceil(Double.parseDouble(temp.substring(i,i+1)));
			CustomLog.d("aegis", number+"");
			int res =0;
			res = (number+i*77)%10;
			result += Integer.toString(res);
		}
		CustomLog.d("aegis", result);
		return result;
	}
	
	/**
	 * Posts a multipart request to addr, with optional card track data and signature photo. It
	 * returns the response body as UTF-8 text, with a newline after each line.
	 */
	public String DownloadHtml(String addr, int gubun, Context pContext, String image_path, String cardno)	throws Exception {
		String html = null;
		String result = "";

		CustomLog.d("HTML다운로드", "2");
        AbstractHttpClient httpClient = HttpUtills.getNewHttpClient();
        BasicHttpParams params = new BasicHttpParams();
        // Both connecting and waiting for data time out after 60 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        httpClient.setParams(params);
		CustomLog.d("HTML다운로드", "4");
		// Shares the app-wide cookie store, so cookies from earlier requests are sent and any new
		// ones are kept.
		httpClient.setCookieStore(SharedCookieManager.getInstance().getCookieStore());
		
		html = addr;

		CustomLog.d("HTML다운로드", html);

		HttpPost httpPost = new HttpPost(html);
		
		CustomLog.d("HTML다운로드", "3");
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		if(cardno != null){
			ContentBody card = new StringBody(cardno, Charset.forName("UTF-8"));
			multipartEntity.addPart("track2", card);
		}
		
		// The photo is attached only when the path is non-blank and the file exists. Otherwise the
		// request goes out without it.
		if(image_path != null && !image_path.equals("") && image_path.trim().length() != 0){
			File image = new File(image_path);
			if(image.exists()){
		        ContentBody fileBody = new FileBody(image);
		        multipartEntity.addPart("customer_signature_photo", fileBody);
			}
		}
		
		httpPost.setEntity(multipartEntity);

		CustomLog.d("HTML다운로드", "4");
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity responseEntity = response.getEntity();

		// The loop decodes the body as UTF-8. The extra charset conversions below affect only the
		// log output, never the result.
		BufferedReader br = new BufferedReader(new InputStreamReader(responseEntity.getContent(), "UTF-8"));
		try {
		String s = "";
		while ((s = br.readLine()) != null) {
			CustomLog.d("HTML다운로드", "UTF-8 : " + new String(s.getBytes("EUC-KR"), "UTF-8"));
			CustomLog.d("HTML다운로드", "EUC-KR : " + new String(s.getBytes("UTF-8"), "EUC-KR"));
			CustomLog.d("HTML다운로드", "EUC-KR : " + new String(s.getBytes("UTF-8"), "EUC-KR"));
			CustomLog.d("HTML다운로드", "NONE : " + s);
			CustomLog.d("HTML다운로드", "5");
			result += s + "\n";
		}
		} finally {
			// The connection manager is shut down after each call, so every call builds and
			// discards its own client.
			br.close();
			httpClient.getConnectionManager().shutdown();
		}
		CustomLog.d("HTML다운로드", "6");
		return result;
	}

}
