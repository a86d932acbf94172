/*
 * Shows the content and creation time of one group notice, requested with the member id and the
 * "gid" and "nid" extras of the launching intent. onCreate binds both text views before loading,
 * because the success callback writes into them. It skips the request with a toast when the
 * network is unavailable.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeDetailsActivity extends BaseActivity implements IActivity {
	private Context context = this;
	TextView tvNoticeContent, tvTime;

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
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_details);
		initTitleBar("公告栏", -1);
		initView();
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		Intent intent =getIntent();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid",intent.getStringExtra("gid"));
		paramsUtil.put("nid", intent.getStringExtra("nid"));

		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.groupservice.example/group/noticeinfo", params,
				new AjaxCallBack<String>(GroupNoticeDetailsActivity.this.context) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println(t);
						try {
							final JSONObject jo = new JSONObject(t);
							// The server's msg is toasted for every parsable response, before the
							// result is checked, so it appears on success and failure alike; a
							// missing msg throws and skips everything after it.
							String msg=jo.getString("msg");
							Toast.makeText(context,msg,Toast.LENGTH_LONG).show();

							int result = jo.getInt("result");
							// Only result 1 fills the views; if data lacks created, getString
							// throws after the content has been set, leaving the time empty.
							if (1 == result) {
								JSONObject joData = jo.getJSONObject("data");
								System.out.println("joData==="+joData);
									String content=joData.getString("content");
									tvNoticeContent.setText(content);
									String created=joData.getString("created");
									tvTime.setText(created);
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

						@Override
						public void onFailure( Throwable t, int errorNo, String strMsg) {
							// Network failures go only to the base callback, so both text views
							// stay empty.
							super.onFailure(t, errorNo, strMsg);

						}

					});

	}

	@Override
	public void initView() {
		tvNoticeContent= (TextView)findViewById(R.id.tvNoticeContent);
		tvTime = (TextView)findViewById(R.id.tvTime);

	}
	@Override
	public void setLisener() {

	}
}
