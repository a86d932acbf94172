/*
 * Shows the profile of someone applying to join a group, and lets the viewer approve, refuse or
 * ignore the application. onCreate binds views in initView, wires listeners in setLisner, then
 * fills the screen from intent extras in loadData, which also records the applicant's mid in the
 * static GMID. Approve and refuse both go through agreeFriend, which calls getGroupDetails and
 * then posts the decision. The two requests are started one after the other without waiting, so
 * their responses may arrive in either order. Scrolling fades the title bar from transparent to
 * the base colour.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**群的资料(群陌生人)**/
public class DetailsStrangerActivity extends BaseActivity implements ObservableScrollViewCallbacks, View.OnClickListener{
	private ImageView imgUserAvatar;
	private ObservableScrollView mScrollView;
	private TextView reasonContent;
	private FinalBitmap bitmap;
	private LinearLayout rlDetails;
	private TextView tvNickName,tvArea,tvGrade,tvMid,tvSignature;
	private Button agree;
	private Button refuse;
	private Button ignore;
	/**
	 * Filled from the group info response and used to build the preference names under which the
	 * applicant's photo and nickname are stored.
	 */
	private String easemobgid;
	/**
	 * The applicant's mid, set in loadData and read by agreeFriend and getGroupDetails; being
	 * static, it is shared by every instance of this screen and keeps the last value loaded.
	 */
	private static String GMID="";
	private static final String TAG ="DetailsStrangerActivity"; 
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_two);
		initTitleBar("详细资料", 0);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		// The order matters: initView must bind the views before setLisner and loadData use them.
		initView();
		setLisner();
		loadData();
	}
	
	/**加载数据**/
	private void loadData() {
		Intent intent = getIntent();
		tvNickName.setText(intent.getStringExtra("nickname"));
		tvArea.setText(intent.getStringExtra("city"));
		tvGrade.setText(intent.getStringExtra("grade"));
		tvSignature.setText(intent.getStringExtra("sign"));
		tvMid.setText(intent.getStringExtra("mid"));
		GMID=intent.getStringExtra("mid");
		reasonContent.setText(intent.getStringExtra("intro"));
		// The photo extra is a relative path appended to the server base address, and FinalBitmap
		// loads it into the avatar view.
		bitmap.display(imgUserAvatar,"http://api.example/"+intent.getStringExtra("photo"));
	}
	
	/**设置监听**/
	private void setLisner() {
		mScrollView.setScrollViewCallbacks(this);
		agree.setOnClickListener(this);
		refuse.setOnClickListener(this);
		ignore.setOnClickListener(this);
	}
	private void initView() {
		// Must be created here, before loadData calls display on it.
		bitmap=FinalBitmap.create(getApplicationContext());
		rlDetails=(LinearLayout) findViewById(R.id.rlDetails);
		imgUserAvatar=(ImageView) findViewById(R.id.imgUserAvatar);
		rlDetails.setBackgroundResource(R.drawable.signin_bg);
		mScrollView = (ObservableScrollView)findViewById(R.id.sv);
		tvNickName = (TextView)findViewById(R.id.tvNickName);
		tvArea = (TextView)findViewById(R.id.tvArea);
		tvGrade = (TextView)findViewById(R.id.tvGrade);
		tvMid = (TextView)findViewById(R.id.tvMid);
		tvSignature = (TextView)findViewById(R.id.tvSign);
		reasonContent=(TextView) findViewById(R.id.reasonContent);
		
		agree=(Button) findViewById(R.id.agree);
		refuse=(Button) findViewById(R.id.refuse);
		ignore=(Button) findViewById(R.id.ignore);
		
	}

	
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = getResources().getColor(R.color.activity_purple);
		// Alpha grows linearly over the first 180 pixels of scroll and then stays opaque; for
		// example, scrollY 90 gives 0.5 and scrollY 360 is capped at 1.
		float alpha = Math.min(1, (float) scrollY / 180);
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Approve and refuse differ only in the rst code sent. Both need a network connection;
		// without one, a toast asks the user to check it and nothing is sent.
		case R.id.agree:
			if(Utils.isNetworkAvailable(context)){
				agreeFriend("1");
			}else{
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		case R.id.refuse:
			if(Utils.isNetworkAvailable(context)){
				agreeFriend("2");
			}else{
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		case R.id.ignore:
			// Ignoring sends nothing to the server and just closes the screen.
			finish();
			break;
		default:
			break;
		}
	}

	/**处理入群申请(1同意,2拒绝)**/
	private void agreeFriend(String rst) {
		// Starts the group info request so the applicant's photo and nickname get cached locally;
		// it is not awaited, so the decision request below goes out at once.
		getGroupDetails();
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// mid is the current user making the decision, gmid is the applicant, and gid is the group
		// taken from the intent.
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gmid", GMID);
		paramsUtil.put("gid", getIntent().getStringExtra("gid"));
		paramsUtil.put("rst", rst);
		
		// The payload is one JSON string under p, with the session id under s, the same shape that
		// getGroupDetails sends.
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		
		finalHttp.post("https://api.example/group/agreeapply", params, new AjaxCallBack<String>(getApplicationContext()) {

			@Override
			public void onStart() {
				super.onStart();
				Log.w(TAG, "onStart");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.w(TAG, "onSuccess"+t);
				System.out.println("同意入群结果=============>"+t);
				JSONObject jo;
				try {
					jo = new JSONObject(t);

					// A result of "1" means the decision was accepted, so the server message is
					// shown and the screen closes. Any other value shows the message and leaves
					// the screen open for another try. A response that is not valid JSON is only
					// printed.
					if (jo.getString("result").equals("1")) {
						ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
						finish();
					}else {
						ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failures are only logged, and the screen stays open with no message to the user.
				super.onFailure(t, errorNo, strMsg);
				Log.w(TAG, "onFailure"+strMsg+errorNo);
			}
		});
	}
	
	/**获取群详情**/
	private void getGroupDetails() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();

		paramsUtil.put("gid", getIntent().getStringExtra("gid"));
		paramsUtil.put("mid", Contacts.mid);

		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);

		finalHttp.post("https://api.example/group/groupinfo", params, new AjaxCallBack<String>(context) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("群详情=============>"+t);
				JSONObject jo;
				try {
					jo = new JSONObject(t);
					// On result 1, easemobgid is read from data and joined with a suffix to name
					// the stored photo path and nickname from the intent, with GMID passed
					// alongside. Other results show the server message as a toast.
					if (1==jo.getInt("result")) {
						JSONObject joData=jo.getJSONObject("data");
						System.out.println("joData==="+joData);
						easemobgid=joData.getString("easemobgid");
						PreferencesUtil.putString(context, GMID, getIntent().getStringExtra("photo"), easemobgid+"groupMemberPhoto");
						PreferencesUtil.putString(context, GMID, getIntent().getStringExtra("nickname"), easemobgid+"groupMemberNickName");
					}else {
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
