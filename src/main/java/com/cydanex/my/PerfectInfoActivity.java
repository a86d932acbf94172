/*
 * Collects a new account's nickname, gender, region and avatar, uploads them, then opens the next
 * screen. onCreate binds the views, attaches listeners and caches the province, city and county
 * lists from assets in preferences. The region wheel popup sets the current province, city and
 * district names, and updateUserInfo turns those names back into codes using the cached lists. The
 * avatar comes from the camera or gallery, goes through a crop activity, and ends up in the bitmap
 * field, a file under path and the upload as PNG bytes. After a successful upload, getUserInfo
 * fetches the server's user record, saves parts of it to preferences and updates the local
 * database row whose id is 1.
 */
package com.cydanex.my;

import com.cydanex.utils.DbUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.GroupRecommendActivity;
import com.cydanex.MainActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.dialog.DialogLoadData;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.CityPicker;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import com.cydanex.timeSelect.OnWheelChangedListener;
import com.cydanex.widget.WheelView;
import com.cydanex.timeSelect.ArrayWheelAdapter;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 完善资料
 */
@SuppressWarnings("deprecation")
public class PerfectInfoActivity extends BaseActivity implements IActivity,
		OnWheelChangedListener, OnClickListener {
	private InputMethodManager manager;

	private ImageView imgUserAvatar;
	private RelativeLayout rlNickName, rlGender, rlArea;
	private EditText etNickName;
	private TextView tvGender, tvArea;
	/**
	 * Sent to the server as "sex". It starts as "1", but checkUserInfo still refuses to submit
	 * until the gender label has been changed by a choice in the popup.
	 */
	private String genderFlag = "1"; //用户性别标志 1代表女 0代表男
	/**
	 * Toggled by the agreement image, which switches between the selected and unselected drawables
	 * to match.
	 */
	private boolean isSelected = false;
	/**
	 * Database manager built from the application's config; updataSQLite writes the refreshed user
	 * row through it.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	private User user;

	private ImageView imgUserAgreement;
	private Button mBtnConfirm;

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button btnSubmmitInfo;
	private TextView tvUserAgreement;
	/**
	 * Not read by the shown methods; updateAreas uses its own local variable with the same name.
	 */
	String[] areas;
	private PopupWindow popSelectPCC;
	private CityPicker cityPicker;

	private PopupWindow popSelectPicture; // 弹出选择图像框
	private PopupWindow popSelectGender; // 弹出选择性别弹出框
	private PopupWindow popOpenCamera; // 弹出开启拍照弹
	private DialogLoadData dialogLoadData;
	/**
	 * Paired with onPause so the analytics agent can track the time spent on this screen.
	 */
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

	private Context ctx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up the views, and initView must run before
		// setLisener, because every listener is attached to a view it found.
		setContentView(R.layout.activity_perfect_info_layout);
		ctx = this;
		initTitleBar("完善信息", -1);
		initView();
		setLisener();
		// Runs on every creation, so the region lists that updateUserInfo parses are in
		// preferences before any submit.
		saveAreaIdToShare(ctx);

	}

	// 获取地区的Code，并保存到SP中
	public static void saveAreaIdToShare(Context ctx) {
		// The two arrays match by index: each asset's text is stored under the name at the same
		// position, which serves as both the key and the preference file name.
		String[] jsonName = { "province.json", "city.json", "county.json" };
		String[] shareName = { "province", "city", "county" };
		for (int i = 0; i < jsonName.length; i++) {
			try {
				StringBuffer sb = new StringBuffer();
				InputStream is = ctx.getAssets().open(jsonName[i]);
				int len = -1;
				byte[] buf = new byte[1024];
				// Reads in 1024-byte chunks and decodes each chunk as GBK before appending it.
				while ((len = is.read(buf)) != -1) {
					sb.append(new String(buf, 0, len, "gbk"));
				}
				is.close();
				PreferencesUtil.putString(ctx, shareName[i], sb.toString(),
						shareName[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initView() {
		imgUserAvatar = (ImageView) this.findViewById(R.id.imgUserAvatar);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens, even though the nickname field is the
		// first input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rlNickName = (RelativeLayout) this.findViewById(R.id.rlNickName);
		etNickName = (EditText) findViewById(R.id.etNickName);
		rlGender = (RelativeLayout) this.findViewById(R.id.rlGender);
		tvGender = (TextView) this.findViewById(R.id.tvGender);
		rlArea = (RelativeLayout) this.findViewById(R.id.rlArea);
		tvArea = (TextView) this.findViewById(R.id.tvArea);
		imgUserAgreement = (ImageView) this
				.findViewById(R.id.imgUserAgreement);
		tvUserAgreement = (TextView) this.findViewById(R.id.tvUserAgreement);
		btnSubmmitInfo = (Button) this.findViewById(R.id.btnSubmmitInfo);
	}

	@Override
	public void setLisener() {
		// 性别关联
		rlGender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				selectGenderPop(ctx);
			}
		});

		// 地区关联
		rlArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpData();
			}
		});

		// 选择图片关联
		imgUserAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				selectPicturePop(ctx);
			}
		});

		// 完成提交关联
		btnSubmmitInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs before the network check, so an incomplete form shows its own
				// message even when offline.
				if(checkUserInfo()){
					try {
						if (Utils.isNetworkAvailable(context)) {
							try {
								updateUserInfo();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}else{
							ToastUtil.showToastbyString(context, "请检查网络");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		imgUserAgreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelected) {
					isSelected = false;
					imgUserAgreement.setImageResource(R.drawable.no_selected);
				} else {
					isSelected = true;
					imgUserAgreement.setImageResource(R.drawable.selected);
				}
			}
		});

		tvUserAgreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, UserProtocolActivity.class);
				startActivity(intent);
			}
		});

	}
	
	/**
	 * 设置地区
	 */
	private void setUpData() {
		// 区域选择
		View view = View.inflate(this, R.layout.popupwindow_select_province_city_county, null);

		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);

		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);

		// Fills mProvinceDatas, which the province wheel adapter and updateCities index into.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// updateCities also calls updateAreas, so the city and district wheels start at their
		// first item for province index 0.
		updateCities();
		updateAreas();
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popSelectPCC.dismiss();
				popSelectPCC = null;
				tvArea.setText(mCurrentProviceName + " " + mCurrentCityName
						+ " " + mCurrentDistrictName);
			}
		});
		// Together the two conditions build a new window only when none exists; a window that
		// still exists but is hidden is shown again instead.
		if (popSelectPCC == null || !popSelectPCC.isShowing()) {
			if (popSelectPCC == null || popSelectPCC.isShowing()) {
				popSelectPCC = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				popSelectPCC.setFocusable(true);
				popSelectPCC.setOutsideTouchable(true);
				popSelectPCC.setBackgroundDrawable(new BitmapDrawable());
				popSelectPCC.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				popSelectPCC.update();
			} else {
				popSelectPCC.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	private void updateAreas() {
		// Takes the city at the wheel's index within the current province's list, then looks up
		// that city's districts.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// When a city has no district list, the wheel gets a single empty item so it still has
		// something to show.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	private void updateCities() {
		// Sets the current province from the wheel, fills the city wheel, moves it back to index 0
		// and refreshes the districts to match. For example, moving the province wheel to index 2
		// shows province 2's cities, starting at its first city and that city's districts.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}
	
	/**
	 * 隐藏虚拟键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard only when the window isn't already in the hidden state and some view
		// has focus, because hiding needs that view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * 判断用户输入是否为空
	 */
	private boolean checkUserInfo(){
		// Checks the fields in order: nickname, gender, area. It stops at the first empty one,
		// shows a short message and returns false; it returns true only when all three are filled.
		boolean flag = false;
		
		// 昵称
		String nickName = etNickName.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			Debuger.showToastShort(ctx, "昵称不能为空");
			return flag;
		}
		// 性别
		String gender = tvGender.getText().toString().trim();
		// The gender label still holds its prompt text until a choice is made, so seeing that text
		// means no gender was picked.
		if ("性别确认后不可更改".equals(gender)) {
			Debuger.showToastShort(ctx, "性别不能为空");
			return flag;
		}
		// 地区
		String area = tvArea.getText().toString().trim();
		if (TextUtils.isEmpty(area)) {
			Debuger.showToastShort(ctx, "地区不能为空");
			return flag;
		}
		flag = true;
		return flag;
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every event with the Enter key code is consumed here and never reaches super, so the
		// focused field never receives Enter itself.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			}
			// 验证昵称是否符合格式
			if (Utils.isNetworkAvailable(context)) {
				checkNickName(etNickName.getText().toString().trim());
			}else{
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 验证昵称是否符合格式
	 */
	private void checkNickName(String nickName) {
		// Sends the member id and the trimmed nickname as JSON in "p" and the session id in "s" to
		// the username check endpoint; the callbacks only log and parse the response.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("username", nickName);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		
		finalHttp.post("https://api.app.example/account/User/checkUsername", params, new AjaxCallBack<String>(ctx) {
			@Override
			public void onStart() {
				super.onStart();
				Log.w("login", "onStart");
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.w("login", "onSuccess" + t);
				try {
					new JSONObject(t).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.w("login", "onFailure" + strMsg + errorNo);
			}
		});
	}

	// 更新用户信息
	@SuppressLint("SdCardPath")
	private void updateUserInfo() throws JSONException, FileNotFoundException {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();

		HttpParamsUtil paramsUtil = new HttpParamsUtil();

		// 如果没有头像，则传默认头像图片
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.offical_group_photo);
		}

		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("username", etNickName.getText().toString().trim());
		paramsUtil.put("sex", genderFlag);// 1 为女 0 为男
		String provinceCode = null;
		String cityCode = null;
		String countyCode = null;
		// Finds the code whose entry name equals the selected province name. If nothing matches,
		// provinceCode stays null and "provinceID" is left out; if several match, the last one
		// wins. The city and county loops below work the same way.
		JSONArray jaProvince = new JSONArray(PreferencesUtil.getString(ctx,
				"province", "province"));
		for (int i = 0; i < jaProvince.length(); i++) {
			String name = jaProvince.getJSONObject(i).getString("name");
			System.out.println("name============>" + name);
			if (name.equals(mCurrentProviceName)) {
				String code = jaProvince.getJSONObject(i).getString("code");
				System.out.println("code============>" + code);
				System.out.println("mCurrentProviceName============>"
						+ mCurrentProviceName);
				
				provinceCode = code;
				 paramsUtil.put("provinceID", code);// 省份ID
				 
			}
		}
		JSONArray jaCity = new JSONArray(PreferencesUtil.getString(ctx,
				"city", "city"));
		for (int i = 0; i < jaCity.length(); i++) {
			String name = jaCity.getJSONObject(i).getString("name");
			System.out.println("name============>" + name);
			if (name.equals(mCurrentCityName)) {
				String code = jaCity.getJSONObject(i).getString("code");
				System.out.println("code============>" + code);
				System.out.println("mCurrentCityName============>"
						+ mCurrentCityName);
				
				cityCode = code;
				 paramsUtil.put("cityID", code);// 城市id
				
			}
		}
		JSONArray jaArea = new JSONArray(PreferencesUtil.getString(ctx,
				"county", "county"));
		for (int i = 0; i < jaArea.length(); i++) {
			String name = jaArea.getJSONObject(i).getString("name");
			System.out.println("name============>" + name);
			if (name.equals(mCurrentDistrictName)) {
				String code = jaArea.getJSONObject(i).getString("code");
				System.out.println("code============>" + code);
				System.out.println("mCurrentAreaName============>"
						+ mCurrentDistrictName);
				
				countyCode = code;
				 paramsUtil.put("county", code);// 县区域id
			}
		}
		// 地区相关信息保存到SP中
		String[] provinces = {"province","city","county"};
		String[] names = {provinceCode,cityCode,countyCode};
		for (int i = 0; i < provinces.length; i++) {
			PreferencesUtil.putString(context, provinces[i], names[i], "userCityInfo");
		}
		paramsUtil.put("protocol", "1");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		// bitmap2byte recycles the bitmap once it has been compressed, so after this line the
		// field holds a recycled bitmap until it is reloaded or replaced.
		params.put("filedata", new ByteArrayInputStream(bitmap2byte(bitmap)));

		finalHttp.post("https://api.app.example/account/User/updateUserInfo", params,
				new AjaxCallBack<String>(ctx) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("updateUserInfo", "onStart");
						dialogLoadData = new DialogLoadData(context);
						
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("updateUserInfo", "onSuccess" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							// A result of 1 means success. Any other value shows the server's
							// "msg" and restores the avatar from the saved crop file.
							if (1 == jsonObject.getInt("result")) {
								Toast.makeText(ctx, "完善信息成功", Toast.LENGTH_SHORT)
										.show();
								// Starts the profile fetch before finish; its callback may
								// therefore run after this screen has closed.
								getUserInfo();
								// A label of "男" opens the main screen; every other choice opens
								// the group recommendation screen.
								if (tvGender.getText().equals("男")) {
									Intent intent = new Intent(ctx,
											MainActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(ctx,
											GroupRecommendActivity.class);
									startActivity(intent);
								}
								finish();
								
								DialogLoadData.dialogDismiss();
							} else {
								Toast.makeText(ctx, jsonObject.getString("msg"),
										Toast.LENGTH_LONG).show();
								
								// Reloads the saved crop into bitmap, replacing the copy recycled
								// during upload, so the view and a retry use a valid image. With
								// no saved file, the field stays recycled and the next submit
								// falls back to the bundled image.
								File mFile = new File(path + "usericon.png");
								if (mFile.exists()) {
									Bitmap bitmaps = BitmapFactory
											.decodeFile(path + "usericon.png");
									bitmap = bitmaps;
									imgUserAvatar.setImageBitmap(bitmap);
								}
								DialogLoadData.dialogDismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) { 
						super.onFailure(t, errorNo, strMsg);
						Log.w("updateUserInfo", "onFailure" + strMsg + errorNo);
						
						// Same restore as the rejected-result case, so the user can resubmit
						// without picking a photo again.
						File mFile = new File(path + "usericon.png");
						if (mFile.exists()) {
							Bitmap bitmaps = BitmapFactory.decodeFile(path + "usericon.png");
							bitmap = bitmaps;
							imgUserAvatar.setImageBitmap(bitmap);
						}
						// The loading dialog is closed on success, on a rejected result and on
						// failure, but not when the response isn't valid JSON.
						DialogLoadData.dialogDismiss();
					}
				});
	}

	// 将bitmap转为byte
	private byte[] bitmap2byte(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		bmp.recycle();

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts the member id and session, then turns a result of 1 into a User through Gson. It
	 * stores mid, session id, token id, guide and city in the "userInfo" preference file, matched
	 * by array index, and then updates the database.
	 */
	private void getUserInfo() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();

		HttpParamsUtil paramsUtil = new HttpParamsUtil();

		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);

		finalHttp.post("https://api.app.example/account/User/getUserInfo", params,
				new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("registToNet", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// 响应中含有会话和令牌，不写入日志
						Log.w("registToNet", "onSuccess");
						try {
							JSONObject jsonObject = new JSONObject(t);
							
							if (1 == jsonObject.getInt("result")) {
								String data = jsonObject.optString("data");
								// The TypeToken produces the User type Gson needs to map the
								// "data" JSON string onto the entity's fields.
								Type userType = new TypeToken<User>(){}.getType();
								Gson gson = new Gson();
								user = gson.fromJson(data, userType);
								
								String[] userInfo = { user.getMid(),
										user.getSession_id(),
										user.getToken_id(), user.getGuide(),
										user.getCity(), };
								String[] keyString = { "mid", "sessionId",
										"tokenId", "guide", "city" };

								for (int i = 0; i < userInfo.length; i++) {
									PreferencesUtil.putString(context,
											keyString[i], userInfo[i],
											"userInfo");
								}
								System.out.println("完善信息成功了");
								updataSQLite(user);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.w("registToNet", "onFailure" + strMsg + errorNo);
					}
				});
	}

	// 将用户信息更新到数据库
	protected void updataSQLite(User user2) {

		//bean类user的每一个属性要和user表的字段对应，才能正确的赋值并传入数据库
		User user = new User();
		user.setMid(user2.getMid());
		user.setProvince(user2.getProvince());
		user.setCity(user2.getCity());
		user.setCounty(user2.getCounty());
		user.setNickname(user2.getNickname());
		user.setPhoto(user2.getPhoto());
		user.setSex(user2.getSex());
		user.setCountry(user2.getCountry());
		user.setPhone(user2.getPhone());
		user.setSign(user2.getSign());
		user.setVerify(user2.getVerify());
		user.setVoice(user2.getVoice());
		user.setGrade(user2.getGrade());
		user.setShock(user2.getShock());
		user.setDisturb(user2.getDisturb());
		user.setDisturbstime(user2.getDisturbstime());
		user.setIsFirstChat("0");
		user.setIsFirstAddFriends("0");
		user.setIsFirstGroup("0");
		user.setIsFirstGroupchat("0");
		user.setIsFirstStrangerchat("0");
		user.setIsSecretary("0");
		try {
			DbUtil.update(db, user, WhereBuilder.b("id", "=", "1"));
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Bound to the latest gender popup view; initGender colours them.
	 */
	private TextView tvMale, tvFemale;

	/**
	 * Holds the avatar to upload. It is set by the crop result, the failure reloads or the default
	 * image, and bitmap2byte recycles it.
	 */
	private Bitmap bitmap;

	/**
	 * 选择性别弹出框
	 */
	private void selectGenderPop(Context context) {
		View view = View
				.inflate(context, R.layout.popwindow_select_gender, null);
		tvMale = (TextView) view.findViewById(R.id.tvMale);
		tvFemale = (TextView) view.findViewById(R.id.tvFemale);

		view.findViewById(R.id.llMale).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderFlag = "0"; // 男
				initGender();
				tvGender.setText("男");
				popSelectGender.dismiss();
				popSelectGender = null;

			}
		});

		view.findViewById(R.id.llFemale).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						genderFlag = "1"; // 女
						initGender();
						tvGender.setText("女");
						popSelectGender.dismiss();
						popSelectGender = null;
					}
				});

		if (popSelectGender == null || !popSelectGender.isShowing()) {
			// Runs before the new window is assigned, so it colours the options only when an
			// earlier popup reference is still held.
			initGender();
			popSelectGender = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			popSelectGender.setFocusable(true);
			popSelectGender.setOutsideTouchable(true);
			popSelectGender.setBackgroundDrawable(new BitmapDrawable());
			popSelectGender.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			popSelectGender.update();
		}
	}

	/* 选项的颜色 */
	private void initGender() {
		if (popSelectGender != null) {
			if ("1".equals(genderFlag)) {
				tvMale.setTextColor(getResources().getColor(R.color.popwindow_no_select));
				tvFemale.setTextColor(getResources().getColor(R.color.popwindow_select));
			} else {
				tvMale.setTextColor(getResources().getColor(R.color.popwindow_select));
				tvFemale.setTextColor( getResources().getColor(R.color.popwindow_no_select));
			}
		}

	}

	/**
	 * 选择图片弹出框
	 */
	private void selectPicturePop(Context context) {
		View view = View.inflate(context, R.layout.popwindow_select_avatar,
				null);
		view.findViewById(R.id.llDefault).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelectPicture.dismiss();

			}
		});

		view.findViewById(R.id.llTakePicture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCameraPop(ctx);
				popSelectPicture.dismiss();
			}
		});

		view.findViewById(R.id.llPicture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iamgeInt = new Intent(Intent.ACTION_PICK, null);
				iamgeInt.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Its result arrives in onActivityResult as RESULT_IMAGE, which sends the picked
				// image to the crop step.
				startActivityForResult(iamgeInt, RESULT_IMAGE);
				popSelectPicture.dismiss();
			}
		});

		view.findViewById(R.id.llCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelectPicture.dismiss();
			}
		});

		if (popSelectPicture == null || !popSelectPicture.isShowing()) {
			if (popSelectPicture == null || popSelectPicture.isShowing()) {
				popSelectPicture = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				popSelectPicture.setFocusable(true);
				popSelectPicture.setOutsideTouchable(true);
				popSelectPicture.setBackgroundDrawable(new BitmapDrawable());
				popSelectPicture.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				popSelectPicture.update();
			} else {
				popSelectPicture.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * 启动相机
	 */
	private void openCameraPop(Context context) {
		View view = View.inflate(context, R.layout.popwindow_open_camera, null);
		view.findViewById(R.id.btnOpen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent2.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
								"head.jpg")));
				startActivityForResult(intent2, RESULT_CAMERA);
				popOpenCamera.dismiss();
			}
		});

		view.findViewById(R.id.btnClose).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popOpenCamera.dismiss();
					}
				});

		if (popOpenCamera == null || !popOpenCamera.isShowing()) {
			if (popOpenCamera == null || popOpenCamera.isShowing()) {
				popOpenCamera = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				popOpenCamera.setFocusable(true);
				popOpenCamera.setOutsideTouchable(true);
				popOpenCamera.setBackgroundDrawable(new BitmapDrawable());
				popOpenCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				popOpenCamera.update();
			} else {
				popOpenCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * The three request codes let onActivityResult tell apart gallery picks, camera shots and crop
	 * results.
	 */
	private static final int RESULT_IMAGE = 1;// 相册请求码
	private static final int RESULT_CAMERA = 2; // 相机请求码
	private static final int RESULT_CUTIMAGE = 3;// 剪切图片请求码
	/**
	 * Directory under external storage where setPicToView writes usericon.png and where the upload
	 * callbacks read it back.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ "/cydanex/usericon/";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_IMAGE:
			if (resultCode == RESULT_OK) {
				// Both the gallery and the camera branches continue only on RESULT_OK and then
				// hand their image to the crop activity.
				startPhotoZoom(data.getData());
			}
			break;
		case RESULT_CAMERA:
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case RESULT_CUTIMAGE:
			// The crop branch doesn't check resultCode; it only needs data to be present. The
			// cropped bitmap comes from the "data" extra, is saved to the file and is shown on
			// screen.
			if (data != null) {
				bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					setPicToView(bitmap);
					imgUserAvatar.setImageBitmap(bitmap);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a square crop (aspect 1:1) scaled to 150 x 150 pixels. Because return-data is set,
	 * the result carries the bitmap in its extras instead of a file.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CUTIMAGE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param mBitmap
	 */
	private void setPicToView(Bitmap mBitmap) {
		// When external storage isn't mounted, nothing is written, and the upload-failure paths
		// then find no file to reload.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;
		File file = new File(path);
		// Creates the avatar directory first so the stream can open the file inside it.
		file.mkdirs();
		String fileName = path + "usericon.png";
		try {
			b = new FileOutputStream(fileName);
			mBitmap.compress(CompressFormat.JPEG, 100, b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Flushes and closes the stream in finally, so the file is released even when the
			// write fails.
			if (b != null) {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onChanged(com.cydanex.timeSelect.WheelViews wheel, int oldValue, int newValue) {
		// Province and city changes refill the wheels below them and reset the district name to
		// the first entry of the current city. A district change reads the name at newValue and
		// looks up its zip code; for example, newValue 3 picks the city's fourth district.
		if (wheel == mViewProvince) {
			updateCities();
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
		} else if (wheel == mViewCity) {
			updateAreas();
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	/**
	 * Left empty; the confirm button that registered this activity as its listener has that
	 * listener replaced in setUpData.
	 */
	@Override
	public void onClick(View arg0) {
	}
	
}
