/*
 * Lets the user write a group notice title and content, checks them when the release button is
 * tapped, and posts them to the server's add-notice endpoint. onCreate wires the button to
 * onClick, which trims both fields and shows a toast for an empty field or no network, otherwise
 * calling addNotice. addNotice packs the member id, the "gid" extra, title and content into one
 * JSON string sent as "p", with the session id as "s". A result of 1 closes the screen; any other
 * result shows the server's "msg" text.
 */
package com.cydanex.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.api.AppConfig;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布群公告，extra "gid"；公告栏在 onResume 时重新加载列表
 */
public class InputNoticeActivity extends BaseActivity implements View.OnClickListener {
	private EditText etNoticeTitle;
	private EditText etNoticeContent;
	private Button btnRelease;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_notice);
		initTitleBar("发布公告", -1);
		etNoticeTitle = (EditText) findViewById(R.id.etNoticeTitle);
		etNoticeContent = (EditText) findViewById(R.id.etNoticeContent);
		btnRelease = (Button) findViewById(R.id.btnRelease);
		btnRelease.setOnClickListener(this);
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
	public void onClick(View v) {
		// Trimmed, so a field holding only spaces counts as empty and is rejected below.
		String title = etNoticeTitle.getText().toString().trim();
		String content = etNoticeContent.getText().toString().trim();
		// The checks run in the order title, content, network, so only the first failing rule
		// shows a toast.
		if (TextUtils.isEmpty(title)) {
			ToastUtil.showToastbyString(context, "公告标题不能为空");
		} else if (TextUtils.isEmpty(content)) {
			ToastUtil.showToastbyString(context, "公告内容不能为空");
		} else if (Utils.isNetworkAvailable(context)) {
			addNotice(title, content);
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}

	private void addNotice(String title, String content) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		// The group id is read from the launching intent's "gid" extra, so callers must put it
		// there.
		paramsUtil.put("gid", getIntent().getStringExtra("gid"));
		paramsUtil.put("title", title);
		paramsUtil.put("content", content);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(AppConfig.BASE_URL + AppConfig.GROUP_ADD_NOTICE, params,
				new AjaxCallBack<String>(context) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jo = new JSONObject(t);
							// Only result 1 counts as success and finishes the activity; a reply
							// that is not JSON or lacks a key ends in the catch below with only a
							// stack trace.
							if (1 == jo.getInt("result")) {
								ToastUtil.showToastbyString(context, "发布成功");
								finish();
							} else {
								ToastUtil.showToastbyString(context, jo.getString("msg"));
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
}
