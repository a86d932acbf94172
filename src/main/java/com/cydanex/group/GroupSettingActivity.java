/*
 * Drives a group's settings screen, keyed throughout by the group id read from preferences under
 * "group_mid". On creation it shows that id, fetches the group's photo and name from the server,
 * and restores the join switch from locally stored GroupsContacts rows. Toggling the switch posts
 * the new value and, once the server accepts it, writes it back to those rows. An avatar chosen
 * from the gallery or camera goes through a 250x250 square crop, is saved to external storage and
 * uploaded. Renaming happens in a child activity (request 5), and the current name always goes
 * back to the caller under result code 4 and the extra "groupName".
 */
package com.cydanex.group;

import com.cydanex.utils.DbUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PictureUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class GroupSettingActivity extends BaseActivity implements IActivity, OnClickListener, OnCheckedChangeListener {

	private PopupWindow popOpenCamera;
	private PopupWindow popSelectPicture;
	private ImageView imgUserAvatar;
	private Context ctx;
	private RelativeLayout rlUserAvatar;
	private RelativeLayout rlQrCode;
	private TextView tvGroupId;
	private TextView tvGroupName;
	private RelativeLayout rlSignSetting;
	private RelativeLayout rlGroupName;
	private FinalBitmap bitmaps;
	private SwitchButton swAllowManIn;
	/**
	 * Folder for the cropped avatar; setPicToView writes groupicon.png here and upDataPhoto
	 * uploads that same file, so both must agree on this path.
	 */
	private static String path = Environment.getExternalStorageDirectory() + "/cydanex/groupicon/";
	/**
	 * Request codes for the gallery, camera and crop activities, all handled in onActivityResult;
	 * the rename screen uses the literal 5 instead.
	 */
	private static final int RESULT_IMAGE = 1;
	private static final int RESULT_CAMERA = 2;
	private static final int RESULT_CUTIMAGE = 3;
	private static final String TAG = GroupSettingActivity.class.getSimpleName();
	/**
	 * Latest cropped avatar, kept after a RESULT_CUTIMAGE result arrives.
	 */
	private Bitmap bitmap;

	/**
	 * Built when the instance is created, before onCreate, from the application's shared database
	 * config.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting_layout);
		ctx = this;
		bitmaps = FinalBitmap.create(ctx);
		initTitleBar("设置", -1);
		initView();
		setLisener();
		// Without a network the server values are never fetched, so name and photo keep their
		// layout defaults.
		if(Utils.isNetworkAvailable(context)){
			loadData();
		}else{
			ToastUtil.showToastbyString(context, "请检查网络");
		}

		try {
			// Reads local rows for this group; setLisener has already attached the checked-change
			// listener, so the state applied here reaches it.
			List<GroupsContacts> qurey_list = db.selector(GroupsContacts.class).where("gid", "=", PreferencesUtil.getString(ctx, "group_mid", "group_mid")).findAll();
			// Each row overwrites the switch, so with several matching rows the last one decides;
			// with none the switch keeps its layout state.
			for (int i=0;i<qurey_list.size();i++) {
				 int allowMan = qurey_list.get(i).getManJoin();
				 if(allowMan == 1){
					 swAllowManIn.setChecked(true);
				 }else{
					 swAllowManIn.setChecked(false);
				 }
			} 
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Returned at once so the caller gets a name even if the user backs out, but loadData is
		// asynchronous, so this is the layout's text unless the server answered first.
		setResult(4, new Intent().putExtra("groupName", tvGroupName.getText().toString()));
	}

	/**
	 * Posts gid and mid as a JSON string in "p" plus the session id in "s"; only a result of 1
	 * updates the view, and other results or malformed JSON leave it unchanged.
	 */
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("gid", PreferencesUtil.getString(ctx, "group_mid", "group_mid"));
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.server.example/group/groupinfo", params, new AjaxCallBack<String>(ctx) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("群详情=============>" + t);
				try {
					JSONObject jo = new JSONObject(t);
					if (1 == jo.getInt("result")) {
						JSONObject joData = jo.getJSONObject("data");
						System.out.println("joData===" + joData);
						String groupphoto = joData.getString("groupphoto");
						// The server sends a relative photo path, which is appended to the server
						// base address before loading.
						bitmaps.display(imgUserAvatar, "http://online.interface.server.example/" + groupphoto);
						String groupName = joData.getString("groupname");
						tvGroupName.setText(groupName);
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

	@Override
	public void initView() {
		rlUserAvatar = (RelativeLayout) findViewById(R.id.rlUserAvatar);
		rlQrCode = (RelativeLayout) findViewById(R.id.rlQrCode);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		tvGroupId = (TextView) findViewById(R.id.tvGroupId);
		tvGroupId.setText(PreferencesUtil.getString(ctx, "group_mid", "group_mid"));
		rlSignSetting = (RelativeLayout) findViewById(R.id.rlSignSetting);
		rlGroupName = (RelativeLayout) findViewById(R.id.rlGroupName);
		swAllowManIn = (SwitchButton) findViewById(R.id.swAllowManIn);
	}

	@Override
	public void setLisener() {
		rlSignSetting.setOnClickListener(this);
		rlGroupName.setOnClickListener(this);
		rlUserAvatar.setOnClickListener(this);
		rlQrCode.setOnClickListener(this);
		swAllowManIn.setOnClickListener(this);
		// Sends "1" when switched on and "0" when off; offline, only a toast appears and the
		// switch stays in its new state without being reverted.
		swAllowManIn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean blAllowMan) {
					if (blAllowMan) {
						if(Utils.isNetworkAvailable(context)){
							swAllowManIn.setChecked(true);
							setAllowMan("1");
						}else{
							ToastUtil.showToastbyString(context, "请检查网络");
						}
					} else {
						if(Utils.isNetworkAvailable(context)){
							swAllowManIn.setChecked(false);
							setAllowMan("0");
						}else{
							ToastUtil.showToastbyString(context, "请检查网络");
						}
					}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rlSignSetting:
			intent.setClass(ctx, SignInSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.rlGroupName:
			Intent intentGroupName = new Intent(ctx, DataSettingsActivity.class);
			intentGroupName.putExtra("groupname", tvGroupName.getText().toString());
			// Passes the current name so the rename screen can prefill it; the answer comes back
			// in case 5 of onActivityResult.
			startActivityForResult(intentGroupName,5);
			break;

		case R.id.swAllowManIn:
			// Same decision as the checked-change listener, run again when the switch is clicked.
			Boolean blAllowMan = swAllowManIn.isChecked();
				if (blAllowMan) {
					if(Utils.isNetworkAvailable(context)){
						swAllowManIn.setChecked(true);
						setAllowMan("1");
					}else{
						ToastUtil.showToastbyString(context, "请检查网络");
					}
				} else {
					if(Utils.isNetworkAvailable(context)){
						swAllowManIn.setChecked(false);
						setAllowMan("0");
					}else{
						ToastUtil.showToastbyString(context, "请检查网络");
					}
				}
			break;
		case R.id.rlQrCode:
			Intent intent1 = new Intent(ctx, GroupQrCodeDetailsActivity.class);
			startActivity(intent1);
			break;
		case R.id.rlUserAvatar:
			selectPicturePop(ctx);
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty; the switch uses the anonymous listener registered in setLisener.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	/**
	 * type is "1" to allow or "0" to forbid; the local rows change only after the server answers
	 * result "1", so a rejected request leaves the database as it was.
	 */
	private void setAllowMan(final String type) {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(ctx, "group_mid", "group_mid"));
		paramsUtil.put("allowman", type);
		params.put("p", paramsUtil.getJsonStr());
		System.out.println("param==========>"+params);
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.server.example/group/setallowman", params, new AjaxCallBack<String>(context) {
			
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
						// getString also returns a numeric result as text, so a JSON value of 1
						// matches "1" here.
						if (jo.getString("result").equals("1")) {
							if(type.equals("1")){
								GroupsContacts groupsContacts = new GroupsContacts(); 
								groupsContacts.setManJoin(1);
								try {
									// Updates only the manJoin column of every row whose gid
									// matches, so the next onCreate restores the switch from this
									// value.
									DbUtil.update(db, groupsContacts,WhereBuilder.b("gid", "=",PreferencesUtil.getString(context, "group_mid", "group_mid")), "manJoin");
								} catch (DbException e) {
									e.printStackTrace();
								}
							}else{
								GroupsContacts groupsContacts = new GroupsContacts(); 
								groupsContacts.setManJoin(0);
								try {
									DbUtil.update(db, groupsContacts,WhereBuilder.b("gid", "=",PreferencesUtil.getString(context, "group_mid", "group_mid")), "manJoin");
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}else{
							// Rejections show the server's own "msg" text.
							Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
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

	/**
	 * A new content view with fresh listeners is inflated on every call, but the popup itself is
	 * created only once and reused afterwards.
	 */
	private void selectPicturePop(final Context context) {
		View view = View.inflate(context, R.layout.popwindow_select_avatar, null);
		// 不设置头像
		view.findViewById(R.id.llDefault).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelectPicture.dismiss();
			}
		});
		// 使用照相机
		view.findViewById(R.id.llTakePicture).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCameraPop(context);
				popSelectPicture.dismiss();
			}
		});
		// 从图库中选择
		view.findViewById(R.id.llPicture).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks one image from external media; the result goes to RESULT_IMAGE and then on
				// to cropping.
				Intent iamgeInt = new Intent(Intent.ACTION_PICK, null);
				iamgeInt.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(iamgeInt, RESULT_IMAGE);
				popSelectPicture.dismiss();
			}
		});
		// 取消
		view.findViewById(R.id.llCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelectPicture.dismiss();
			}
		});

		// Acts only when no popup exists yet or the existing one is hidden, so a second tap while
		// it is showing does nothing.
		if ((popSelectPicture == null) || (popSelectPicture != null) && (!popSelectPicture.isShowing())) {
			// 显示窗口
			if ((popSelectPicture != null) && (!popSelectPicture.isShowing())) {
				popSelectPicture.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				// 这里的view代表popupWindow需要显示的位置，参照依据
			} else {
				popSelectPicture = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popSelectPicture.setFocusable(true);
				popSelectPicture.setOutsideTouchable(true);
				// A background drawable is set together with outside-touchable, so touches outside
				// the popup close it.
				popSelectPicture.setBackgroundDrawable(new BitmapDrawable());
				popSelectPicture.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				popSelectPicture.update();
			}
		}
	}
	/**
	 * Second-step popup offering to start the camera; it is built and reused the same way as
	 * selectPicturePop.
	 */
	private void openCameraPop(Context context) {

		View view = View.inflate(context, R.layout.popwindow_open_camera, null);
		// 打开照相机
		view.findViewById(R.id.btnOpen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					// PictureUtil creates the target file and records its path in
					// mCurrentPhotoPath, which onActivityResult reads back; if creation throws,
					// the camera is not started but the popup still closes.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PictureUtil.createImageFile()));
					intent.putExtra("return-data", true);
					startActivityForResult(intent, RESULT_CAMERA);
				} catch (IOException e) {
					e.printStackTrace();
				}
				popOpenCamera.dismiss();
			}
		});

		// 关闭照相机
		view.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popOpenCamera.dismiss();
			}
		});

		if ((popOpenCamera == null) || (popOpenCamera != null) && (!popOpenCamera.isShowing())) {
			// 显示窗口
			if ((popOpenCamera != null) && (!popOpenCamera.isShowing())) {
				popOpenCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				// 这里的view代表popupWindow需要显示的位置，参照依据
			} else {
				popOpenCamera = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popOpenCamera.setFocusable(true);
				popOpenCamera.setOutsideTouchable(true);
				popOpenCamera.setBackgroundDrawable(new BitmapDrawable());
				popOpenCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				popOpenCamera.update();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri imageuri;
		switch (requestCode) {
		case RESULT_IMAGE:
			// Requires both data and RESULT_OK; cancelling the picker does nothing.
			if (data != null && !("").equals(data) && resultCode == Activity.RESULT_OK) {
				imageuri = data.getData();
				startPhotoZoom(imageuri);
			}
			break;

		case RESULT_CAMERA:

			if (resultCode == Activity.RESULT_OK) {
				// The captured photo is added to the gallery first, then the same file is sent to
				// the crop screen.
				PictureUtil.galleryAddPic(this, PictureUtil.mCurrentPhotoPath);
				File file = new File(PictureUtil.mCurrentPhotoPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				startPhotoZoom(Uri.fromFile(file));
				Log.i("TAG", PictureUtil.mCurrentPhotoPath + "---------------");
			} else {
				// A cancelled capture removes the empty temp file created before the camera
				// started.
				PictureUtil.deleteTempFile(PictureUtil.mCurrentPhotoPath);
			}
			break;

		case RESULT_CUTIMAGE:
			if (data != null) {
				// The crop asked for return-data, so the bitmap arrives as the "data" extra rather
				// than as a file.
				Bundle extras = data.getExtras();
				bitmap = extras.getParcelable("data");
				if (bitmap != null) {
					try {
						// Offline, the picture is neither saved nor uploaded, yet the image view
						// below still shows it.
						if(Utils.isNetworkAvailable(context)){
							setPicToView(bitmap);
							upDataPhoto();
						}else{
							ToastUtil.showToastbyString(context, "请检查网络");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					imgUserAvatar.setImageBitmap(bitmap);
				}
			}
			break;
		case 5:
			// A missing or empty name keeps the current one; the result is re-sent either way so
			// the caller gets the latest name.
			String etname = data != null ? data.getStringExtra("groupName") : null;
			if (etname != null && !etname.equals("")) {
				tvGroupName.setText(etname);
			}
			setResult(4, new Intent().putExtra("groupName", tvGroupName.getText().toString()));
			break;
		}

	}

	@SuppressLint("SdCardPath")
	private void upDataPhoto() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(ctx, "group_mid", "group_mid"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		// If groupicon.png is missing, the exception is only printed and the request is still sent
		// without the file.
		try {
			// 发送的文件为setPicToView存的groupicon.png
			params.put("filedata", new File(path + "groupicon.png"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		finalHttp.post("https://online.interface.server.example/group/photo", params, new AjaxCallBack<String>(ctx) {

			@Override
			public void onStart() {
				super.onStart();
				Log.w("updateUserInfo", "onStart");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.w("updateUserInfo", "onSuccess" + t);
				System.out.println(t);
				try {
					JSONObject jo = new JSONObject(t);
					// On success the response data is only printed; the view already shows the new
					// bitmap.
					if ("1".equals(jo.getString("result"))) {
						System.out.println(jo.getJSONObject("data"));
					} else {
						Toast.makeText(ctx, jo.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.w("updateUserInfo", "onFailure" + strMsg + errorNo);
			}
		});
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 250x250 and returned in memory; the
	 * answer arrives as RESULT_CUTIMAGE.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 是否可裁剪
		intent.putExtra("crop", "true");
		// 宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后照片的宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CUTIMAGE);
	}

	/**
	 * @Description: 方法描述： 存储图片
	 * @param mBitmap
	 */
	private void setPicToView(Bitmap mBitmap) {
		// Nothing is written when external storage is not mounted; the following upload then uses
		// whatever file already exists at that path.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;
		File file = new File(path);
		file.mkdirs();// 创建文件夹
		String fileName = path + "groupicon.png";
		try {
			b = new FileOutputStream(fileName);
			// Writes JPEG data at quality 100 into the file named groupicon.png, replacing any
			// earlier avatar.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs in finally, so the stream is flushed and closed after the write.
				b.flush();
				b.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
