/*
 * Edits an existing event registration. The name, phone and headcount arrive as intent extras and
 * prefill the form, and the headcount is picked from 1 to 5 in a bottom popup NumberPicker. The
 * update button checks the fields, then posts them with the stored aid, member id and session id.
 * A success reply shows a dialog whose button sets result 0 and closes the screen; any other reply
 * shows the server message and keeps the form open.
 */
package com.cydanex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.EditSigna;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ProgressDialogUtils;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class EditsignActivity extends BaseActivity implements View.OnClickListener,
		NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {
	private Button btnUpdate;
	private EditText et_name;
	private EditText et_phone;
	private TextView tv_personNum;
	private InputMethodManager manager;
	private PopupWindow popupWindow;
	private Context context;
	private NumberPicker numberPicker;
	/**
	 * Picker state: value2 is the last confirmed headcount and is restored on cancel, value1 is
	 * the last value scrolled to, and value takes value1 on confirm. All three start at 1 and are
	 * set to the incoming count when it parses.
	 */
	private int value = 1;
	private int value1 = 1;
	private int value2 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_registration);
		initTitleBar("", -1);
		context = this;
		inittView();
		btnUpdate.setText("修改");
		btnUpdate.setOnClickListener(this);
		tv_personNum.setOnClickListener(this);
		Intent intent = getIntent();
		et_name.setText(intent.getStringExtra("name"));
		et_phone.setText(intent.getStringExtra("phone"));
		tv_personNum.setText(intent.getStringExtra("num"));
		// A missing or non-numeric num extra throws NumberFormatException, which is ignored, so
		// the three counts stay 1 while the label shows the raw extra.
		try {
			value2 = Integer.parseInt(intent.getStringExtra("num"));
			value = value2;
			value1 = value2;
		} catch (NumberFormatException e) {
		}

	}

	/**
	 * Sends the form: p is the JSON of aid (read from preferences), mid, name, phone and the
	 * headcount label text, and s is the session id.
	 */
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("aid",
				PreferencesUtil.getString(context, "aid", "circle_aid"));
		Log.i("liu", PreferencesUtil.getString(context, "aid", "circle_aid"));
		paramsUtil.put("mid", Contacts.mid);
		Log.i("liu", Contacts.mid);
		paramsUtil.put("name", et_name.getText().toString());
		Log.i("liu", et_name.getText().toString());
		paramsUtil.put("phone", et_phone.getText().toString());
		Log.i("liu", et_phone.getText().toString());
		paramsUtil.put("num", tv_personNum.getText().toString());
		Log.i("liu",  tv_personNum.getText().toString());
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);

		finalHttp.post("https://api.app.example/activity/editsignactivity", params, new AjaxCallBack<String>(
				context) {

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog opens when the request starts and is dismissed in onSuccess.
				ProgressDialogUtils.showDialog(EditsignActivity.this.context);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ProgressDialogUtils.dismissDialog();
				Log.i("liu", "修改添加活动用户=====" + t);
				Gson gson = new Gson();
				AlertDialog.Builder builder = new AlertDialog.Builder(EditsignActivity.this.context);
				// The reply is mapped onto EditSigna with Gson; result 1 means success, and any
				// other value shows its msg.
				final EditSigna es = gson.fromJson(t, EditSigna.class);
				if (es.getResult() == 1) {
					builder.setMessage("修改成功");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Result code 0 reaches the caller before this screen closes.
							setResult(0);

							finish();

						}
					});
				} else {
					builder.setMessage(es.getMsg());
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
				}

				// Not cancelable, so the user must press the button to leave the dialog.
				builder.setCancelable(false);
				builder.create().show();
			}

		});
	}

	/**
	 * Builds a new popup and picker on every call; onClick configures numberPicker only after this
	 * returns, because the field refers to the new picker only once pop has run.
	 */
	private void pop(View v) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.numpick_pop, null);
		numberPicker = (NumberPicker) popView
				.findViewById(R.id.numberPick);
		TextView btnCancel = (TextView) popView.findViewById(R.id.pop_cancel);
		TextView btnConfirm = (TextView) popView.findViewById(R.id.pop_confirm);
		// The last argument makes the popup focusable, and the touch interceptor below returns
		// false, so touches are handled normally.
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel puts back the last confirmed count, undoing the live label updates that
				// onValueChange made.
				tv_personNum.setText(value2 + "");
				popupWindow.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_personNum.setText(numberPicker.getValue() + "");
				// Confirm makes the picker's value the new confirmed count; e.g. scrolling from 3
				// to 5 and confirming sets value1, value and value2 to 5.
				value = value1;
				value2 = numberPicker.getValue();
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Anchored at the bottom of the view with id percent in this layout.
		popupWindow.showAtLocation((View) findViewById(R.id.percent), Gravity.BOTTOM,
				0, 0);
	}

	private void inittView() {

		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btnUpdate = (Button) findViewById(R.id.btnSignup);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_personNum = (TextView) findViewById(R.id.tv_personNum);
	}

	@Override
	public void onScrollStateChange(NumberPicker picker, int scrollState) {
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Log.i("liu", "新值====" + newVal);
		// Each scroll step updates the label at once; cancel in the popup reverts it.
		value1 = newVal;
		tv_personNum.setText(newVal + "");
		Log.i("liu", "老值====" + oldVal);
	}

	/**
	 * Accepts exactly 11 digits starting with 13, 15 or 18; e.g. 13812345678 passes, while
	 * 17012345678 or any 10-digit number fails.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_personNum:
			hideKeyboard();
			pop(v);
			// The range is 1 to 5 without wrap, so the picker stops at both ends. When value is 1
			// the picker and label start at 1; otherwise they start at the confirmed count value2.
			numberPicker.setOnValueChangedListener(this);
			numberPicker.setOnScrollListener(this);
			numberPicker.setMaxValue(5);
			numberPicker.setMinValue(1);
			numberPicker.setWrapSelectorWheel(false);
			if (value == 1) {
				tv_personNum.setText("1");
				numberPicker.setValue(value);
			} else {
				tv_personNum.setText(value2 + "");
				numberPicker.setValue(value2);
			}

			break;
		case R.id.btnSignup:
			// Checks run in order and stop at the first failure: empty name, phone not matching
			// isMobileNO, then empty headcount; only after all pass is the network checked.
			if (et_name.getText().toString().equals("")) {
				ToastUtil.showToast(context, "请输入您的真实姓名");
			} else if (!isMobileNO(et_phone.getText().toString())) {
				ToastUtil.showToast(context, "请输入正确的手机号");
			}
			else if (tv_personNum.getText().toString().equals(""))
				ToastUtil.showToast(context, "请输入报名人数");
			else {
				if (Utils.isNetworkAvailable(context)) {
					loadData();
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
			break;
		}
	}



	private void hideKeyboard() {
		// Hides the keyboard only when the window's input mode is not the hidden state and a view
		// has focus, so it is out of the way before the picker popup opens.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
