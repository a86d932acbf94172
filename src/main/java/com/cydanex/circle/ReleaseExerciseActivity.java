/*
 * First step of the activity form, used to publish and, with flag setActivity, to edit. Each field
 * row opens a sub-screen or a date-time picker, and every value is stored in the private
 * preferences file basicInfo, which later steps read. A fresh start clears that file and the
 * static description lists, stores the user's area and, for an edit, fetches the activity from the
 * server to prefill the form. A recreated screen redraws its fields from the file instead. It also
 * provides the upload helper that the description step reuses.
 */
package com.cydanex.circle;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cydanex.api.AppConfig;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 发布活动(flag为"setActivity"时修改活动): 填写基本信息, 存入SP文件basicInfo,
 * 再到活动描述(ExerciseDescriptionActivity)和最后说明(LastExplainActivity)发布
 */
public class ReleaseExerciseActivity extends BaseActivity implements
		IActivity, View.OnClickListener {

	/** 活动图片的上传地址: 与其他上传接口一样传filedata, 返回data.img为相对路径 */
	static final String UPLOAD_URL = AppConfig.BASE_URL + AppConfig.UP_LOAD_IMG;
	/** 图片相对路径前面的地址 */
	static final String IMAGE_HOST = "http://api.app.example/";

	/**
	 * REQUEST_SETTINGS is shared by every field sub-screen; those screens identify themselves
	 * through the result code.
	 */
	private static final int REQUEST_SETTINGS = 1;
	private static final int REQUEST_COVER = 2;
	/**
	 * Result codes the field sub-screens return instead of RESULT_OK, matched in onActivityResult.
	 * A field is saved only when its screen returns its own code.
	 */
	private static final int COST_TYPE = 0x04;
	private static final int EXERCISE_TYPE = 0x05;
	private static final int DETAILS_ADDRESS = 6;
	private static final int SETTINGS_TITTLE = 7;
	private static final int PERSON_NUMBER = 8;
	/**
	 * Name of the preferences file holding the form. Its keys match those checked by Next and
	 * redrawn by restoreForm.
	 */
	private static final String BASIC_INFO = "basicInfo";

	private ImageView ivCover;
	private TextView tvTittle, tvExerciseType, tvCostType, tvStartTime,
			tvEndTime, tvDetailsAddress, tvPersonNumber;
	private FinalBitmap bitmap;
	private String flag;
	/**
	 * Serves both as the action the receiver is registered for and as the value its data extra
	 * must carry.
	 */
	private String finishActivity = "finishActivity";
	private ReceiveFinishActivityBroadCast receiver;

	/**
	 * Local database, read here only in setUserArea.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_exercise);
		flag = getIntent().getStringExtra("flag");
		initTitleBar("setActivity".equals(flag) ? "修改活动" : "发布活动", -1);
		bitmap = FinalBitmap.create(context);
		initView();
		setLisener();
		// Null on a fresh start. Non-null after the system recreates the screen, when basicInfo
		// still holds the entered values.
		if (savedInstanceState == null) {
			// 新的表单: 清掉上次留下的数据
			getSharedPreferences(BASIC_INFO, MODE_PRIVATE).edit().clear().commit();
			ExerciseDescriptionActivity.listUrl.clear();
			ExerciseDescriptionActivity.listCutLine.clear();
			// Stored first, so for an edit the server's province, city and county overwrite these
			// values when they are non-empty.
			setUserArea();
			if ("setActivity".equals(flag)) {
				loadData();
			}
		} else {
			restoreForm();
		}
		receiver = new ReceiveFinishActivityBroadCast();
		registerReceiver(receiver, new IntentFilter(finishActivity));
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
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void initView() {
		ivCover = (ImageView) findViewById(R.id.ivCover);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvExerciseType = (TextView) findViewById(R.id.tvExerciseType);
		tvCostType = (TextView) findViewById(R.id.tvCostType);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvDetailsAddress = (TextView) findViewById(R.id.tvDetailsAddress);
		tvPersonNumber = (TextView) findViewById(R.id.tvPersonNumber);
	}

	@Override
	public void setLisener() {
		findViewById(R.id.rlCover).setOnClickListener(this);
		findViewById(R.id.rlTittle).setOnClickListener(this);
		findViewById(R.id.rlExerciseType).setOnClickListener(this);
		findViewById(R.id.rlCostType).setOnClickListener(this);
		findViewById(R.id.rlStartTime).setOnClickListener(this);
		findViewById(R.id.rlEndTime).setOnClickListener(this);
		findViewById(R.id.rlDetailsAddress).setOnClickListener(this);
		findViewById(R.id.rlPersonNumber).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlCover:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQUEST_COVER);
			break;
		case R.id.rlTittle:
			startSettings(SettingsTittleActivity.class);
			break;
		case R.id.rlExerciseType:
			startSettings(ExerciseTypeActivity.class);
			break;
		case R.id.rlCostType:
			startSettings(CostTypeActivity.class);
			break;
		case R.id.rlStartTime:
			pickTime("activityStartTime", tvStartTime);
			break;
		case R.id.rlEndTime:
			pickTime("activityEndTime", tvEndTime);
			break;
		case R.id.rlDetailsAddress:
			startSettings(SettingsDetailsAddressActivity.class);
			break;
		case R.id.rlPersonNumber:
			startSettings(SettingsPersonNumberActivity.class);
			break;
		case R.id.btnNext:
			// Province, city and county are not checked here; setUserArea or the edit data fill
			// them.
			String[] keys = { "backgroundPicture", "title", "activityType",
					"costType", "activityStartTime", "activityEndTime",
					"detailsAddress", "number" };
			for (String key : keys) {
				// The first missing or empty key shows one toast and stops the check.
				if (TextUtils.isEmpty(PreferencesUtil.getString(context, key,
						BASIC_INFO))) {
					ToastUtil.showToastbyString(context, "请完善活动信息");
					return;
				}
			}
			Intent next = new Intent(context, ExerciseDescriptionActivity.class);
			next.putExtra("flag", flag);
			startActivity(next);
			break;
		}
	}

	private void restoreForm() {
		String img = PreferencesUtil.getString(context, "backgroundPicture", BASIC_INFO);
		if (!TextUtils.isEmpty(img)) {
			// The file stores a relative path; the host is prefixed only for display.
			bitmap.display(ivCover, IMAGE_HOST + img);
		}
		tvTittle.setText(PreferencesUtil.getString(context, "title", BASIC_INFO));
		tvExerciseType.setText(PreferencesUtil.getString(context, "activityType", BASIC_INFO));
		tvCostType.setText(PreferencesUtil.getString(context, "costType", BASIC_INFO));
		tvStartTime.setText(PreferencesUtil.getString(context, "activityStartTime", BASIC_INFO));
		tvEndTime.setText(PreferencesUtil.getString(context, "activityEndTime", BASIC_INFO));
		tvDetailsAddress.setText(PreferencesUtil.getString(context, "detailsAddress", BASIC_INFO));
		tvPersonNumber.setText(PreferencesUtil.getString(context, "number", BASIC_INFO));
	}

	private void startSettings(Class<?> cls) {
		startActivityForResult(new Intent(context, cls), REQUEST_SETTINGS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cover branch returns whether or not a picture was chosen, so it never reaches the
		// settings switch.
		if (requestCode == REQUEST_COVER) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				upLoadPicture(context, data.getData(), new OnUploadListener() {
					@Override
					public void onUpload(String img) {
						// The cover has no text view, so only the path is stored and the image is
						// shown.
						save("backgroundPicture", img, null);
						bitmap.display(ivCover, IMAGE_HOST + img);
					}
				});
			}
			return;
		}
		// A settings result without data has nothing to save.
		if (requestCode != REQUEST_SETTINGS || data == null) {
			return;
		}
		// 返回键时各界面也会带回空值, 空值不覆盖已填的内容
		switch (resultCode) {
		case SETTINGS_TITTLE:
			save("title", data.getStringExtra("tittle"), tvTittle);
			break;
		case EXERCISE_TYPE:
			save("activityType", data.getStringExtra("activitytype"),
					tvExerciseType);
			break;
		case COST_TYPE:
			save("costType", data.getStringExtra("costtype"), tvCostType);
			break;
		case DETAILS_ADDRESS:
			save("detailsAddress", data.getStringExtra("details"),
					tvDetailsAddress);
			break;
		case PERSON_NUMBER:
			// 限制人数界面自己把人数存入basicInfo的number
			tvPersonNumber.setText(PreferencesUtil.getString(context, "number", BASIC_INFO));
			break;
		}
	}

	/**
	 * Stores a non-empty value under key in basicInfo and shows it in textView when one is given.
	 * Null or empty values are dropped and the stored value is kept; for example, an empty
	 * costType from loadData leaves the field unset.
	 */
	private void save(String key, String value, TextView textView) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		PreferencesUtil.putString(context, key, value, BASIC_INFO);
		if (textView != null) {
			textView.setText(value);
		}
	}

	/**
	 * 选日期后选时间, 格式 yyyy-MM-dd HH:mm
	 */
	private void pickTime(final String key, final TextView textView) {
		final java.util.Calendar c = java.util.Calendar.getInstance();
		// Both dialogs open on today's date. The time dialog starts at the current hour, minute 0,
		// in 24-hour mode.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, final int year,
					final int month, final int day) {
				new TimePickerDialog(ReleaseExerciseActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minute) {
								// month is zero-based, so month index 0 prints as 01. Locale.US
								// keeps the digits ASCII. For example, month 0, day 7, hour 9 and
								// minute 5 give -01-07 09:05.
								save(key, String.format(
										java.util.Locale.US,
										"%04d-%02d-%02d %02d:%02d", year,
										month + 1, day, hour, minute), textView);
							}
						}, c.get(java.util.Calendar.HOUR_OF_DAY), 0, true)
						.show();
			}
		}, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c
				.get(java.util.Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 活动的省市区取自己所在的地区(编码)
	 */
	private void setUserArea() {
		try {
			// Only the first User row is read. With no row nothing is stored, and save skips empty
			// codes.
			User user = db.selector(User.class).findFirst();
			if (user != null) {
				save("province", user.getProvince(), null);
				save("city", user.getCity(), null);
				save("county", user.getCounty(), null);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改活动: 取出活动原来的信息填入表单, 字段名与修改时提交的相同
	 */
	private void loadData() {
		FinalHttp fianlHttp = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		// The activity id is read from key aid in the circle_aid preferences file.
		paramsUtil.put("aid", PreferencesUtil.getString(context, "aid", "circle_aid"));
		ajaxParams.put("p", paramsUtil.getJsonStr());
		ajaxParams.put("s", Contacts.session_id);
		fianlHttp.post("https://api.example/activity/ckactivityinfo", ajaxParams,
				new AjaxCallBack<String>(context) {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jo = new JSONObject(t);
							// result is compared as a string. Anything other than 1 shows the
							// server msg and fills nothing.
							if (!"1".equals(jo.getString("result"))) {
								ToastUtil.showToastbyString(context, jo.getString("msg"));
								return;
							}
							JSONObject data = jo.getJSONObject("data");
							String img = data.optString("img");
							// An empty img is dropped by save, leaving the cover unset.
							save("backgroundPicture", img, null);
							if (!TextUtils.isEmpty(img)) {
								bitmap.display(ivCover, IMAGE_HOST + img);
							}
							save("title", data.optString("title"), tvTittle);
							String[] types = { "伴游", "佳庆", "尚识", "知颜", "唯物" };
							int type = data.optInt("type");
							// type picks a label by 1-based index; for example, 3 gives types[2].
							// Values outside 1 to 5 leave the field empty.
							if (type >= 1 && type <= types.length) {
								save("activityType", types[type - 1], tvExerciseType);
							}
							String isMoney = data.optString("isMoney");
							// isMoney 0 and 1 map to the two cost labels. Any other value maps to
							// an empty string, which save ignores.
							save("costType", "0".equals(isMoney) ? "免费"
									: "1".equals(isMoney) ? "AA制" : "", tvCostType);
							save("activityStartTime", data.optString("start_time"), tvStartTime);
							// The end field is filled from regEnd.
							save("activityEndTime", data.optString("regEnd"), tvEndTime);
							save("province", data.optString("province"), null);
							save("city", data.optString("city"), null);
							save("county", data.optString("county"), null);
							save("detailsAddress", data.optString("address"), tvDetailsAddress);
							save("number", data.optString("num"), tvPersonNumber);
							JSONArray descs = data.optJSONArray("descs");
							// descs is optional. Each entry appends its img and info to the shared
							// lists, which onCreate cleared, so their order follows the server's.
							for (int i = 0; descs != null && i < descs.length(); i++) {
								ExerciseDescriptionActivity.listUrl.add(descs
										.getJSONObject(i).optString("img"));
								ExerciseDescriptionActivity.listCutLine.add(descs
										.getJSONObject(i).optString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Called only after a successful upload, with the relative path from data.img.
	 */
	interface OnUploadListener {
		void onUpload(String img);
	}

	/**
	 * 上传一张图片, 成功后回传图片的相对路径
	 */
	static void upLoadPicture(final Context ctx, Uri uri,
			final OnUploadListener listener) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		try {
			// The picked image is sent as a stream under filedata. If the stream cannot be opened,
			// no request is made and the listener is never called.
			params.put("filedata", ctx.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		finalHttp.post(UPLOAD_URL, params, new AjaxCallBack<String>(ctx) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jo = new JSONObject(t);
					// Only result 1 passes the path on; otherwise the server msg is shown. A JSON
					// error is only logged.
					if ("1".equals(jo.getString("result"))) {
						listener.onUpload(jo.getJSONObject("data").getString("img"));
					} else {
						ToastUtil.showToastbyString(ctx, jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure shows a generic toast and does not call the listener.
				ToastUtil.showToastbyString(ctx, "图片上传失败");
			}
		});
	}

	/** 发布或修改成功后LastExplainActivity发出的广播 */
	public class ReceiveFinishActivityBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The screen finishes only when the data extra equals finishActivity; the action alone
			// is not enough.
			if (finishActivity.equals(intent.getStringExtra("data"))) {
				finish();
			}
		}
	}
}
