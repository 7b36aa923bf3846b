/*
 * Hosts the notice list and opens notice details. onCreate builds a white RelativeLayout with id
 * 10101010 and places a new NoticeList in it through DeteailFragment with NOMAL. NoticeList later
 * calls DeteailFragment with NEXT to start NoticeDetail with the row position and list size. The
 * back key is routed to onBackPressed, onResume calls VaccineUtil.rootingCheck, and onDestroy
 * calls KkokjeeUtil.clearApplicationCache.
 */
package com.mirenia.payat.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.VaccineUtil;

public class RootNotice extends FragmentNaviActivity {
	NoticeList noticeList; 
	
	public static final int NOMAL = 0;
	public static final int NEXT = 1;
	
	private FragmentTransaction ft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout rl = new RelativeLayout(this);
		// Must match the container id used by ft.replace below.
		rl.setId(10101010);
		rl.setBackgroundResource(android.R.color.white);
		
		// Runs before setContentView; commit only schedules the transaction, so the container
		// exists when the fragment is attached.
		DeteailFragment(NOMAL, 0, NOMAL);
		
		setContentView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		init();
	}

	private void init() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		VaccineUtil.rootingCheck(this);
	}

	/** 목록 프래그먼트를 교체하거나 상세 화면을 호출 */
	public void DeteailFragment(int selectedListPosition, int size, int kind) {
		ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		
		try {
			if(kind == NOMAL){
				noticeList = new NoticeList();
				ft.replace(10101010, noticeList);
			}else if(kind == NEXT){
				Intent intent = new Intent(this, NoticeDetail.class);
				// If NoticeDetail is already on top, SINGLE_TOP reuses it instead of creating
				// another instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				intent.putExtra("position", selectedListPosition);
				intent.putExtra("size", size);
				
				CustomLog.x("NOTICE : " + selectedListPosition + "/" + size);
				startActivity(intent);
			}
			
			// For NEXT the transaction is empty but is still committed.
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBackCall() {
		onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here; other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.onBackCall();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KkokjeeUtil.clearApplicationCache(this, null);
	}
}
