/*
 * Shows a friend's profile taken entirely from Intent extras, with the avatar loaded by
 * FinalBitmap. onCreate sets up the title bar with two image actions whose handlers do nothing,
 * then calls initView, setLisner and loadData in that order, since the latter two use the views
 * and the FinalBitmap that initView creates. The scroll view reports its callbacks to this
 * activity, whose three handlers are empty.
 */
package com.cydanex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.cydanex.view.TitleBar;
import com.cydanex.widget.CircularImage;

import net.tsz.afinal.FinalBitmap;

public class OldFriendsDetailsActivity extends BaseActivity implements
		ObservableScrollViewCallbacks {

	private FinalBitmap bitmaps;
	private ObservableScrollView mScrollView;
	private LinearLayout rlDetails;
	private TextView tvNickName;
	private TextView tvLocal;
	private TextView tvMid;
	private TextView tvRemark;
	private TextView tvGrade;
	private TextView tvSource;
	private CircularImage imgUserAvatar;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_friends_details);
		initTitleBar("详细资料", 0);
		// The action text colour is set before the two image actions are added.
		titleBar.setActionTextColor(getResources().getColor(
				R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.ImageAction(R.drawable.star_normal) {

			@Override
			public void performAction(View view) {
			}
		});

		titleBar.addAction(new TitleBar.ImageAction(R.drawable.my_collection) {

			@Override
			public void performAction(View view) {
			}
		});

		initView();
		setLisner();
		loadData();
	}

	/**
	 * Each extra is read by key; a missing one comes back as null, which setText shows as empty
	 * text.
	 */
	private void loadData() {
		Intent intent = this.getIntent();
		System.out.println("nickname======>"+intent.getStringExtra("nickname"));
		tvNickName.setText(intent.getStringExtra("nickname"));
		tvLocal.setText(intent.getStringExtra("city"));
		System.out.println("remark======>"+intent.getStringExtra("remark"));
		tvRemark.setText(intent.getStringExtra("remark"));
		tvMid.setText(intent.getStringExtra("fmid"));
		tvGrade.setText(intent.getStringExtra("grade"));
		tvSource.setText(intent.getStringExtra("source"));
		String photo = intent.getStringExtra("photo");
		// The avatar URL is the "photo" extra appended to a fixed host prefix, so photo is
		// expected to be a relative path.
		String url = "http://api.example/" + photo;
		bitmaps.display(imgUserAvatar, url);
	}

	private void setLisner() {
		mScrollView.setScrollViewCallbacks(this);
	}

	private void initView() {
		rlDetails = (LinearLayout) findViewById(R.id.rlDetails);
		// The details panel's background is set in code rather than taken from the layout.
		rlDetails.setBackgroundResource(R.drawable.signin_bg);
		mScrollView = (ObservableScrollView) findViewById(R.id.sv);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvLocal = (TextView) findViewById(R.id.tvLocal);
		tvMid = (TextView) findViewById(R.id.tvMid);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		tvSource = (TextView) findViewById(R.id.tvSource);
		imgUserAvatar = (CircularImage) findViewById(R.id.imgUserAvatar);
		// FinalBitmap is created from the application context, and loadData needs it to already
		// exist.
		bitmaps = FinalBitmap.create(getApplicationContext());
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

}
