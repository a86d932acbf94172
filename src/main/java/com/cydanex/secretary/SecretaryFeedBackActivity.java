/*
 * Collects feedback text and posts it to the feedback endpoint. onCreate finds the text box,
 * counter and release button, then adds a watcher that keeps the counter current and a click
 * handler that calls feedBack. feedBack packs the text and Contacts.mid into a JSON string under
 * "p" and adds Contacts.session_id as "s". It then posts the request asynchronously. A reply whose
 * result is 1 shows a success toast and closes the screen; any other result shows the server's
 * msg.
 */
package com.cydanex.secretary;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretaryFeedBackActivity extends BaseActivity implements
		IActivity, View.OnClickListener {

	private EditText etInputContent;
	private TextView tvNumber;
	private Button btRelease;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secretary_feedback);
		initTitleBar("问题反馈", -1);
		initView();
		setLisener();
	}

	/**
	 * The HTTP client and params come from AppManager's shared factories; the post returns at once
	 * and its outcome arrives later in the callback below.
	 */
	private void feedBack() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("text", etInputContent.getText().toString());
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/feedback/addproblem", params, new AjaxCallBack<String>(
				context) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jo = new JSONObject(t);
					int result = jo.getInt("result");
					// Result 1 means the feedback was accepted; any other value displays the
					// server-provided msg, and a reply that is not valid JSON or lacks these keys
					// is only logged.
					if (1 == result) {
						ToastUtil.showToastbyString(SecretaryFeedBackActivity.context, "反馈成功");
						SecretaryFeedBackActivity.this.finish();
					} else {
						ToastUtil.showToastbyString(SecretaryFeedBackActivity.context, jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failures go only to the base callback; nothing here closes the screen, so
			// the typed text stays in place for another try.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	@Override
	public void initView() {
		etInputContent = (EditText) findViewById(R.id.etInputContent);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		btRelease = (Button) findViewById(R.id.btRelease);

		etInputContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The counter shows the current length against 255, so typing "hello" displays
				// "5/255"; nothing here stops input beyond 255 characters.
				tvNumber.setText(String.valueOf(etInputContent.getText()
						.toString().length())
						+ "/"
						+ String.valueOf(255)); // 显示当前已输入字数

			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}

		});

	}

	@Override
	public void setLisener() {
		btRelease.setOnClickListener(this);
		// A view holds a single click listener, so this replaces the one set just above, and
		// release clicks go straight to feedBack rather than to onClick.
		btRelease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				feedBack();
			}
		});

	}

	@Override
	public void onClick(View view) {

	}
}
