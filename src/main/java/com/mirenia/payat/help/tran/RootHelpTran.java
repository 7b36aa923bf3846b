/*
 * Shows a six-page help tutorial in a ViewPager, where each page is a HelpStartPage fragment whose
 * background drawable is looked up by name from the page index. The previous and next buttons, the
 * Back key and swipes all move the pager. A page-change listener keeps the indicator images and
 * the next button's image in step with the current page. Stepping back from the first page either
 * returns to HelpMain (button) or just closes (Back key), and stepping forward from the last page
 * closes the activity.
 */
package com.mirenia.payat.help.tran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mirenia.navibar.FragmentNaviActivity;
import com.mirenia.payat.R;
import com.mirenia.payat.help.HelpMain;
import com.mirenia.payat.help.HelpStartPage;
import com.mirenia.util.CustomLog;
import com.mirenia.util.KkokjeeUtil;
import com.mirenia.util.VaccineUtil;

public class RootHelpTran extends FragmentNaviActivity implements View.OnClickListener{


	public static ViewPager mPager;
    private int mPrevPosition = 0;//이전 페이지
	/**
	 * Page indicator images; onCreate fills slots 0 to 5 from the ids help_tran_root_1 to
	 * help_tran_root_6, one per page.
	 */
	private ImageView[] imageView = new ImageView[7];
	private Button btn_pre;
	private Button btn_next;

	public void previewPage(){
	    // From page 0 there is no earlier page, so the help main screen is brought back with
	    // CLEAR_TOP, which drops activities above it, and this one finishes.
	    int crrPostion = mPager.getCurrentItem();
	    if(crrPostion > 0){
		mPager.setCurrentItem(crrPostion-1, true);
	    }else{
		Intent i = new Intent(new Intent(this, HelpMain.class));
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	    }
	}

	public void nextPage(){
	    int crrPostion = mPager.getCurrentItem();
	    // Index 5 is the last of the six pages, so there the button ends the tutorial instead of
	    // paging: 4 moves to 5, and 5 finishes.
	    if(crrPostion < 5){
		mPager.setCurrentItem(crrPostion+1, true);
	    }else{
		finish();
	    }
	}


	/*******************************
	 * 액티비티 생명주기 함수
	 *******************************/
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not only after creation.
		VaccineUtil.rootingCheck(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_tran_root);

		int index = 0;
		for (;index<6 ; ++index) {
			// Resolves each indicator id by name at run time; for index 0 it looks up
			// help_tran_root_1.
			int id = getResources().getIdentifier(this.getPackageName() + ":id/help_tran_root_" + (index+1), null, null);
			imageView[index] = (ImageView) findViewById(id);
		}

		mPager = (ViewPager)findViewById(R.id.help_tran_page);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		mPager.setAdapter(adapter);
		//페이지 변경 리스너 등록
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			// Gets the newly selected index. The next button shows the final image only on index
			// 5. The image at the old index is switched off before the new one is switched on, and
			// mPrevPosition starts at 0 to match the initial page.
			@Override
			public void onPageSelected(int position) {
				//만약 마지막페이지가 되면 버튼명 변경
				if(position < 5){
					btn_next.setBackgroundResource(R.drawable.btn_page_next);
				}else{
					btn_next.setBackgroundResource(R.drawable.btn_help_final);
				}
				//이전에 페이지 이미지 초기화, 선택된 페이지 변경
				imageView[mPrevPosition].setBackgroundResource(R.drawable.img_paging_off);
				imageView[position].setBackgroundResource(R.drawable.img_paging_on);
				//현재포지션을 이전 포지션으로 저장
				mPrevPosition = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		btn_pre = (Button) findViewById(R.id.btn_tran_Preview);
		btn_next = (Button) findViewById(R.id.btn_tran_Next);
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				previewPage();
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextPage();
			}
		});
	}


	/**
	 * 이전 버튼 처리 이전 페이지가 없다면 종료처리.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the previous button, Back on the first page only finishes this activity and does
		// not start HelpMain.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			int crrPostion = mPager.getCurrentItem();
			if(crrPostion > 0){
				mPager.setCurrentItem(crrPostion-1, true);
			}else{
				finish();
			}
			return true;
		}
		// Only Back is consumed; other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy(){
		// mPager is static, so another instance may have replaced it; it is nulled only while it
		// still refers to this activity's pager view.
		if(mPager == findViewById(R.id.help_tran_page)){
			mPager = null;
		}
		super.onDestroy();
		KkokjeeUtil.clearApplicationCache(this, null);
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * 프레그먼트 를 만들어 주는 Adapter
	 */
	private class FragmentAdapter extends FragmentStatePagerAdapter{
		//배열 초기화
		HelpStartPage[] fragments = new HelpStartPage[6];
		/** 생성자에 FragmentManager 설정 */
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		/** 아이템을 반환하는 함수 */
		@Override
		public Fragment getItem(int position) {
			// A new HelpStartPage is built on each call and stored in fragments, replacing any
			// earlier one at that index; FragmentStatePagerAdapter calls this whenever a page has
			// to be created.
			CustomLog.d("pos", position+"");
			//1~6 번 페이지 작업
			if(position <= 5 ){
				//인스턴스 등록
				fragments[position]= new HelpStartPage(); 
				
				// The drawable name is composed from the index, so index 0 uses img_view_cancel01
				// and index 5 uses img_view_cancel06; getIdentifier returns 0 if no such drawable
				// exists.
				int imgId = RootHelpTran.this.getApplication().getResources().getIdentifier("img_view_cancel0" + (position+1) , "drawable" ,  RootHelpTran.this.getApplication().getPackageName()); 
				//이미지 세팅
				fragments[position].setbackgrount(imgId);
				
			}else{
				//인스턴스 등록
				fragments[position] = new HelpStartPage();
				
				int imgId = RootHelpTran.this.getApplication().getResources().getIdentifier("img_tradelist0" + (position+1) , "drawable" ,  RootHelpTran.this.getApplication().getPackageName()); 
				
				fragments[position].setbackgrount(imgId);
				
			}
			fragments[position].setTitle("조회/취소");
			
			
			return fragments[position];
		}
		/** 보여지는 페이지의 개수를 설정 */
		@Override
		public int getCount(){
			// Fixes the page count at six, matching the last index 5 used in nextPage and
			// onPageSelected.
			return 6;
		}
	}

}
