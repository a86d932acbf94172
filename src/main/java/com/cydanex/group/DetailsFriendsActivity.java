/*
 * Shows the profile of a user who asked to join a group and lets the viewer accept the request.
 * onCreate builds the title bar, finds the views, wires listeners, then fills the text fields and
 * avatar from intent extras. The extras used are nickname, city, mid, sign, grade, intro and
 * photo. Scrolling fades the title bar's background in. The agree button posts an acceptance with
 * the applicant's mid, the "gid" extra and the viewer's session. It finishes on result "1";
 * otherwise it only shows the server's message. initView must run first, because setLisner and
 * loadData use the views and the bitmap loader it creates.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.cydanex.widget.CircularImage;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFriendsActivity extends BaseActivity implements ObservableScrollViewCallbacks , View.OnClickListener{

	private static final String TAG = "DetailsStrangerActivity";

	private ObservableScrollView mScrollView;// 可观察的滚动视图
	private TextView tvNickName;// 用户昵称
	private TextView tvLocal;// 所在城市
	private TextView tvMid;// 用户id
	private TextView tvTittle;// 等级
	private CircularImage imgUserAvatar;// 用户照片
	private FinalBitmap bitmaps;// 图片加载
	private LinearLayout rlDetails;// 整个父布局
	private TextView reasonContent;//原因的内容
	private TextView tvSignature;//签名
	
	private Button agree;//同意按钮
	/**
	 * Static, so it is shared by every instance of this activity; each loadData overwrites it with
	 * the current "mid" extra, and agreeFriend sends it as "gmid".
	 */
	private static String GMID="";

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
		setContentView(R.layout.activity_details);
		
		initTitleBar("详细资料", 0);
		titleBar.setActionTextColor(getResources().getColor(
				R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.ImageAction(R.drawable.collect_selector) {

			@Override
			public void performAction(View view) {

			}
		});
		titleBar.addAction(new TitleBar.ImageAction(R.drawable.friend_setting_selector) {

			@Override
			public void performAction(View view) {
			}
		});
		initView();
		setLisner();
		loadData();
	}

	private void loadData() {
		Intent intent=getIntent();
		tvNickName.setText(intent.getStringExtra("nickname"));// 昵称
		tvLocal.setText(intent.getStringExtra("city"));// 地区
		tvMid.setText(intent.getStringExtra("mid"));// 用户id
		GMID=intent.getStringExtra("mid");
		tvSignature.setText(intent.getStringExtra("sign"));//签名
		tvTittle.setText(intent.getStringExtra("grade"));// 等级
		reasonContent.setText(intent.getStringExtra("intro"));
		
		String photo=intent.getStringExtra("photo");
		// The "photo" extra is appended to a fixed server base address; if the extra is missing,
		// Java string concatenation appends the text "null".
		bitmaps.display(imgUserAvatar,"http://api.app.example/"+ photo);
		
	}

	/**
	 * 设置监听
	 */
	private void setLisner() {
		mScrollView.setScrollViewCallbacks(this);
		agree.setOnClickListener(this);
	}

	private void initView() {
		bitmaps=FinalBitmap.create(getApplicationContext());
		mScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		rlDetails = (LinearLayout) findViewById(R.id.rlDetails);
		rlDetails.setBackgroundResource(R.drawable.signin_bg);
		// This later lookup replaces the one above, so the scroll callbacks set in setLisner
		// attach to the view with id sv.
		mScrollView = (ObservableScrollView) findViewById(R.id.sv);
		tvNickName = (TextView) findViewById(R.id.tvNickName);// 用户昵称
		tvLocal = (TextView) findViewById(R.id.tvLocal);// 所在城市
		tvMid = (TextView) findViewById(R.id.tvMid);// 用户id
		tvTittle = (TextView) findViewById(R.id.tvTittle);// 等级
		reasonContent=(TextView) findViewById(R.id.reasonContent);
		tvSignature =(TextView) findViewById(R.id.tvSignature);
		imgUserAvatar =(CircularImage) findViewById(R.id.imgUserAvatar);
		agree=(Button) findViewById(R.id.agree);
		
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		int baseColor = getResources().getColor(R.color.activity_purple);
		// The title bar's opacity grows linearly with scroll and is capped at 1; for example,
		// scrollY 90 gives 0.5 and scrollY 360 gives 1.
		float alpha = Math.min(1, (float) scrollY / 180);
		titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,
				baseColor));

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
		case R.id.agree:
			if (Utils.isNetworkAvailable(context)) {
				// Only acceptance ("1") is sent from this screen, though agreeFriend takes any rst
				// value.
				agreeFriend("1");
			} else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 同意或者不同意请求方法
	 * @param result 
	 */
	private void agreeFriend(String result) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		
		HttpParamsUtil paramsUtil=new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gmid", GMID);
		// The group id is read from the intent at request time rather than stored during loadData.
		paramsUtil.put("gid", getIntent().getStringExtra("gid"));
		paramsUtil.put("rst", result);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("params==========="+">"+params);
		params.put("s", Contacts.session_id);
		
		finalHttp.post(
				"https://api.app.example/group/agreeapply",
				params, new AjaxCallBack<String>(getApplicationContext()) {

					@Override
					public void onStart() {
						super.onStart();
						Log.w(TAG, "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w(TAG, "onSuccess" + t);
						System.out.println("同意入群结果=============>" + t);
						try {
							JSONObject jo=new JSONObject(t);
							// Android's JSONObject.getString coerces a number to text, so both 1
							// and "1" from the server count as success.
							String result=jo.getString("result");
							if(result.equals("1")){
								ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
								// Closes the profile only after the server confirms; on any other
								// result the message is shown and the user can try again.
								finish();
							}else{
								ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
							
							}
							
						} catch (JSONException e) {
							// A reply that is not valid JSON, or lacks "result" or "msg", is only
							// printed, and the screen stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w(TAG, "onFailure" + strMsg + errorNo);
					}

				});
	}
}
