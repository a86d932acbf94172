/*
 * Edits a group name and hands it back to the calling screen. The name arrives in the groupname
 * extra and is shown in etName. The title bar's 完成 action returns the edited text as groupname
 * with result code 4 and finishes the screen.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildGroupNameSettingsActivity extends BaseActivity implements
		IActivity {

	private EditText etName;
	private Context context = this;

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
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_settings);
		initTitleBar("资料设置", -1);

		initView();

		Intent intent = getIntent();
		// A missing extra gives null, which an EditText shows as empty text.
		etName.setText(intent.getStringExtra("groupname"));
		titleBar.setActionTextColor(getResources().getColor(
				R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("完成") {
			@Override
			public void performAction(View view) {
				// 做完成的操作
				if (etName.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "什么都没填", 1).show();
				} else {
					setResult(4, new Intent().putExtra("groupname",
							etName.getText().toString()));
					finish();
				}
			}
		});
		setLisener();
		// The result is set up front with the initial name, so leaving by the back key still
		// returns code 4 with the unchanged name. The 完成 action overwrites it with the edited
		// text.
		setResult(4, new Intent().putExtra("groupname", etName
				.getText().toString()));
	}

	private void settingGroupName() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", PreferencesUtil.getString(context,"group_mid", "group_mid"));
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("groupname", etName.getText().toString());
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.service.example/group/setgroupname", params,
				new AjaxCallBack<String>(context) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println("群详情=============>" + t);
						// 根据返回状态码做相应操作（1：数据返回成功 其他：出错返回错误信息）
						try {
							JSONObject jo = new JSONObject(t);
							if (1 == jo.getInt("result")) {
								Toast.makeText(context, jo.getString("msg"), 1)
										.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	@Override
	public void initView() {
		etName = (EditText) findViewById(R.id.etName);
	}

	@Override
	public void setLisener() {
	}
}
