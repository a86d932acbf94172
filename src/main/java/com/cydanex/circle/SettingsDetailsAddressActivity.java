/*
 * Provides a single text field for entering a detailed address and returns it to the launching
 * screen under result code 6 with extra "details". onCreate first registers a result with an empty
 * "details", so leaving by back still reports code 6 with "". Pressing "完成" with non-empty text
 * overwrites that result with the typed address and finishes. Empty text only shows a toast and
 * keeps the screen open.
 */
package com.cydanex.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.inter.IActivity;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.x;

/***
 * 详细地址
 * 
 * @encoding UTF-8
 */
public class SettingsDetailsAddressActivity extends BaseActivity implements
		IActivity {
	private Context context = this;
	// 编辑框
	private EditText etName;
	// 返回结果码
	private static final int DETAILS_ADDRESS = 6;
	// 声明DbManager
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	/*
	 * (非 Javadoc) 方法介绍:onCreate 参数: @param savedInstanceState 参数: @see
	 * com.cydanex.BaseActivity#onCreate(android.os.Bundle) 返回类型: void
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_settings);
		initTitleBar("详细地址", -1);
		// Has to precede setHint, because etName is only assigned in initView.
		initView();
		etName.setHint("请输入详细地址");
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("完成") {
			@Override
			public void performAction(View view) {
					if(!etName.getText().toString().equals("")&&etName.getText().toString()!=null){
						// The result reuses the launching intent with "details" added, replacing
						// the empty default set at the end of onCreate.
						setResult(DETAILS_ADDRESS, getIntent().putExtra(
								"details",etName.getText().toString()));
						finish();		
					}else{
						Toast.makeText(SettingsDetailsAddressActivity.this,"详细地址不能为空", Toast.LENGTH_SHORT).show();
					}

			}
		});
		setLisener();
		// Registers the fallback result after the action is attached; a later press of "完成"
		// replaces it because the last setResult before finish wins.
		setResult(DETAILS_ADDRESS, new Intent().putExtra("details", ""));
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

	/*
	 * (非 Javadoc) 方法介绍:初始化控件 返回类型: void
	 */

	@Override
	public void initView() {
		etName = (EditText) findViewById(R.id.etName);
	}

	/*
	 * (非 Javadoc) 方法介绍:设置点击侦听器 返回类型: void
	 */
	@Override
	public void setLisener() {

	}
}
