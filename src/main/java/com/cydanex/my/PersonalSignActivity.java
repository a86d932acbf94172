/*
 * Lets the user edit a personal signature with a live character count, warns in a popup once the
 * text goes past Contacts.SIGN_WORD_NUM, and on confirm stores the text in preferences and posts
 * it to the server. The text watcher set up in setLisener drives both the counter and the limit
 * check. showPop owns the single popupWindow field, which the popup's own buttons dismiss and then
 * clear. onClick must write the preference before loadData runs, because loadData reads the
 * signature back from preferences rather than from the edit box. The activity finishes right after
 * starting the request, without waiting for the reply.
 */
package com.cydanex.my;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人签名
 */
public class PersonalSignActivity extends BaseActivity implements IActivity,
		OnClickListener {

	/**
	 * Alias of the activity itself, used for preferences, network checks, toasts and the HTTP
	 * callback.
	 */
	private Context context = this;
	/**
	 * 编辑框
	 */
	private EditText etSign;
	/**
	 * 字数统计
	 */
	private TextView tvWordNumber;
	/** 确定按钮 */
	private Button btnOk;
	/** 弹出框 */
	private PopupWindow popupWindow;

	/**
	 * Order matters here: the layout must be set before initView looks up views, and initView must
	 * run before setLisener, or the listeners would be attached to null fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_sign_layout);
		initTitleBar("个人签名", -1);
		initView();
		setLisener();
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
	public void initView() {
		etSign = (EditText) findViewById(R.id.etSign);
		tvWordNumber = (TextView) findViewById(R.id.tvWordNumber);
		btnOk = (Button) findViewById(R.id.btnOk);
	}

	@Override
	public void setLisener() {
		btnOk.setOnClickListener(this);
		etSign.addTextChangedListener(new TextWatcher() {
			// Holds the text passed to beforeTextChanged; afterTextChanged compares its length
			// against the limit.
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Shows the raw String length, so each UTF-16 unit counts; typing a tenth plain
				// character shows "10".
				tvWordNumber.setText(s.length() + "");
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = etSign.getSelectionStart();
				editEnd = etSign.getSelectionEnd();

				// Above the limit it shows the warning, deletes the range from one before the
				// cursor start up to the cursor end, writes the text back and moves the cursor one
				// place left. For example, with the cursor at 51 it deletes index 50 and leaves
				// the cursor at 50. The setText call enters this watcher again with the shortened
				// text.
				if (temp.length() > Contacts.SIGN_WORD_NUM) {
					showPop(PersonalSignActivity.this, "字数不能超过"
							+ Contacts.SIGN_WORD_NUM + "字");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart - 1;
					etSign.setText(s);
					etSign.setSelection(tempSelection);
				} else if (temp.length() == Contacts.SIGN_WORD_NUM) {
					Debuger.log_w("num before");
					tvWordNumber.setTextColor(getResources().getColor(
							R.color.red));
					Debuger.log_w("num after");
				} else {
					Debuger.log_w("num less 50");
					tvWordNumber.setTextColor(getResources().getColor(
							R.color.text_text_content));
				}
			}
		});
	}

	/**
	 * 弹出框
	 */
	public void showPop(Context context, String content) {
		// Inflates a fresh view on every call. Both the OK button and the popup's root view
		// dismiss the window and set the field to null, so the next warning builds a new window.
		View view = View.inflate(context, R.layout.popwindow_ok, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContentPop);
		tvContent.setText(content);

		view.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		view.findViewById(R.id.allPop).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		// While a popup is already showing nothing happens, so repeated over-limit edits do not
		// stack warnings.
		if (popupWindow == null || !popupWindow.isShowing()) {

			// A window that is kept but hidden is reused with the new content; otherwise a new
			// full-screen window is created.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setContentView(view);
				popupWindow.showAtLocation(etSign, Gravity.CENTER, 0, 0); // 显示窗口
			} else {
				popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// PopupWindow only reacts to touches outside its content when it has a non-null
				// background, which is why an empty drawable is set here.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(etSign, Gravity.CENTER, 0, 0); // 显示窗口
				popupWindow.update();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOk:
			String data = etSign.getText().toString();
			 // Saves under key "sign" in the "sign" preferences file before the network check.
			 // When offline only a toast shows, but the local copy is kept and the screen still
			 // closes.
			 PreferencesUtil.putString(context, "sign", data, "sign");
			if (Utils.isNetworkAvailable(context)) {
				loadData();
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Packs member id, showtype "5" and the stored signature as the JSON string "p", adds the
	 * session id as "s", and posts them. A reply whose "result" is not "1" shows the server's
	 * "msg" in a toast; a reply that cannot be parsed is only printed.
	 */
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		getIntent();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("showtype", "5");
		paramsUtil.put("fieldvalue",
				 PreferencesUtil.getString(context, "sign", "sign"));
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params=========>" + params);
		params.put("s", Contacts.session_id);

		finalHttp.post(
				"https://online.interface.app.example/account/User/updateUserInfoAll",
				params, new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						System.out.println(t);
						try {
							JSONObject jo = new JSONObject(t);

							if (!("1".equals(jo.getString("result")))) {
								Toast.makeText(context, jo.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
