/*
 * Shows one notice in a WebView and lets the user step to the previous or next notice or close the
 * screen. The notice index and the count come from the launching intent. The subject, contents and
 * date come from three parallel lists held by PayAtSingleton. Each step in onClick changes
 * position and calls setWebView, which builds a page with htmlWebView and loads it.
 */
package com.mirenia.payat.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.util.PayAtSingleton;

import java.util.ArrayList;

public class NoticeDetail extends FragmentNaviActivity implements
		View.OnClickListener {
	
	private WebView noticeWebView;
	private Button btn_notice_detail_up; // 게시글 위로
	private Button btn_notice_detail_down; // 게시글 아래로
	private Button btn_notice_detail_list; // 목록으로
	
	/**
	 * Index of the notice on screen in all three lists; onClick keeps it between 0 and size - 1.
	 */
	private int position;
	/**
	 * Notice count taken from the intent; it must not exceed the lists' length, since position is
	 * used directly as an index.
	 */
	private int size;
	
	private ArrayList<String> accountContents;
	private ArrayList<String> accountSubject;
	private ArrayList<String> accountDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);

		init();

		Intent intent = getIntent();
		position = intent.getExtras().getInt("position");
		size = intent.getExtras().getInt("size");
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth(); 
		int height = display.getHeight();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
        // Wide viewport with overview mode, together with the device-width viewport tag built in
        // htmlWebView, fits the page to the screen width.
        noticeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		noticeWebView.getSettings().setLoadWithOverviewMode(true);
        noticeWebView.getSettings().setUseWideViewPort(true);
		
		setWebView(position);
	}
	
	public void setWebView(int position)
	{
		// Throws IndexOutOfBoundsException if position is outside any of the three lists.
		String html = htmlWebView(accountSubject.get(position), accountContents.get(position), accountDate.get(position));
		noticeWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null) ;
		noticeWebView.setHorizontalScrollBarEnabled(false);
		noticeWebView.setVerticalScrollBarEnabled(false);
	}

	private void init() {
		btn_notice_detail_up = (Button) findViewById(R.id.btn_notice_detail_up);
		btn_notice_detail_list = (Button) findViewById(R.id.btn_notice_detail_list);
		btn_notice_detail_down = (Button) findViewById(R.id.btn_notice_detail_down);
		noticeWebView = (WebView) findViewById(R.id.notice_webview);

		btn_notice_detail_up.setOnClickListener(this);
		btn_notice_detail_list.setOnClickListener(this);
		btn_notice_detail_down.setOnClickListener(this);
		
		accountContents = new ArrayList<String>();
		accountSubject = new ArrayList<String>();
		accountDate = new ArrayList<String>();
		
		// The list screen stores these lists before it opens this activity, and index i in each
		// list describes the same notice.
		PayAtSingleton payAt = PayAtSingleton.getInstance();
		accountContents = payAt.getContents();
		accountSubject = payAt.getSubject();
		accountDate = payAt.getDate();
		
	}

	@Override
	public void onClick(View view) {
		if (btn_notice_detail_up == view) {	
			// At the first notice the press has no visible effect: position stays 0 and the page
			// is not reloaded.
			if(position > 0) {
				position = position - 1;
				setWebView(position);
			} else {
				position = 0;
			}
			
		} else if (btn_notice_detail_down == view) {
			// With size 10 and position 9 the press leaves position at 9; only indexes below size
			// - 1 advance.
			if(position < size - 1) {
				position = position + 1;
				setWebView(position);
				
			} else {
				position = size - 1;
			}

		} else if (btn_notice_detail_list == view) {
			finish();
		}
	}

	public String htmlWebView(String subject, String context, String date) {
		String header = "<html><meta name='viewport' content='width=device-width," +
						"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0'>" +
						"<body leftmargin=0 topmargin=0>";
		String head = "<div style=\"margin:0px;overflow-x:hidden;word-wrap:break-word;word-break: break-all;\">" +
						  "<div style=\"padding:15px;background:#e5e5e5;" +
						  		"\">" +
						  	"<div style=\"font-family:monospace;color:#333;line-height:30px;" +
						  			"font-size:18px;font-weight:bold;" +
						  			"\">%s</div>" +
						  	"<div style=\"font-family:monospace;color:#848587;margin:5px;" +
						  			"font-size:12px;font-weight:bold;" +
						  			"\">%s</div>" +
						  "</div>" +
						  "</div>";
		
		String body = "<div style=\"font-family:monospace;overflow-x:hidden;" +
						   "margin:15px;word-wrap:break-word;word-break: break-all;" +
						   "font-size:18px;" +
						   "\">%s</div>";
		
		String footer = "</body></html>";
		
		// Subject and date fill the two %s slots of head in that order, and contents fills body.
		// The values are inserted as they are, so any markup in them is rendered by the WebView,
		// and a '%' inside a value is not reinterpreted.
		String webPage = header + String.format(head, subject, date) + String.format(body, context) + footer;
		
		return webPage;

	}

}
