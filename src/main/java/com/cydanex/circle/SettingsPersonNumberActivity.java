/*
 * Provides a numeric-keyboard field for the total number of participants and returns it under
 * result code 8 with extra "number". As on the sibling settings screens, onCreate pre-registers an
 * empty "number" result for when the user leaves without confirming. Pressing "完成" with non-empty
 * text returns the text, saves the same string through PreferencesUtil, and finishes. Empty text
 * only shows a toast.
 */
package com.cydanex.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.x;

/***
 * 限制人数
 * 
 * @encoding UTF-8
 */
public class SettingsPersonNumberActivity extends BaseActivity implements IActivity {
	private Context context = this;
	// 编辑框
	private EditText etName;
	// 返回结果码
	private static final int PERSON_NUMBER = 8;
	// 声明DbManager
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	/*
	 * (非 Javadoc) 方法介绍:恢复 参数: @see android.app.Activity#onResume() 返回类型: void
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/*
	 * (非 Javadoc) 方法介绍:暂停 参数: @see android.app.Activity#onPause() 返回类型: void
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/*
	 * (非 Javadoc) 方法介绍:onCreate 参数: @param savedInstanceState 参数: @see
	 * com.cydanex.BaseActivity#onCreate(android.os.Bundle) 返回类型: void
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_settings);
		initTitleBar("限制人数", -1);
		// initView must come first, since it assigns etName and sets its input type before the
		// hint is applied.
		initView();
		etName.setHint("请输入参加活动的总人数");
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("完成") {
			@Override
			public void performAction(View view) {
					// Only emptiness is checked, so any digit string is accepted, for example "0"
					// or a very long number; the value is returned as text, not parsed.
					if(!etName.getText().toString().equals("")&&etName.getText().toString()!=null){
						setResult(PERSON_NUMBER, getIntent().putExtra(
								"number",etName.getText().toString()));
						// Besides the result, the count is stored under key "number" in
						// "basicInfo", so it stays available after this screen's result has been
						// consumed.
						PreferencesUtil.putString(context, "number", etName.getText().toString(), "basicInfo");
						finish();		
					}else{
						Toast.makeText(SettingsPersonNumberActivity.this,"活动人数不能为空", Toast.LENGTH_SHORT).show();
					}

			}
		});
		setLisener();
		// Default result with an empty string, kept if the user backs out; a successful "完成"
		// overwrites it before finish.
		setResult(PERSON_NUMBER, new Intent().putExtra("number", ""));
	}

	/*
	 * (非 Javadoc) 方法介绍:初始化View 返回类型: void
	 */
	@Override
	public void initView() {
		etName = (EditText) findViewById(R.id.etName);
		// Brings up a number keyboard. It does not impose any numeric range on what is returned.
		etName.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/*
	 * (非 Javadoc) 方法介绍:设置监听器 返回类型: void
	 */
	@Override
	public void setLisener() {

	}
}
