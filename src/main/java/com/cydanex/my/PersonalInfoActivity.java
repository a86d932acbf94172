/*
 * Shows and edits the signed-in user's profile. On create it fetches user info from the server and
 * fills the avatar, id, nickname, area, signature, phone and gender views, turning area codes into
 * names through JSON arrays kept in preferences. The avatar row opens bottom popups for gallery or
 * camera, and both paths go through the system crop intent. The cropped bitmap is written to
 * head.png and uploaded, then user info is fetched again so the new photo path is stored in local
 * database row 1. The area row builds a three-wheel province/city/district picker whose confirm
 * button maps the chosen names back to codes, posts them and patches the same local row.
 */
package com.cydanex.my;

import com.cydanex.utils.DbUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import com.cydanex.timeSelect.OnWheelChangedListener;
import com.cydanex.widget.WheelView;
import com.cydanex.timeSelect.ArrayWheelAdapter;

import net.tsz.afinal.FinalBitmap;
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

public class PersonalInfoActivity extends BaseActivity implements IActivity,
		OnWheelChangedListener, OnClickListener {
	// 个人资料
	private RelativeLayout rlUserAvatar, rlQrCode, rlArea, rlPhone, rlSign;
	private ImageView imgUserAvatar;
	private TextView tvNickName, tvMid, tvArea, tvGender, tvPhone, tvSign;
	private PopupWindow popSelectPicture, popOpenCamera, popSelectArea;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. Gallery and camera
	 * results both lead to a crop request, so the crop result always comes back as
	 * RESULT_CUTIMAGE, whichever source started it.
	 */
	private static final int RESULT_IMAGE = 1;// 相册
	private static final int RESULT_CAMERA = 2;// 相机
	private static final int RESULT_CUTIMAGE = 3;// 裁剪
	/**
	 * Folder that holds head.png. The camera writes the full photo there, setPicToView overwrites
	 * it with the cropped bitmap, and updataUserPhoto uploads that file.
	 */
	private String path = Environment.getExternalStorageDirectory() + "/cydanex/";
	private Bitmap bitmap;
	private Context context = this;
	private FinalBitmap mbitmap;
	private String photo, mid, nickName, phone, gender, sign, province, city,
			county;
	private User user;
	/**
	 * Database handle built from the application's DAO config. Every local write in this screen
	 * goes through DbUtil.update on the row whose id is 1.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	/**
	 * Used both as the broadcast action and as the "data" extra after a successful upload, so
	 * receivers registered for this action can react to the changed profile.
	 */
	private String userAvatar = "userAvatar";
	/**
	 * 选择地区Wheelview组件
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
	private PopupWindow popSelectPCC;

	String[] areas;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_layout);
		initTitleBar("个人资料", -1);
		// Must exist before loadData, because its success callback uses mbitmap to load the avatar
		// asynchronously into imgUserAvatar.
		mbitmap = FinalBitmap.create(context);
		initView();
		setLisener();
		// Without a network the initial fetch is skipped entirely. The views then keep their
		// layout defaults, and only a toast is shown.
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void setUpViews() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
	}

	/**
	 * 添加界面控件监听器
	 */
	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void setUpData() {
		// A fresh picker view is inflated on every tap of the area row, and the wheel and button
		// fields are reassigned to it. onChanged compares the wheel it receives against these
		// fields by identity, so they must point at the wheels currently on screen.
		View view = View.inflate(context,
				R.layout.popupwindow_select_province_city_county, null);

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

		// Province names must be in mProvinceDatas before the adapter is built. updateCities and
		// updateAreas then read mCitisDatasMap and mDistrictDatasMap, keyed by province name and
		// city name.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);

		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// updateCities already ends by calling updateAreas, so this second call only rebuilds the
		// district adapter for the same city. The picker opens on the first city and first
		// district of the selected province.
		updateCities();
		updateAreas();
		// setOnClickListener keeps only the last listener, so this handler replaces the one set a
		// few lines above. Confirm goes here, not to the activity's empty onClick.
		mBtnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelectPCC.dismiss();
				// Clearing the field makes the next tap create a new PopupWindow, so the popup is
				// not reused with a view from an earlier inflation.
				popSelectPCC=null;
				tvArea.setText(mCurrentProviceName + " " + mCurrentCityName + " "
						+ mCurrentDistrictName);
				String province = null;
				String city = null;
				String county = null;
				try {
					// Each stored preference entry is a JSON array of objects with "name" and
					// "code". A name must equal the wheel selection exactly. If several entries
					// match, the last one wins; if none match, that code stays null. Example: a
					// province entry whose name equals mCurrentProviceName and whose code is C
					// sets province to C.
					JSONArray jaProvince = new JSONArray(PreferencesUtil.getString(
							context, "province", "province"));
					for (int i = 0; i < jaProvince.length(); i++) {
						String name = jaProvince.getJSONObject(i).getString(
								"name");
						System.out.println("name============>" + name);
						if (name
								.equals(mCurrentProviceName)) {
							String code = jaProvince.getJSONObject(i)
									.getString("code");
							System.out.println("省的code============>" + code);
							province = code;
						}}
						JSONArray jaCity = new JSONArray(PreferencesUtil.getString(
								context, "city", "city"));
						for (int i = 0; i < jaCity.length(); i++) {
							String name = jaCity.getJSONObject(i).getString(
									"name");
							System.out.println("name============>" + name);
							if (name
									.equals(mCurrentCityName)) {
								String code = jaCity.getJSONObject(i)
										.getString("code");
								System.out.println("市的code============>" + code);
								city = code;
							}
						}
						JSONArray jaArea = new JSONArray(PreferencesUtil.getString(
								context, "county", "county"));
						for (int i = 0; i < jaArea.length(); i++) {
							String name = jaArea.getJSONObject(i).getString(
									"name");
							System.out.println("name============>" + name);
							if (name
									.equals(mCurrentDistrictName)) {
								String code = jaArea.getJSONObject(i)
										.getString("code");
								System.out.println("区的code============>" + code);
								county = code;
							}
						}
				} catch (Exception e) {
				}
				// Runs even when the lookup threw. The codes that were still unresolved at that
				// point reach updateArea as null.
				updateArea(province, city, county);
			}
		});
		// 设置PopupWindow的View
		if (popSelectPCC != null && popSelectPCC.isShowing()) {
			return;
		} else if (popSelectPCC != null && !popSelectPCC.isShowing()) {
			popSelectPCC.setContentView(view);
			popSelectPCC.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} else {
			// A full-screen popup. Focus, outside-touchable and a non-null background drawable
			// together let touches outside its content, or the back key, dismiss it.
			popSelectPCC = new PopupWindow(view, android.view.WindowManager.LayoutParams.FILL_PARENT,
					android.view.WindowManager.LayoutParams.FILL_PARENT);
			popSelectPCC.setFocusable(true);
			popSelectPCC.setOutsideTouchable(true);
			popSelectPCC.setBackgroundDrawable(new BitmapDrawable());
			popSelectPCC.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			popSelectPCC.update();
		}
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Takes the city at the city wheel's index within the current province's list. This relies
		// on mCurrentProviceName having an entry in mCitisDatasMap. mCurrentDistrictName is not
		// set here; onChanged sets it.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		// A city with no districts gets a single empty row. The wheel still has an item, and index
		// 0 stays valid.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Cascades downward: province index to name, name to city list. The city wheel is reset to
		// 0, then the districts are rebuilt for that first city.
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
	 * 获取userinfo
	 */
	private void loadData() {
		// Every request here follows one pattern: JSON built by HttpParamsUtil goes under "p" and
		// the session id under "s".
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.service.example/account/User/getUserInfo", params,
				new AjaxCallBack<String>(context) {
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
							// A "result" of "1" means success. Any other value shows the server's
							// "msg" in a toast and leaves the views unchanged.
							if (jo.getString("result").equals("1")) {
								JSONObject object = jo
										.getJSONObject("data");
								// The server returns a relative photo path, which is appended to
								// the server base address to form the avatar URL.
								photo = object.getString("photo");
								// 显示头像
								mbitmap.display(
										imgUserAvatar,
										"http://api.service.example/"
												+ photo);
								// 显示mid
								mid = object.getString("mid");
								System.out.println("mid======" + mid);
								tvMid.setText(mid);
								// 显示昵称
								nickName = object.getString("nickname");
								System.out.println("nickName======" + nickName);
								tvNickName.setText(nickName);
								// 显示城市
								city = object.getString("cityID");

								// 获取本地的城市名
								String xcity = null;
								String xprovince = null;
								String xcounty = null;
								// The city lookup sits outside the inner try. A JSONException here
								// jumps to the outer catch, leaving area, signature, phone and
								// gender unset.
								JSONArray jaCity = new JSONArray(
										PreferencesUtil.getString(context,
												"city", city, "city"));
								System.out.println("查出来的市==============>"
										+ jaCity);
								for (int i = 0; i < jaCity.length(); i++) {
									String code = jaCity.getJSONObject(i)
											.getString("code");
									if (city.equals(code)) {
										String name = jaCity.getJSONObject(i)
												.getString("name");
										xcity = name;
									}
								}
								// 显示省份
								province = object.getString("provinceID");
								// Errors in the province or county lookup are swallowed here, so
								// the area text is still written with whatever names were found.
								try {
									// 获取本地的省份名
									JSONArray jaProvince = new JSONArray(
											PreferencesUtil.getString(context,
													"province", province,
													"province"));
									System.out.println("查出来的省==============>"
											+ jaProvince);
									for (int i = 0; i < jaProvince.length(); i++) {
										String code = jaProvince
												.getJSONObject(i).getString(
														"code");
										if (province.equals(code)) {
											String name = jaProvince
													.getJSONObject(i)
													.getString("name");
											xprovince = name;
										}
									}
									// 显示区县
									county = object.getString("county");
									// 获取本地的区里名
									String xcountys = county;
									JSONArray jaCounty = new JSONArray(
											PreferencesUtil.getString(context,
													"county", province,
													"county"));
									System.out.println("查出来的区==============>"
											+ jaCounty);
									for (int i = 0; i < jaCounty.length(); i++) {
										String code = jaCounty
												.getJSONObject(i).getString(
														"code");
										if (county.equals(code)) {
											String name = jaCounty
													.getJSONObject(i)
													.getString("name");
											xcountys = name;
											xcounty = xcountys;
										}
									}
								} catch (Exception e) {
								}
								// String concatenation turns any unresolved part into "null".
								// Example: only the province resolves to name P, so the text reads
								// "P null null".
								tvArea.setText(xprovince + " " + xcity + " "
										+ xcounty);
								// 个性签名显示
								sign = object.getString("sign");
								tvSign.setText(sign);
								// 显示手机
								phone = object.getString("phone");
								tvPhone.setText(phone);
								// 性别
								gender = object.getString("sex");
								// "1" shows 女 (female). Any other value, including an empty
								// string, shows 男 (male).
								if (gender.equals("1")) {
									tvGender.setText("女");
								} else {
									tvGender.setText("男");
								}
							} else {
								Toast.makeText(
										context,
										jo.getString("msg"),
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

	@Override
	public void initView() {
		rlUserAvatar = (RelativeLayout) findViewById(R.id.rlUserAvatar);
		rlQrCode = (RelativeLayout) findViewById(R.id.rlQrCode);
		rlArea = (RelativeLayout) findViewById(R.id.rlArea);
		rlSign = (RelativeLayout) findViewById(R.id.rlSign);
		
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvMid = (TextView) findViewById(R.id.tvMid);
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvGender = (TextView) findViewById(R.id.tvGender);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
	}

	@Override
	public void setLisener() {
		// Each row starts a different flow: avatar source popup, QR code details, area picker and
		// signature editor.
		rlUserAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicturePop(context);
			}
		});
		rlQrCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PersonQrCodeDetailsActivity.class);
				startActivity(intent);
			}
		});
		rlArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpData();
			}
		});
		// The signature is edited in another activity. When the user returns, onRestart reads it
		// back from preferences.
		rlSign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this,
						PersonalSignActivity.class);
				startActivity(intent);
			}
		});
	}

	protected void selectPicturePop(Context ctx) {
		// Inflated on each call. If popSelectPicture already exists, it keeps its first content
		// view, and this new view is passed to showAtLocation only as the parent argument.
		View view = View.inflate(context, R.layout.popwindow_select_avatar,
				null);
		view.findViewById(R.id.llDefault).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popSelectPicture.dismiss();
					}
				});
		view.findViewById(R.id.llTakePicture).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The camera confirmation popup is a separate window, shown before this
						// chooser is dismissed.
						openCameraPop(context);
						popSelectPicture.dismiss();
					}
				});
		view.findViewById(R.id.llPicture).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picks from the external image store. The returned URI goes to the crop
						// step through the RESULT_IMAGE branch.
						Intent intent1 = new Intent(Intent.ACTION_PICK, null);
						intent1.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent1, RESULT_IMAGE);
						popSelectPicture.dismiss();
					}
				});
		view.findViewById(R.id.llCancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popSelectPicture.dismiss();
					}
				});
		// 设置PopupWindow的View
		if (popSelectPicture != null && popSelectPicture.isShowing()) {
			return;
		} else if (popSelectPicture != null && !popSelectPicture.isShowing()) {
			popSelectPicture.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} else {
			popSelectPicture = new PopupWindow(view,
					android.view.WindowManager.LayoutParams.FILL_PARENT,
					android.view.WindowManager.LayoutParams.FILL_PARENT);
			popSelectPicture.setFocusable(true);
			popSelectPicture.setOutsideTouchable(true);
			popSelectPicture.setBackgroundDrawable(new BitmapDrawable());
			popSelectPicture.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			popSelectPicture.update();
		}
	}

	protected void openCameraPop(Context context) {
		View view = View.inflate(context, R.layout.popwindow_open_camera, null);
		view.findViewById(R.id.btnOpen).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The folder must exist before the camera app writes to EXTRA_OUTPUT.
						// Because the output file is given, the RESULT_CAMERA branch reads
						// head.png from disk and does not use the returned intent.
						new File(path).mkdirs();
						Intent intent2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory()
										+ "/cydanex/", "head.png")));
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
		// 设置PopupWindow的View
		if (popOpenCamera != null && popOpenCamera.isShowing()) {
			return;
		} else if (popOpenCamera != null && !popOpenCamera.isShowing()) {
			popOpenCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} else {
			popOpenCamera = new PopupWindow(view,
					android.view.WindowManager.LayoutParams.FILL_PARENT,
					android.view.WindowManager.LayoutParams.FILL_PARENT);
			popOpenCamera.setFocusable(true);
			popOpenCamera.setOutsideTouchable(true);
			popOpenCamera.setBackgroundDrawable(new BitmapDrawable());
			popOpenCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			popOpenCamera.update();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture is ignored because of the RESULT_OK checks. The crop branch
		// checks only that data is non-null.
		switch (requestCode) {
		case RESULT_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		case RESULT_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/cydanex/", "head.png");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case RESULT_CUTIMAGE:
			if (data != null) {
				Bundle extras = data.getExtras();
				bitmap = extras.getParcelable("data");
				if (bitmap != null) {
					try {
						// Order matters: setPicToView must write head.png before updataUserPhoto
						// attaches it. The avatar view is updated below even if saving or
						// uploading throws.
						setPicToView(bitmap);
						updataUserPhoto();
					} catch (Exception e) {
						e.printStackTrace();
					}
					imgUserAvatar.setImageBitmap(bitmap);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes only when external storage is mounted. Otherwise the upload uses whatever head.png
	 * already exists.
	 */
	private void setPicToView(Bitmap mBitmap) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			File file = new File(path);
			file.mkdirs();
			String fileName = path + "head.png";
			try {
				fos = new FileOutputStream(fileName);
				// Compressed as JPEG at quality 100 despite the .png name, so the uploaded bytes
				// are JPEG.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 上传地区
	 */
	@SuppressLint("SdCardPath")
	private void updataUserArea() {
		// Codes are resolved on a background thread and put into paramsUtil. Stored names are
		// compared by their first two characters. A name shorter than two characters throws, and
		// the catch ends the rest of the lookup.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		final AjaxParams params = AppManager.getAjaxParams();
		final HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jaProvince = new JSONArray(
							PreferencesUtil.getString(
									context, "province", "province"));
					for (int i = 0; i < jaProvince.length(); i++) {
						String name = jaProvince.getJSONObject(i).getString(
								"name");
						System.out.println("name============>" + name);
						if (name.substring(0, 2)
								.equals(mCurrentProviceName)) {
							String code = jaProvince.getJSONObject(i)
									.getString("code");
							System.out.println("code============>" + code);
							System.out.println("mCurrentProviceName============>"
									+ mCurrentProviceName);
							paramsUtil.put("provinceID", code);
						}
					}
					JSONArray jaCity = new JSONArray(PreferencesUtil.getString(
							context, "city", "city"));
					for (int i = 0; i < jaCity.length(); i++) {
						String name = jaCity.getJSONObject(i).getString("name");
						System.out.println("name============>" + name);
						if (name.substring(0, 2)
								.equals(mCurrentCityName)) {
							String code = jaCity.getJSONObject(i).getString(
									"code");
							System.out.println("code============>" + code);
							System.out.println("mCurrentCityName============>"
									+ mCurrentCityName);
							paramsUtil.put("cityID", code);
						}
					}
					JSONArray jaArea = new JSONArray(PreferencesUtil.getString(
							context, "county", "county"));
					for (int i = 0; i < jaArea.length(); i++) {
						String name = jaArea.getJSONObject(i).getString("name");
						System.out.println("name============>" + name);
						if (name.substring(0, 2)
								.equals(mCurrentDistrictName)) {
							String code = jaArea.getJSONObject(i).getString(
									"code");
							System.out.println("code============>" + code);
							System.out
									.println("mCurrentAreaName============>"
											+ mCurrentDistrictName);
							paramsUtil.put("county", code);
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
		finalHttp.post("https://api.service.example/account/User/updateUserInfoAll", params,
				new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject jo = new JSONObject(t);
							// On success this refreshes the stored photo when online, shows a
							// toast and sends the userAvatar broadcast.
							if (jo.getString("result").equals("1")) {
								if (Utils.isNetworkAvailable(context)) {
									upDataUserInfo();
								} else {
									ToastUtil.showToastbyString(context, "请检查网络");
								}
								Toast.makeText(context, "上传成功",
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.putExtra("data", userAvatar);
								intent.setAction(userAvatar);
								sendBroadcast(intent);
							} else {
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

	/**
	 * 上传头像
	 */
	@SuppressLint("SdCardPath")
	private void updataUserPhoto() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		final AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		try {
			// The file is sent as the multipart field "filedata". If it is missing, the exception
			// is printed and the request is still posted without it.
			params.put("filedata", new File(path + "head.png"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		finalHttp.post("https://api.service.example/account/User/upLoadPhoto",
				params, new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject jo = new JSONObject(t);
							if (jo.getString("result").equals("1")) {
								// The user info is fetched again so that the photo path the server
								// assigned is written to the local database.
								upDataUserInfo();
								Toast.makeText(context, "上传成功",
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.putExtra("data", userAvatar);
								intent.setAction(userAvatar);
								sendBroadcast(intent);
							} else {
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

	/**
	 * 更新地区
	 */
	private void updateArea(final String province, final String city,
			final String county) {
		// Sends the province, city and county codes inside "p". On success it patches only those
		// three columns of local row 1, one DbUtil.update call per column, using a User that
		// carries just these values.
		FinalHttp finalHttp = AppManager.getFianlHttp(); 
					AjaxParams params = AppManager.getAjaxParams();
					HttpParamsUtil paramsUtil = new HttpParamsUtil();
					paramsUtil.put("mid", Contacts.mid);
					paramsUtil.put("province", province);
					paramsUtil.put("city", city);
					paramsUtil.put("county", county);
					params.put("p", paramsUtil.getJsonStr());
					System.out.println("params=========>"+params);
					params.put("s", Contacts.session_id);
					finalHttp.post(
							"https://api.service.example/account/user/updateadd",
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
										if ("1".equals(jo.getString("result"))) {
											Toast.makeText(context, "修改成功",
													Toast.LENGTH_LONG).show();
											try {
												User user = new User();
												user.setProvince(province);
												user.setCity(city);
												user.setCounty(county);
												DbUtil.update(db, user,
														WhereBuilder.b("id",
																"=", 1),
														"province");
												DbUtil.update(db, user,
														WhereBuilder.b("id",
																"=", 1), "city");
												DbUtil.update(db, user,
														WhereBuilder.b("id",
																"=", 1),
														"county");
											} catch (DbException e) {
												e.printStackTrace();
											}
										} else {
											Toast.makeText(context,
													jo.getString("msg"),
													Toast.LENGTH_LONG).show();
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

	/**
	 * Parses "data" into a User with Gson and keeps it in the user field. The photo is then copied
	 * onto a new User, and only the photo column of row 1 is updated. The application context
	 * keeps the callback independent of this activity's window.
	 */
	public void upDataUserInfo() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.service.example/account/User/getUserInfo",
				params, new AjaxCallBack<String>(getApplicationContext()) {
					@Override
					public void onStart() {
						super.onStart();
						Log.w("registToNet", "onStart");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.w("registToNet", "onSuccess" + t);
						System.out.println("t=============>" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							int result = jsonObject.getInt("result");
							if (1 == result) {
								String data = jsonObject.optString("data");
								Type userType = new TypeToken<User>() {
								}.getType();
								Gson gson = new Gson();
								user = gson.fromJson(data, userType);
								User users = new User();
								users.setPhoto(user.getPhoto());
								try {
									DbUtil.update(db, users,
											WhereBuilder.b("id", "=", 1),
											"photo");
								} catch (DbException e) {
									e.printStackTrace();
								}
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

	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop, aspect 1:1, scaled to 250x250. return-data makes the bitmap come
		// back in the result extras under "data", which onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CUTIMAGE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Checks for the signature preference file by its path before reading it. Until
		// PersonalSignActivity has saved a value, the view keeps the signature loaded from the
		// server.
		if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/sign.xml")) {
			String data = PreferencesUtil.getString(context, "sign", "sign");
			tvSign.setText(data);
		}
	}

	// 屏幕的切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onChanged(com.cydanex.timeSelect.WheelViews wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
			mCurrentDistrictName = mDistrictDatasMap
					.get(mCurrentCityName)[0];
		} else if (wheel == mViewCity) {
			updateAreas();
			mCurrentDistrictName = mDistrictDatasMap
					.get(mCurrentCityName)[0];
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap
					.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap
					.get(mCurrentDistrictName);
		}
	}

	@Override
	public void onClick(View v) {

	}

}
