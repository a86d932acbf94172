/*
 * Shows an avatar full screen from the relative path in the "groupphoto" extra, loaded
 * asynchronously from PICTRUE_BASE_URL plus that path. Tapping the image closes the screen.
 */
package com.cydanex.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.api.AppConfig;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 大图显示头像（群头像或用户头像），extra "groupphoto" = 图片的相对路径
 */
public class GroupAvatarDetailsActivity extends BaseActivity {
	private ImageView ivAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_avatar_details);
		initTitleBar("头像", -1);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		String photo = getIntent().getStringExtra("groupphoto");
		// With an empty or missing extra nothing is loaded, so the view keeps its layout default.
		if (!TextUtils.isEmpty(photo)) {
			FinalBitmap.create(context).display(ivAvatar, AppConfig.PICTRUE_BASE_URL + photo);
		}
		// Tapping anywhere on the image closes the screen, which acts as a back action.
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
}
