package com.mirenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirenia.payat.R;
import com.mirenia.payat.product.Product_Popup;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's small helpers: toasts, keyboard, hashes, phone numbers, dates, cache. */
public class KkokjeeUtil {
	/** The form of a deal's regdate from the server, e.g. 2024-05-01T13:45:00+0900. */
	private static final String REGDATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZ";
	/** A phone number: area or carrier code, then 3 or 4 digits, then 4 digits. */
	private static final Pattern TELL_NO = Pattern.compile("(02|0[1-9][0-9])(\\d{3,4})(\\d{4})");
	private static final String EMAIL_PATTERN = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

	private Pattern emailPattern;

	public void EmailValidator() {
		emailPattern = Pattern.compile(EMAIL_PATTERN);
	}

	/** Whether the text is an e-mail address; EmailValidator() must have run first. */
	public boolean Emailvalidate(String email) {
		return emailPattern.matcher(email).matches();
	}

	public static void errToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void inputKeyHide(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void inputKeyShow(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Deletes what the directory holds; null means the app's cache directory. */
	public static void clearApplicationCache(Context context, File dir) {
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				clearApplicationCache(context, child);
			}
			child.delete();
		}
	}

	public static boolean networkCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Lower-case hex SHA-256 of the text's UTF-8 bytes (passwords, card numbers). */
	public static String makeSha256Key(String text) {
		return digest("SHA-256", text);
	}

	/** Lower-case hex MD5 of the text's UTF-8 bytes (the device id). */
	public static String makeMd5(String text) {
		return digest("MD5", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value rounded half up to the given number of decimals. */
	public static double decimalScale(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * A phone number (dashes and spaces allowed) in its three parts, e.g. "010-1234-5678" gives
	 * {"010", "1234", "5678"}; anything else gives three empty parts.
	 */
	public static String[] getSplitTellNo(String number) {
		Matcher m = TELL_NO.matcher(number == null ? "" : number.replaceAll("[-\\s]", ""));
		if (!m.matches()) {
			return new String[] { "", "", "" };
		}
		return new String[] { m.group(1), m.group(2), m.group(3) };
	}

	/**
	 * Whether a deal made at regdate may still be cancelled: within the store's valid cancel
	 * days (PayAtSingleton, from the log-in).
	 */
	public static boolean checkTransaction(String regdate) {
		try {
			Calendar last = Calendar.getInstance();
			last.setTime(new SimpleDateFormat(REGDATE_FORMAT, Locale.US).parse(regdate));
			last.add(Calendar.DAY_OF_MONTH, Integer.parseInt(PayAtSingleton.getInstance().getVaild_cancel_days().trim()));
			return new Date().before(last.getTime());
		} catch (Exception e) {
			CustomLog.e("checkTransaction " + regdate, e);
			return false;
		}
	}

	/** The deal time of a server regdate, or null when it is not one. */
	public static Date strToDate(String regdate) {
		try {
			return new SimpleDateFormat(REGDATE_FORMAT, Locale.US).parse(regdate);
		} catch (ParseException e) {
			CustomLog.e("strToDate " + regdate, e);
			return null;
		}
	}

	/** The day of the date as yyyy-MM-dd. */
	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** A cash receipt number for display: from 10 characters on, the last 4 are hidden. */
	public static String masking(String number) {
		if (number.length() >= 10) {
			return number.substring(0, number.length() - 4) + "****";
		}
		return number;
	}

	public static int getDpiToPixel(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Shows a product's stored image (or the blank one) in its list row; a tap opens the product
	 * in Product_Popup.
	 */
	public static void setImageView(ImageView view, final String path, final Activity activity,
			final String price, final String name, final String code) {
		if (path != null && new File(path).exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			view.setImageResource(R.drawable.img_blank);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, Product_Popup.class);
				intent.putExtra("img_path", path);
				intent.putExtra("amount", price);
				intent.putExtra("name", name);
				intent.putExtra("code", code);
				activity.startActivity(intent);
			}
		});
	}
}
