/*
 * Lets the user write the final remark text of an activity and either create a new activity or
 * update an existing one, depending on the "flag" extra the activity is started with. It builds
 * the request from three sources: values saved earlier in the "basicInfo" preferences, the remark
 * typed here, and the image URLs and captions held in the static lists of
 * ExerciseDescriptionActivity. getCostType and getActivityType turn stored labels into the isMoney
 * and type codes before each request is assembled. getActivityDescription appends those images and
 * captions to the parameter JSON as a hand-built fragment. After the server answers with result
 * "1", the shared lists and preference files are cleared, a "finishActivity" broadcast is sent and
 * the screen closes.
 */
package com.cydanex.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LastExplainActivity extends BaseActivity  implements IActivity, View.OnClickListener{
	private Button btnRelease;
	private EditText etInputContent;
	/**
	 * Cost code sent as "isMoney": "0" or "1", set by getCostType just before a request; it keeps
	 * its earlier value, null at first, when the stored label matches neither case.
	 */
	private String isMoney;
	/**
	 * Activity type code "1" to "5" sent as "type", filled by getActivityType; like isMoney it
	 * stays unchanged when the stored label matches none of the five cases.
	 */
	private String type;
	private StringBuffer sbResult = new StringBuffer();
	/**
	 * Used both as the broadcast action and as the value of its "data" extra in sendReciverToMore,
	 * so a receiver can match on either.
	 */
	private String finishActivity = "finishActivity";
	
	

	/**
	 * Sets up the layout, views and click listener first, because the title bar action and the
	 * edit-mode branch both read etInputContent and btnRelease.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_last_explain);
		initView();
		setLisener();
		
		initTitleBar("", -1);
		titleBar.setActionTextColor(this.getResources().getColor(R.color.text_btn_text_white));
		// The text action opens PreviewActivity with whatever is currently typed, passed under
		// "remark"; nothing is saved or sent at this point.
		titleBar.addAction(new TitleBar.TextAction("预览") {
			
			@Override
			public void performAction(View view) {
			 	Intent intent= new Intent(context, PreviewActivity.class);
				intent.putExtra("remark", etInputContent.getText().toString());
				startActivity(intent);
			}
		});
		
		// The "flag" extra picks the mode: "setActivity" means an existing activity is being
		// edited, so the button is relabelled and its saved remark is fetched; any other value
		// leaves the screen empty for a new release.
		if(getIntent().getStringExtra("flag").equals("setActivity")) {
			btnRelease.setText("确认修改");
			loadData();
		}
		
	}
	
	
	/**
	 * Fetches the stored remark of the activity being edited and puts it in the edit text, so
	 * editing starts from the current server text rather than blank.
	 */
	private void loadData() {
		FinalHttp fianlHttp = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		// The activity id comes from preferences, key "aid" in the "circle_aid" file; the edit
		// request in settingActivity reads the same entry, so both calls address the same
		// activity.
		String aid = PreferencesUtil.getString(context, "aid", "circle_aid");
		paramsUtil.put("aid", aid);
		// The request body is two form fields: "p" carries the JSON text of the parameters and "s"
		// the session id from Contacts.
		ajaxParams.put("p", paramsUtil.getJsonStr());
		ajaxParams.put("s", Contacts.session_id);
		fianlHttp.post("https://api.example/activity/ckactivityinfo", ajaxParams, new AjaxCallBack<String>(context) {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t) {
				System.out.println("result=====================>"+t);
				try {
					JSONObject jo = new JSONObject(t);
					String result = jo.getString("result");
					// The server signals success with result "1"; on any other value its "msg"
					// text is shown as a toast and the edit text is left untouched.
					if(result.equals("1")) {
						JSONObject dataObj = jo.getJSONObject("data");
						String remark = dataObj.getString("remark");
						etInputContent.setText(remark);
					}else {
						ToastUtil.showToastbyString(context, jo.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks "result", "data" or "remark", lands
					// here and is only printed, leaving the field as it was.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("strMsg=================>"+strMsg);
			}
		});
		
	}


	/**
	 * @desc	页面重新加载
	 */
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and the onPause call below are paired per activity so the
		// analytics library can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initView() {
		btnRelease = (Button) findViewById(R.id.btnRelease);
		etInputContent = (EditText) findViewById(R.id.etInputContent);
	}
	
	

	@Override
	public void setLisener() {
		btnRelease.setOnClickListener(this);
	}
	/**
	 * Only the release button is registered, so the switch acts on that id and ignores the rest.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRelease:
			// The mode is read again from the intent on every click instead of being cached, so it
			// always agrees with the check made in onCreate.
			if(getIntent().getStringExtra("flag").equals("setActivity")) {
				settingActivity();
			}else {
				releaseActivity();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the full edited activity to the update endpoint, including "aid" so the server knows
	 * which activity to change.
	 */
	private void settingActivity() {
		// These two calls must run before the parameters are built, since they set the isMoney and
		// type fields put into the request a few lines down.
		getCostType();
		getActivityType();
		FinalHttp fianlHttp = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		String aid = PreferencesUtil.getString(context, "aid", "circle_aid");
		paramsUtil.put("aid", aid);
		paramsUtil.put("mid", Contacts.mid);
		// Each of these values comes from the "basicInfo" preferences file, written by the earlier
		// steps of the activity form; missing entries are sent as whatever default PreferencesUtil
		// returns.
		paramsUtil.put("title", PreferencesUtil.getString(context, "title", "basicInfo"));
		paramsUtil.put("img", PreferencesUtil.getString(context, "backgroundPicture", "basicInfo"));
		paramsUtil.put("start_time", PreferencesUtil.getString(context, "activityStartTime", "basicInfo"));
		paramsUtil.put("province", PreferencesUtil.getString(context, "province", "basicInfo"));
		paramsUtil.put("city", PreferencesUtil.getString(context, "city", "basicInfo"));
		paramsUtil.put("county", PreferencesUtil.getString(context, "county", "basicInfo"));
		paramsUtil.put("address", PreferencesUtil.getString(context, "detailsAddress", "basicInfo"));
		paramsUtil.put("isMoney", isMoney);
		paramsUtil.put("type", type);
		// The remark is taken straight from the edit text at click time, so a remark loaded by
		// loadData and then edited is sent in its edited form.
		paramsUtil.put("remark", etInputContent.getText().toString());
		paramsUtil.put("regEnd", PreferencesUtil.getString(context, "activityEndTime", "basicInfo"));
		paramsUtil.put("num", PreferencesUtil.getString(context, "number", "basicInfo"));
		// drop the closing brace of the JSON object and append the descriptions
		ajaxParams.put("p", new StringBuilder(paramsUtil.getJsonStr()).deleteCharAt(paramsUtil.getJsonStr().length() - 1) + ","+ getActivityDescription());

		ajaxParams.put("s", Contacts.session_id);
		// Update endpoint; the reply is parsed the same way as in loadData, with result "1"
		// meaning success.
		fianlHttp.post("https://api.example/activitytactivityinfo", ajaxParams, new AjaxCallBack<String>(context) {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("t======================>"+t);
				try {
					JSONObject jo = new JSONObject(t);
					String result = jo.getString("result");
					if(result.equals("1")) { 
						ToastUtil.showToastbyString(context, "修改成功");
						
						// The image and caption lists are static and shared with
						// ExerciseDescriptionActivity, so they are emptied here; otherwise the
						// next activity form would start with these entries.
						ExerciseDescriptionActivity.listCutLine.clear();
						ExerciseDescriptionActivity.listUrl.clear();
						
						// After a successful update the FileUtil calls target the basicInfo and
						// imageUrl preference files that this request was built from, so a later
						// form does not reuse the saved values.
						String flag = "data/data/com.cydanex/shared_prefs/basicInfo.xml";
						if(FileUtil.isFileExist(flag))
							FileUtil.deleteFile(flag);
						String imageUrl = "data/data/com.cydanex/shared_prefs/imageUrl.xml";
						if(FileUtil.isFileExist(imageUrl))
							FileUtil.deleteFile(imageUrl);
						
						// The broadcast is sent before finishing so that any receiver registered
						// for the "finishActivity" action can close the earlier screens of the
						// form flow as well.
						sendReciverToMore();
						LastExplainActivity.this.finish();
					}else {
						ToastUtil.showToastbyString(context, jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// On a network failure the library's message is shown to the user, and the form data
			// is kept so the user can try again.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtil.showToastbyString(context, strMsg);
			}
		});
	}
	
	
	/**
	 * Broadcasts an intent with action "finishActivity" and the same string in its "data" extra;
	 * it is called only after a successful release or update.
	 */
	protected void sendReciverToMore() {
		Intent intent = new Intent();
		intent.putExtra("data", finishActivity);  
		intent.setAction(finishActivity);  
		this.sendBroadcast(intent);  // 发送action
	}


	/**
	 * Creates a new activity from the same form data as settingActivity, but without an "aid"
	 * field, since the activity does not exist on the server yet.
	 */
	private void releaseActivity() {
		// As in settingActivity, the cost and type codes have to be resolved before they are added
		// to the parameters.
		getCostType();
		getActivityType();
		FinalHttp fianlHttp = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		
		System.out.println("background==============>" + PreferencesUtil.getString(context, "backgroundPicture", "basicInfo"));
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("img", PreferencesUtil.getString(context, "backgroundPicture", "basicInfo"));
		paramsUtil.put("start_time", PreferencesUtil.getString(context, "activityStartTime", "basicInfo"));
		paramsUtil.put("province", PreferencesUtil.getString(context, "province", "basicInfo"));
		paramsUtil.put("city", PreferencesUtil.getString(context, "city", "basicInfo"));
		paramsUtil.put("county", PreferencesUtil.getString(context, "county", "basicInfo"));
		paramsUtil.put("address", PreferencesUtil.getString(context, "detailsAddress", "basicInfo"));
		paramsUtil.put("isMoney", isMoney);
		paramsUtil.put("type", type);
		paramsUtil.put("remark", etInputContent.getText().toString());
		paramsUtil.put("title", PreferencesUtil.getString(context, "title", "basicInfo"));
		paramsUtil.put("regEnd", PreferencesUtil.getString(context, "activityEndTime", "basicInfo"));
		paramsUtil.put("num", PreferencesUtil.getString(context, "number", "basicInfo"));
		// The existing JSON text loses its last character and the descs fragment is appended; the
		// fragment ends with "]}", which restores the closing brace. For example {"mid":"7"}
		// becomes {"mid":"7","descs":[{"img":"u1","info":"c1"},...]}.
		ajaxParams.put("p", new StringBuilder(paramsUtil.getJsonStr()).deleteCharAt(paramsUtil.getJsonStr().length() - 1) + ","+ getActivityDescription());
		System.out.println("params===================>" + ajaxParams);
		// The session id travels as its own form field next to "p", not inside the JSON.
		ajaxParams.put("s", Contacts.session_id);
		fianlHttp.post("https://api.example/activity/createactivity", ajaxParams, new AjaxCallBack<String>(context) {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("t======================>"+t);
				try {
					JSONObject jo = new JSONObject(t);
					String result = jo.getString("result");
					if(result.equals("1")) { 
						// The success toast tells the user the new activity can be found in their
						// own activity list.
						ToastUtil.showToastbyString(context, "发布成功，快到我的活动中查看吧");
						
						ExerciseDescriptionActivity.listCutLine.clear();
						ExerciseDescriptionActivity.listUrl.clear();
						
						String flag = "data/data/com.cydanex/shared_prefs/basicInfo.xml";
						if(FileUtil.isFileExist(flag))
							FileUtil.deleteFile(flag);
						String imageUrl = "data/data/com.cydanex/shared_prefs/imageUrl.xml";
						if(FileUtil.isFileExist(imageUrl))
							FileUtil.deleteFile(imageUrl);
						
						// Unlike the update path, a release also targets the flag.xml preference
						// file, in addition to basicInfo and imageUrl.
						String flag1 = "data/data/com.cydanex/shared_prefs/flag.xml";
						if(FileUtil.isFileExist(flag1))
							FileUtil.deleteFile(flag1);
						
						sendReciverToMore();
						LastExplainActivity.this.finish();
					}else {
						ToastUtil.showToastbyString(context, jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Only the library's default failure handling runs here; no message is shown and the
			// form state stays as it is.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}


	/**
	 * Builds the text "descs":[{"img":..,"info":..},...]} from the static URL and caption lists,
	 * pairing entry i of listUrl with entry i of listCutLine. The number of objects follows
	 * listUrl.size(), and listCutLine must hold at least that many entries or get throws. Only
	 * sizes 3 through 8 produce text; for any other size ss stays null and null is returned.
	 */
	private String getActivityDescription() {
		String ss = null;
		System.out.println("listUrl==================>" +ExerciseDescriptionActivity.listUrl.size() );
		Map<String, String> result = new HashMap<String, String>();
		// The branches for 3 to 6 entries form one if/else chain, and 7 and 8 form a second chain;
		// since the sizes exclude each other, at most one branch assigns ss.
		if(ExerciseDescriptionActivity.listUrl.size() == 3) {
			String imgUrlOne = ExerciseDescriptionActivity.listUrl.get(0);
			
			// Every URL and caption goes through escapeJson, so quotes or backslashes inside them
			// cannot end the JSON string early.
			imgUrlOne = escapeJson(imgUrlOne);
			String cutLineOne = escapeJson(ExerciseDescriptionActivity.listCutLine.get(0));
			String imgUrlTwo = escapeJson(ExerciseDescriptionActivity.listUrl.get(1));
			String cutLineTwo = escapeJson(ExerciseDescriptionActivity.listCutLine.get(1));
			String imgUrlThree = escapeJson(ExerciseDescriptionActivity.listUrl.get(2));
			String cutLineThree = escapeJson(ExerciseDescriptionActivity.listCutLine.get(2));
			// With three entries the result reads
			// "descs":[{"img":"a","info":"x"},{"img":"b","info":"y"},{"img":"c","info":"z"}]}. The
			// trailing brace closes the outer object whose own brace the callers removed.
			ss = new StringBuilder().append("\"").append("descs").append("\":").append("[")
			.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlOne).append("\"")
			.append(",")
			.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineOne).append("\"")
			.append("}")
			.append(",")
			.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlTwo).append("\"")
			.append(",")
			.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineTwo).append("\"")
			.append("}")
			.append(",")
			.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlThree).append("\"")
			.append(",")
			.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineThree).append("\"")
			.append("}").append("]").append("}").toString();
			
			System.out.println("ss==========================>" + ss);
			
		}else if(ExerciseDescriptionActivity.listUrl.size() == 4) {
			String imgUrlOne = ExerciseDescriptionActivity.listUrl.get(0);
			
			imgUrlOne = escapeJson(imgUrlOne);
			String cutLineOne = escapeJson(ExerciseDescriptionActivity.listCutLine.get(0));
			String imgUrlTwo = escapeJson(ExerciseDescriptionActivity.listUrl.get(1));
			String cutLineTwo = escapeJson(ExerciseDescriptionActivity.listCutLine.get(1));
			String imgUrlThree = escapeJson(ExerciseDescriptionActivity.listUrl.get(2));
			String cutLineThree = escapeJson(ExerciseDescriptionActivity.listCutLine.get(2));
			String imgUrlFour = escapeJson(ExerciseDescriptionActivity.listUrl.get(3));
			String cutLineFour = escapeJson(ExerciseDescriptionActivity.listCutLine.get(3));
			// Same layout as the three-entry branch, with a fourth {"img","info"} object added
			// before "]}".
			ss = new StringBuilder().append("\"").append("descs").append("\":").append("[")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlOne).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineOne).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlTwo).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineTwo).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlThree).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineThree).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFour).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFour).append("\"")
					.append("}").append("]").append("}").toString();
		}else if(ExerciseDescriptionActivity.listUrl.size() == 5) {
			String imgUrlOne = ExerciseDescriptionActivity.listUrl.get(0);
			
			imgUrlOne = escapeJson(imgUrlOne);
			String cutLineOne = escapeJson(ExerciseDescriptionActivity.listCutLine.get(0));
			String imgUrlTwo = escapeJson(ExerciseDescriptionActivity.listUrl.get(1));
			String cutLineTwo = escapeJson(ExerciseDescriptionActivity.listCutLine.get(1));
			String imgUrlThree = escapeJson(ExerciseDescriptionActivity.listUrl.get(2));
			String cutLineThree = escapeJson(ExerciseDescriptionActivity.listCutLine.get(2));
			String imgUrlFour = escapeJson(ExerciseDescriptionActivity.listUrl.get(3));
			String cutLineFour = escapeJson(ExerciseDescriptionActivity.listCutLine.get(3));
			String imgUrlFive = escapeJson(ExerciseDescriptionActivity.listUrl.get(4));
			String cutLineFive = escapeJson(ExerciseDescriptionActivity.listCutLine.get(4));
			// Five-entry case: five objects separated by commas, then "]}".
			ss = new StringBuilder().append("\"").append("descs").append("\":").append("[")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlOne).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineOne).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlTwo).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineTwo).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlThree).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineThree).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFour).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFour).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFive).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFive).append("\"")
					.append("}").append("]").append("}").toString();
		}else if(ExerciseDescriptionActivity.listUrl.size() == 6) {
			String imgUrlOne = ExerciseDescriptionActivity.listUrl.get(0);
			imgUrlOne = escapeJson(imgUrlOne);
			String cutLineOne = escapeJson(ExerciseDescriptionActivity.listCutLine.get(0));
			String imgUrlTwo = escapeJson(ExerciseDescriptionActivity.listUrl.get(1));
			String cutLineTwo = escapeJson(ExerciseDescriptionActivity.listCutLine.get(1));
			String imgUrlThree = escapeJson(ExerciseDescriptionActivity.listUrl.get(2));
			String cutLineThree = escapeJson(ExerciseDescriptionActivity.listCutLine.get(2));
			String imgUrlFour = escapeJson(ExerciseDescriptionActivity.listUrl.get(3));
			String cutLineFour = escapeJson(ExerciseDescriptionActivity.listCutLine.get(3));
			String imgUrlFive = escapeJson(ExerciseDescriptionActivity.listUrl.get(4));
			String cutLineFive = escapeJson(ExerciseDescriptionActivity.listCutLine.get(4));
			String imgUrlSix = escapeJson(ExerciseDescriptionActivity.listUrl.get(5));
			String cutLineSix = escapeJson(ExerciseDescriptionActivity.listCutLine.get(5));
			// Six-entry case, built the same way from indexes 0 to 5 of both lists.
			ss = new StringBuilder().append("\"").append("descs").append("\":").append("[")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlOne).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineOne).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlTwo).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineTwo).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlThree).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineThree).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFour).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFour).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFive).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFive).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlSix).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineSix).append("\"")
					.append("}").append("]").append("}").toString();
		}
		
		
		// Seven-entry case, indexes 0 to 6; this starts a new if chain, but the size checks still
		// rule out overlap with the branches above.
		if(ExerciseDescriptionActivity.listUrl.size() == 7) {
			String imgUrlOne = ExerciseDescriptionActivity.listUrl.get(0);
			imgUrlOne = escapeJson(imgUrlOne);
			String cutLineOne = escapeJson(ExerciseDescriptionActivity.listCutLine.get(0));
			String imgUrlTwo = escapeJson(ExerciseDescriptionActivity.listUrl.get(1));
			String cutLineTwo = escapeJson(ExerciseDescriptionActivity.listCutLine.get(1));
			String imgUrlThree = escapeJson(ExerciseDescriptionActivity.listUrl.get(2));
			String cutLineThree = escapeJson(ExerciseDescriptionActivity.listCutLine.get(2));
			String imgUrlFour = escapeJson(ExerciseDescriptionActivity.listUrl.get(3));
			String cutLineFour = escapeJson(ExerciseDescriptionActivity.listCutLine.get(3));
			String imgUrlFive = escapeJson(ExerciseDescriptionActivity.listUrl.get(4));
			String cutLineFive = escapeJson(ExerciseDescriptionActivity.listCutLine.get(4));
			String imgUrlSix = escapeJson(ExerciseDescriptionActivity.listUrl.get(5));
			String cutLineSix = escapeJson(ExerciseDescriptionActivity.listCutLine.get(5));
			String imgUrlSeven = escapeJson(ExerciseDescriptionActivity.listUrl.get(6));
			String cutLineSeven = escapeJson(ExerciseDescriptionActivity.listCutLine.get(6));
			ss = new StringBuilder().append("\"").append("descs").append("\":").append("[")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlOne).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineOne).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlTwo).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineTwo).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlThree).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineThree).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFour).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFour).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFive).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFive).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlSix).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineSix).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlSeven).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineSeven).append("\"")
					.append("}").append("]").append("}").toString();
		}else if(ExerciseDescriptionActivity.listUrl.size() == 8) {
			String imgUrlOne = ExerciseDescriptionActivity.listUrl.get(0);
			imgUrlOne = escapeJson(imgUrlOne);
			String cutLineOne = escapeJson(ExerciseDescriptionActivity.listCutLine.get(0));
			String imgUrlTwo = escapeJson(ExerciseDescriptionActivity.listUrl.get(1));
			String cutLineTwo = escapeJson(ExerciseDescriptionActivity.listCutLine.get(1));
			String imgUrlThree = escapeJson(ExerciseDescriptionActivity.listUrl.get(2));
			String cutLineThree = escapeJson(ExerciseDescriptionActivity.listCutLine.get(2));
			String imgUrlFour = escapeJson(ExerciseDescriptionActivity.listUrl.get(3));
			String cutLineFour = escapeJson(ExerciseDescriptionActivity.listCutLine.get(3));
			String imgUrlFive = escapeJson(ExerciseDescriptionActivity.listUrl.get(4));
			String cutLineFive = escapeJson(ExerciseDescriptionActivity.listCutLine.get(4));
			String imgUrlSix = escapeJson(ExerciseDescriptionActivity.listUrl.get(5));
			String cutLineSix = escapeJson(ExerciseDescriptionActivity.listCutLine.get(5));
			String imgUrlSeven = escapeJson(ExerciseDescriptionActivity.listUrl.get(6));
			String cutLineSeven = escapeJson(ExerciseDescriptionActivity.listCutLine.get(6));
			String imgUrlEight = escapeJson(ExerciseDescriptionActivity.listUrl.get(7));
			String cutLineEight = escapeJson(ExerciseDescriptionActivity.listCutLine.get(7));
			// Eight-entry case, the largest list size this method turns into descs text.
			ss = new StringBuilder().append("\"").append("descs").append("\":").append("[")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlOne).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineOne).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlTwo).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineTwo).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlThree).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineThree).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFour).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFour).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlFive).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineFive).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlSix).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineSix).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlSeven).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineSeven).append("\"")
					.append("}")
					.append(",")
					.append("{").append("\"").append("img").append("\"").append(":").append("\"").append(imgUrlEight).append("\"")
					.append(",")
					.append("\"").append("info").append("\"").append(":").append("\"").append(cutLineEight).append("\"")
					.append("}").append("]").append("}").toString();
		}
		
		// The caller concatenates this value right after a comma, so a null return is appended as
		// the text "null".
		return ss;
	}

	/**
	 * Escapes a value for use inside a JSON string literal. JSONObject.quote returns the value
	 * wrapped in double quotes with special characters escaped, and the substring strips those
	 * outer quotes so the callers can add their own.
	 */
	private static String escapeJson(String value) {
		// String.valueOf turns a null caption into the text "null" before quoting. A caption a"b
		// becomes "a\"b" after quote and a\"b after the substring.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Builds a map from the bean's getter results, keyed by the lowercased property name, with
	 * every value turned into a string.
	 */
	public  Map<String, Object> beanToMap(Object bean) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// getDeclaredMethods lists only the methods declared on the bean's own class, so getters
		// inherited from a superclass are not included.
		Method[] methods = bean.getClass().getDeclaredMethods();
		
		for (Method method : methods) {
			if (method.getName().startsWith("get")) {
				String field = method.getName();
				// The key is the whole method name lowercased with its first three characters
				// removed, so getStartTime gives "starttime", not "startTime".
				field = field.toLowerCase().substring(3);// 内置的字段名称：
				// Each getter is called with no arguments, and any exception it throws comes back
				// wrapped in InvocationTargetException.
				Object value = method.invoke(bean, null);
				// A null getter result is stored as an empty string, so the map never holds null
				// values.
				result.put(field, null == value ? "" : value.toString());
			}
		}
		return result;
	}
	/**
	 * Maps the stored activity type label from "basicInfo" to a code, checking the five known
	 * labels in order and giving them "1" to "5"; any other label leaves type unchanged.
	 */
	private void getActivityType() {
		String activityType = PreferencesUtil.getString(context, "activityType", "basicInfo");
		if(activityType.equals("伴游")) {
			type = "1";
		}else if(activityType.equals("佳庆")) {
			type = "2";
		}else if(activityType.equals("尚识")) {
			type = "3";
		}else if(activityType.equals("知颜")) {
			type = "4";
		}else if(activityType.equals("唯物")) {
			type = "5";
		}
		
	}
	/**
	 * Maps the stored cost label to the isMoney code, "0" for the first label and "1" for the
	 * second; any other value leaves isMoney as it was.
	 */
	private void getCostType() {
		String costType = PreferencesUtil.getString(context, "costType", "basicInfo");
		if(costType.equals("免费")) {
			isMoney = "0";
		}else if(costType.equals("AA制")) {
			isMoney = "1";
		}
	}
}
