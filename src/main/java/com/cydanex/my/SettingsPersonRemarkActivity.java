/*
 * Edits the remark for one friend, who is identified by the "fmid" intent extra, with the edit box
 * prefilled from the "groupname" extra. A "完成" action added to the title bar rejects empty input.
 * Otherwise it writes the remark to the local FriendsContacts rows whose fmid matches, then posts
 * it to the server if a network is available. The screen closes only when the server answers with
 * result "1".
 */
package com.cydanex.my;

import com.cydanex.utils.DbUtil;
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
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 设置人物备注
 */
public class SettingsPersonRemarkActivity extends BaseActivity implements
		IActivity {

	private Context context = this;
	private EditText etName;
	/**
	 * Initialised at construction, before onCreate, so the title-bar action can use it.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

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
		setContentView(R.layout.activity_data_settings);
		/**
		 * 在标题上面的完成按钮按下时，通过httpPost方法将数据更新到服务器上
		 */
		initTitleBar("资料设置", -1);
		initView();
		// The "groupname" extra only prefills the box; the "fmid" extra, read again later, selects
		// which friend is updated.
		Intent intent = getIntent();

		etName.setText(intent.getStringExtra("groupname"));
		titleBar.setActionTextColor(getResources().getColor(
				R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("完成") {
			@Override
			public void performAction(View view) {
				// Only an exactly empty string is rejected, so whitespace-only input passes. The
				// duration 1 equals Toast.LENGTH_LONG.
				if (etName.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "什么都没填", 1).show();
				} else {
					FriendsContacts friendcontacts = new FriendsContacts();
					friendcontacts.setRmark(etName.getText().toString());
					try {
						// The local update runs before the network check. When offline, the remark
						// is still saved locally, but the screen stays open after the toast.
						DbUtil.update(db, friendcontacts,
								WhereBuilder.b("fmid", "=", getIntent().getStringExtra("fmid")),
								"remark");
					} catch (DbException e) {
						e.printStackTrace();
					}
					if (Utils.isNetworkAvailable(context)) {
						loadData();
					} else {
						ToastUtil.showToastbyString(context, "请检查网络");
					}
				}
			}

			// Sends member id, the friend's fmid and the edit-box text as JSON param "p", plus
			// session id "s". The first print shows the parameters before "p" is added.
			private void loadData() {
				FinalHttp finalHttp = AppManager.getFianlHttp();
				AjaxParams params = AppManager.getAjaxParams();
				HttpParamsUtil paramsUtil = new HttpParamsUtil();

				System.out.println("params==========>" + params);
				paramsUtil.put("mid", Contacts.mid);
				paramsUtil.put("fmid", getIntent().getStringExtra("fmid"));
				paramsUtil.put("rmark", etName.getText().toString());
				params.put("p", paramsUtil.getJsonStr());
				System.out.println("params==========>" + params);
				params.put("s", Contacts.session_id);

				finalHttp
						.post("https://online.interface.app.example/account/Friends/updateRmark",
								params, new AjaxCallBack<String>(context) {

									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										System.out.println(t);

										JSONObject jo;
										try {
											jo = new JSONObject(t);
											// Only result "1" shows the server's message and
											// closes the screen. Any other result is silent and
											// leaves the screen open for another try.
											if (jo.getString("result").equals(
													"1")) {
												Toast.makeText(context,
														jo.getString("msg"), 1)
														.show();
												finish();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
									}
								});
			}
		});
		// setLisener is empty here; all input handling lives in the title-bar action added above.
		setLisener();
	}

	@Override
	public void initView() {
		etName = (EditText) findViewById(R.id.etName);
	}

	@Override
	public void setLisener() {

	}
}
