/*
 * Collects a name, mobile number and party size for an event signup and posts them to the server.
 * Tapping the count field opens a bottom popup with a 1–5 NumberPicker. Scrolling writes the live
 * value into the field, Confirm stores it in value and value2, and Cancel puts value2 back. The
 * signup button checks the three inputs in order. addSignUp then sends them with the stored event
 * aid and session id and shows a non-cancelable dialog whose success button finishes the activity.
 */
package com.cydanex;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class EventRegistrationActivity extends BaseActivity implements
		View.OnClickListener, NumberPicker.OnValueChangeListener,
		NumberPicker.OnScrollListener {

	private EditText et_name, et_phone;
	private TextView tv_personNum;
	private Button btnSignup;
	private Context context;
	private PopupWindow popupWindow;
	private NumberPicker numberPicker;
	/**
	 * value, value1 and value2 all start at 1, so the first popup shows 1; onValueChange keeps
	 * value1 on the wheel's latest value, and Confirm copies it to value and the picker's value to
	 * value2.
	 */
	private int value = 1;
	private int value1 = 1;
	/**
	 * Set to 2 only after the server accepts the signup and the user closes the success dialog.
	 */
	public static int resultFlag;
	private InputMethodManager manager;
	private int value2 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_registration);
		initTitleBar("", -1);

		// Result code 1 is set up front, so the caller receives it even if the user leaves without
		// signing up.
		setResult(1);

		context = this;
		initView();
		btnSignup.setOnClickListener(this);
		tv_personNum.setOnClickListener(this);

	}

	private void initView() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard closed when the screen first opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_personNum = (TextView) findViewById(R.id.tv_personNum);
		btnSignup = (Button) findViewById(R.id.btnSignup);
	}

	/**
	 * Accepts exactly 11 digits starting with 13, 15 or 18: "13012345678" matches, while
	 * "14012345678" or a 10-digit string does not.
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
			// pop must run first because it inflates a new NumberPicker on every tap, so the
			// listeners and the 1–5 range are applied to that fresh picker; wrapping is off so the
			// wheel stops at 1 and 5.
			pop(v);
			numberPicker.setOnValueChangedListener(this);
			numberPicker.setOnScrollListener(this);
			numberPicker.setMaxValue(5);
			numberPicker.setMinValue(1);
			numberPicker.setValue(1);
			numberPicker.setWrapSelectorWheel(false);
			// Example: after the wheel moves to 3 and Confirm is tapped, value and value2 are 3,
			// so reopening shows 3; before any confirm, value is 1 and the field resets to 1.
			if (value == 1) {
				tv_personNum.setText("1");
				numberPicker.setValue(value);
			} else {
				tv_personNum.setText(value2 + "");
				numberPicker.setValue(value2);
			}
			break;

		case R.id.btnSignup:
			// Checks run in this order and stop at the first failure with a toast; the request
			// goes out only when the name is non-empty, the phone passes isMobileNO and a count is
			// shown.
			if (et_name.getText().toString().equals("")) {
				ToastUtil.showToast(context, "请输入您的真实姓名");
				return;
			} else if (!isMobileNO(et_phone.getText().toString())) {
				ToastUtil.showToast(context, "请输入正确的手机号");
				return;
			} else if (tv_personNum.getText().toString().equals("")) {
				ToastUtil.showToast(context, "请输入报名人数");
				return;
			} else {
				addSignUp();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// The keyboard is hidden only when a view holds focus, because that view's window token is
		// needed for the call.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	/**
	 * 添加活动用户
	 */
	private void addSignUp() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// aid 活动ID mid 会员id name 名字 phone 手机号 num 报名人数
		paramsUtil.put("aid", PreferencesUtil.getString(context, "aid",
				"circle_aid"));
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("name", et_name.getText().toString());
		paramsUtil.put("phone", et_phone.getText().toString());
		paramsUtil.put("num", tv_personNum.getText().toString());
		Log.i("liu", tv_personNum.getText().toString());

		// All fields travel as one JSON string under "p", and the session id is sent separately as
		// "s".
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(
				"https://api.events.example/activity/addsignactivity",
				params, new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtils.showDialog(context);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The progress dialog is dismissed before parsing, so it also closes when
						// the body parses to null and the method returns without any message.
						ProgressDialogUtils.dismissDialog();
						Log.i("liu", "添加活动用户=====" + t);

						Gson gson = new Gson();
						EditSigna es = gson.fromJson(t, EditSigna.class);

						if (es == null) {
							return;
						}
						Log.i("liu", "" + es.getMsg());

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);

						// Result 1 finishes the activity once the user taps the button; 40032 and
						// every other code only close the dialog, the latter showing the server's
						// msg.
						if (es.getResult() == 1) {
							builder.setMessage("报名成功！活动记得准时参加呦！（活动开始前48小时可对报名信息进行修改和退订");

							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
											resultFlag = 2;
											setResult(1);
											finish();

										}
									});
						} else if (es.getResult() == 40032) {
							builder.setMessage("自己发布的活动不能报名");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();

										}
									});
						} else {
							builder.setMessage(es.getMsg());
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});
						}
						// Not cancelable, so the back key cannot skip the success button that sets
						// resultFlag and finishes.
						builder.setCancelable(false);
						builder.create().show();
					}
				});
	}

	private void pop(View v) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.numpick_pop, null);
		// Each call inflates a new layout and replaces both numberPicker and popupWindow.
		numberPicker = (NumberPicker) contentView
				.findViewById(R.id.numberPick);
		TextView btnCancel = (TextView) contentView
				.findViewById(R.id.pop_cancel);
		TextView btnConfirm = (TextView) contentView
				.findViewById(R.id.pop_confirm);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onValueChange already wrote each scrolled value into tv_personNum, so Cancel
				// restores the last confirmed count from value2.
				tv_personNum.setText(value2 + "");
				popupWindow.dismiss();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("liu", numberPicker.getValue() + "");
				tv_personNum.setText(numberPicker.getValue() + "");
				value = value1;
				value2 = numberPicker.getValue();
				popupWindow.dismiss();
			}
		});
		// Returning false passes every touch on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Anchored to the view with id percent, spanning the full width at the bottom of the
		// window.
		popupWindow.showAtLocation((View) findViewById(R.id.percent), Gravity.BOTTOM,
				0, 0);
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// Every scroll state is accepted and ignored; values are handled in onValueChange.
		switch (scrollState) {
		case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:

			break;
		case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Log.i("liu", "新值====" + newVal);
		// value1 and the field follow the wheel as it moves, e.g. moving from 1 to 3 leaves value1
		// at 3 and the field showing 3.
		value1 = newVal;
		tv_personNum.setText(newVal + "");
		Log.i("liu", "老值====" + oldVal);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page's start and end to the Umeng analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
