/*
 * Shows one activity's details with a details tab and a comments tab, each a fragment in
 * flContent. The static Contacts.SAVEFRAFMENT_INFO holds the fragment now visible. setCurFragment
 * installs and records the details fragment, and switchFragment hides that one and shows or adds
 * the next, so setCurFragment must run first. A receiver registered in onCreate closes the screen
 * on a "finishActivity" broadcast and is unregistered in onDestroy, which also deletes the saved
 * comment preferences file.
 */
package com.cydanex.circle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.entity.Contacts;
import com.cydanex.fragment.CommentFragment;
import com.cydanex.fragment.DetailsFragment;
import com.cydanex.fragment.comment.MainActivity;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

public class ExerciseDetailsActivity extends BaseActivity implements IActivity,View.OnClickListener{

    // 广播接收者
  	private ReceiveFinishActivityBroadCast receiveFinishActivityBroadCast;
  	private String flag = "finishActivity";
  	
	private LinearLayout llDetails;
	private LinearLayout llcomment;
	private DetailsFragment detailsFragment;
	
	private TextView tvDetails;
	private TextView tvComment;
	private CommentFragment commentFragment = new CommentFragment();
	private Fragment curFragment = null;
	private Intent intent;
	/**
	 * Static, so it keeps the last opened screen's value: true only when "flag" was "myRelease".
	 */
	public static boolean isHuiYuan ;
	// 自己发布的活动的"编辑", 回到详情时再加上
	private TitleBar.TextAction editAction;
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// 碎片每次都按 intent 新建，不恢复系统保存的旧碎片
		setContentView(R.layout.activity_exercise_details);
		initTitleBar("活动详情", -1);
		intent = this.getIntent();//获取到能得到上一个界面传送过来的值
		Log.i("liu", intent.getIntExtra("position",-1)+"activity的position");
		// A missing "position" extra reaches DetailsFragment as -1.
		detailsFragment = new DetailsFragment(intent.getIntExtra("position",-1),getIntent().getStringExtra("flag"));
		// The caller must send a "flag" extra; only "myRelease" adds the edit action, which is
		// kept in editAction so onClick can restore it.
		if(getIntent().getStringExtra("flag").equals("myRelease")){
			isHuiYuan=true;
			titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
			titleBar.addAction(editAction = new TitleBar.TextAction("编辑") {

				@Override
				public void performAction(View view) {
					Intent intent = new Intent(context, ReleaseExerciseActivity.class);
					intent.putExtra("flag","setActivity");
					startActivity(intent);
					
				}
			});
		}else{
			
		 isHuiYuan= false;	
		}
		initView();
		setLisener();

		curFragment = detailsFragment;
		// Uses replace so the first fragment is installed directly; commitAllowingStateLoss lets
		// the commit go through even if state was already saved.
		setCurFragment();
		// Stores the aid extra under key "aid" in the "circle_aid" preferences.
		PreferencesUtil.putString(context, "aid", getIntent().getStringExtra("aid"), "circle_aid");
		receiveFinishActivityBroadCast = new ReceiveFinishActivityBroadCast();
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(flag);
		registerReceiver(receiveFinishActivityBroadCast, mfilter);
	}
	
	private void setCurFragment(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.flContent,curFragment);
        ft.commitAllowingStateLoss();
        Contacts.SAVEFRAFMENT_INFO = curFragment;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void setLisener() {
		llDetails.setOnClickListener(this);
		llcomment.setOnClickListener(this);
		
	}

	@Override
	public void initView() {
		llDetails = (LinearLayout)findViewById(R.id.llDetails);
		llcomment = (LinearLayout)findViewById(R.id.llcomment);
		tvDetails = (TextView) findViewById(R.id.tvDetails);
		tvComment = (TextView) findViewById(R.id.tvComment);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.llDetails:
			tvComment.setTextColor(getResources().getColor(R.color.text_edittext));
			tvDetails.setTextColor(getResources().getColor(R.color.activity_purple));
			// Actions are cleared so the title bar shows only the current tab's action: the edit
			// action on details for own activities, the add button on comments.
			titleBar.removeAllActions();
			if (editAction != null) {
				titleBar.addAction(editAction);
			}
			switchFragment(detailsFragment);
			break;
			
		case R.id.llcomment:
			tvComment.setTextColor(getResources().getColor(R.color.activity_purple));
			tvDetails.setTextColor(getResources().getColor(R.color.text_edittext));
			titleBar.removeAllActions();
			titleBar.addAction(new TitleBar.ImageAction(R.drawable.add_friends_selector) {
	            @Override
	            public void performAction(View view) {
	            	Intent intent = new Intent(context, MainActivity.class);
    		    	startActivity(intent);
	            }
	        });
			switchFragment(commentFragment);
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		/** 处理返回键 */
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	private void switchFragment(Fragment frg) {
		// Selecting the tab already shown does nothing. The comments fragment is added on its
		// first selection and afterwards only shown and hidden, so both fragments keep their views
		// and state.
		if (frg != Contacts.SAVEFRAFMENT_INFO) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (!frg.isAdded()) {
				ft.hide(Contacts.SAVEFRAFMENT_INFO).add(R.id.flContent, frg);
			} else {
				ft.hide(Contacts.SAVEFRAFMENT_INFO).show(frg);
			}
			ft.addToBackStack(null);
			ft.commit();
			Contacts.SAVEFRAFMENT_INFO = frg;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空保存评论的文档
		FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/CidComment.xml");
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiveFinishActivityBroadCast);
	}
	/** 广播接收者 */
	public class ReceiveFinishActivityBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Besides the action, the broadcast must carry a "data" extra equal to
			// "finishActivity"; without it getStringExtra returns null and equals would throw.
			if (intent.getStringExtra("data").equals("finishActivity")) {
				finish();	
			}
		}
	}
}
