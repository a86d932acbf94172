/*
 * Collects the settings for a new group (name, sign-in start and end times, whether members may
 * join, and an avatar) and posts them in one multipart request that creates the group. Row clicks
 * open a name-editing screen, a wheel time picker in a popup, or an avatar popup that leads
 * through the gallery or camera to a system crop screen. Those results return through
 * onActivityResult by request code and land in the text views or the shared bitmap field. The
 * title action checks the fields, then buildNewGroup reads member ids saved in shared preference
 * files, sends the request and, on any JSON reply, clears those ids and the adapters' static
 * selection lists before finishing.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupAddFrindsAdapter;
import com.cydanex.adapter.RecentNoteAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.ChatActivity;
import com.cydanex.dialog.DialogLoadData;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PictureUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.SwitchButton;
import com.cydanex.view.TitleBar;
import com.cydanex.widget.NumericWheelAdapter;
import com.cydanex.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class GroupDetailsDataActivity extends BaseActivity implements IActivity, OnClickListener {
	/**
	 * Alias for this activity, captured by the anonymous listeners and popups below as their
	 * Context.
	 */
	private Context context = GroupDetailsDataActivity.this;
	private SwitchButton swAllowManIn;
	private TextView tvSign;
	private LinearLayout rlBg;
	private ImageView imgUserAvatar;
	private FinalBitmap finalBitmap;
	private RelativeLayout rlSignInTime;
	private RelativeLayout rlSignInEndTime;
	private TextView tvSignInTime;
	private TextView tvSignInEndTime; // signetime
	private RelativeLayout rlGroupName;
	private DialogLoadData dialogLoadData;
	private TextView tvGroupName;
	// 请求码
	private static final int RESULT_CAMERA = 0x2;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; code 4, used
	 * for the group name screen, is written inline.
	 */
	private static final int RESULT_IMAGE = 0x1;
	/**
	 * Used for the system crop screen, which every avatar source (gallery or camera) passes
	 * through before the image is kept.
	 */
	private static final int RESULT_CUTIMAGE = 0x3;
	private ProgressDialog dialog;
	private LayoutInflater inflater;
	private WheelView hour;
	private WheelView mins;
	/**
	 * The currently shown time picker popup; the picker buttons dismiss it, and the dismiss
	 * listener sets it back to null.
	 */
	PopupWindow menuWindow;
	/**
	 * Avatar image shared by the crop result, the "default" avatar option and the upload; it stays
	 * null until a crop succeeds, and buildNewGroup fills it with a bundled drawable if it is
	 * still null.
	 */
	private Bitmap bitmap;
	private String initDateTime = "2016年4月5日 ";

	/** 选择图片的弹出框 */
	private PopupWindow popSelectPicture;
	/** 打开相机的弹出框 */
	private PopupWindow popOpenCamera;
	/**
	 * xUtils database handle built from the application's config; only the two GroupsContacts save
	 * methods use it.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details_data);
		initTitleBar("详细资料", -1);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		// Checks run in order (name, then start time, then end time); the first empty field shows
		// a toast and nothing is sent.
		titleBar.addAction(new TitleBar.TextAction("完成") {
			@Override
			public void performAction(View view) {
				if ( (tvGroupName.getText().toString().equals(null)) || (tvGroupName.getText().toString().equals(""))) {
					ToastUtil.showToastbyString(context, "请填写群名称");
				} else if ( (tvSignInTime.getText().toString().equals(""))
						|| (tvSignInTime.getTextColors().toString().equals(null))) {
					ToastUtil.showToastbyString(context, "请选择签到开始时间");
				} else if ( (tvSignInEndTime.getText().toString().equals("")) || (tvSignInEndTime.getText().toString().equals(null))) {
					ToastUtil.showToastbyString(context, "请选择签到结束时间");
				} else {
					// The network check happens before buildNewGroup, so with no connection no
					// progress dialog is shown and the form stays open.
					if (Utils.isNetworkAvailable(context)) {
						buildNewGroup();
					} else {
						ToastUtil.showToastbyString(context, "请检查网络");
					}
				}
			}
		});
		// Modal progress dialog shown from the request's onStart and dismissed in each reply path;
		// setCancelable(false) blocks touch-outside cancel, but onKeyListener still closes it on
		// back.
		dialog = new ProgressDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage("正在加载,请稍后.....");
		dialog.setCancelable(false);
		dialog.setOnKeyListener(onKeyListener);
		// initView must run before setLisener, because the listeners are attached to views that
		// initView looks up.
		initView();
		setLisener();
		setLisener();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Builds the "mids" list from whichever member-id preference files exist: only the contacts
	 * file gives its value, only the note file gives its value, both give them joined with a comma
	 * (for example "12" and "34" become "12,34"), and neither gives an empty string.
	 */
	private void buildNewGroup() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/contactsFmidsToGroup.xml")
				|| FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/noteFmidsToGroup.xml")) {

			if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/contactsFmidsToGroup.xml")
					&& !FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/noteFmidsToGroup.xml")) {
				String fmids = PreferencesUtil.getString(context, "contactsFmidsToGroup", "contactsFmidsToGroup");
				paramsUtil.put("mids", fmids);
			} else if (!FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/contactsFmidsToGroup.xml")
					&& FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/noteFmidsToGroup.xml")) {
				String fmid = PreferencesUtil.getString(context, "noteFmidsToGroup", "noteFmidsToGroup");
				paramsUtil.put("mids", fmid);
			} else {
				String fmids = PreferencesUtil.getString(context, "contactsFmidsToGroup", "contactsFmidsToGroup");
				String fmid = PreferencesUtil.getString(context, "noteFmidsToGroup", "noteFmidsToGroup");
				paramsUtil.put("mids", fmids + "," + fmid);
			}
		} else {
			paramsUtil.put("mids", "");
		}
		// Ensures an image is always uploaded; without a cropped avatar the bundled group photo is
		// sent.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.offical_group_photo);
		}
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("groupname", tvGroupName.getText().toString());
		paramsUtil.put("signstime", tvSignInTime.getText().toString());
		paramsUtil.put("signetime", tvSignInEndTime.getText().toString());
		// The switch state is sent as the string "1" when checked and "0" when not.
		Boolean blAllowManIn = swAllowManIn.isChecked();
		if (blAllowManIn) {
			paramsUtil.put("allowman", "1");
		} else {
			paramsUtil.put("allowman", "0");
		}
		// All form fields travel as one JSON string in "p", next to the session id in "s" and the
		// image stream in "filedata".
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		// A copy is encoded because bitmap2byte recycles the bitmap it is given; passing the field
		// itself would recycle the image still shown in imgUserAvatar.
		params.put("filedata", new ByteArrayInputStream(bitmap2byte(bitmap.copy(Bitmap.Config.ARGB_8888, false))));
		finalHttp.post("https://online.interface.example/group/creategroup", params, new AjaxCallBack<String>(context) {

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("完成建群==============>" + t);
				JSONObject jo;
				try {
					jo = new JSONObject(t);
					// A "result" of 1 means the group was created; any other value shows the
					// server's "msg" and closes the screen without opening a chat.
					if (jo.getInt("result") == 1) {
						dialog.dismiss();
						String msg = jo.getString("msg");
						Toast.makeText(context, msg + "建群成功", Toast.LENGTH_LONG).show();
						// The cached name and member-id preference files and both static selection
						// lists are cleared, so the next group starts with no members preselected.
						FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/name.xml");
						if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/contactsFmidsToGroup.xml")) {
							FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/contactsFmidsToGroup.xml");
						}
						if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/noteFmidsToGroup.xml")) {
							FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/noteFmidsToGroup.xml");
						}
						RecentNoteAdapter.listMid.clear();
						GroupAddFrindsAdapter.listMid.clear();
						// The reply's "data" object supplies the chat group id and final name that
						// are passed to ChatActivity with chatType 2.
						JSONObject dataJO = jo.getJSONObject("data");
						String easemobgid = dataJO.getString("easemobgid");
						String groupname = dataJO.getString("groupname");
						Intent intent = new Intent();
						intent.setClass(context, ChatActivity.class);
						intent.putExtra("groupname", groupname);
						intent.putExtra("groupId", easemobgid);
						intent.putExtra("chatType", 2);
						// Broadcast tells any registered "groupToUpDatas" receiver to reload its
						// group data.
						sendBroadcast(new Intent("groupToUpDatas").putExtra("data", "groupToUpDatas"));
						finish();
						startActivity(intent);
					} else {
						dialog.dismiss();
						Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_LONG).show();
						// The failure reply runs the same cleanup as success, so the chosen
						// members are dropped even though no group was made.
						FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/name.xml");
						if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/contactsFmidsToGroup.xml")) {
							FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/contactsFmidsToGroup.xml");
						}
						if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/noteFmidsToGroup.xml")) {
							FileUtil.deleteFile("data/data/com.cydanex/shared_prefs/noteFmidsToGroup.xml");
						}
						RecentNoteAdapter.listMid.clear();
						GroupAddFrindsAdapter.listMid.clear();

						finish();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("buildNewGroup+onFailure" + strMsg + errorNo);
				dialog.dismiss();
				finish();
			}
		});

	}

	/**
	 * 
	 * 方法说明: 保存信息到数据库
	 * 
	 * @param jo
	 * @throws JSONException
	 */
	private void upDateSQlite(JSONObject jo) throws JSONException {
		// Maps the reply's "data" object into a GroupsContacts row with role fixed at 1 and
		// manJoin at 0, and leaves list and id fields empty; a JSONException from a missing key
		// stops it before saving, and save errors are only printed.
		GroupsContacts groupsContacts = new GroupsContacts();
		groupsContacts.setDistrub(jo.getJSONObject("data").getInt("nodisturb"));
		groupsContacts.setGid(jo.getJSONObject("data").getString("gid"));
		groupsContacts.setGnickname(jo.getJSONObject("data").getString("groupname"));
		groupsContacts.setGroupMemberList("");
		groupsContacts.setGroupRemark(jo.getJSONObject("data").getString("grmark"));
		groupsContacts.setManJoin(0);
		groupsContacts.setNumuser("");
		groupsContacts.setPhoto(jo.getJSONObject("data").getString("groupphoto"));
		groupsContacts.setRole(1);
		groupsContacts.setTop(jo.getJSONObject("data").getInt("top"));
		groupsContacts.setEasemobgid("");
		groupsContacts.setGtype("");
		groupsContacts.setVerify("");
		groupsContacts.setGnickname("");
		try {

			db.save(groupsContacts);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 方法说明: 保存信息到数据库
	 * 
	 * @param jo
	 * @throws JSONException
	 */
	private void buildGroupContacts(JSONObject jo) throws JSONException {
		// Same mapping as upDateSQlite except the name goes to groupName and the role is read from
		// the reply's "role" field; a missing key throws JSONException before the save.
		GroupsContacts groupsContacts = new GroupsContacts();
		groupsContacts.setDistrub(jo.getJSONObject("data").getInt("nodisturb"));
		groupsContacts.setGid(jo.getJSONObject("data").getString("gid"));
		groupsContacts.setGroupName(jo.getJSONObject("data").getString("groupname"));
		groupsContacts.setGroupMemberList("");
		groupsContacts.setGroupRemark(jo.getJSONObject("data").getString("grmark"));
		groupsContacts.setManJoin(0);
		groupsContacts.setNumuser("");
		groupsContacts.setPhoto(jo.getJSONObject("data").getString("groupphoto"));
		groupsContacts.setRole(jo.getJSONObject("data").getInt("role"));
		groupsContacts.setTop(jo.getJSONObject("data").getInt("top"));
		groupsContacts.setEasemobgid("");
		groupsContacts.setGtype("");
		groupsContacts.setVerify("");
		groupsContacts.setGnickname("");
		try {

			db.save(groupsContacts);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Only the four rows handled here react; the switch is registered too but has no case, so
		// tapping it just toggles the state read at submit.
		switch (view.getId()) {
			case R.id.rlGroupName:
				// 群名称点击事件
				intent = new Intent(context, BuildGroupNameSettingsActivity.class);
				intent.putExtra("groupname", tvGroupName.getText().toString());
				// Request code 4 brings the edited name back through onActivityResult, which
				// writes it into tvGroupName.
				startActivityForResult(intent, 4);
				break;
			// Each time-row click inflates a new picker, which reassigns the shared hour and mins
			// fields to that picker's wheels.
			case R.id.rlSignInTime:
				// 签到时间点击事件
				showPopwindow(getTimePick());
				break;
			case R.id.rlSignInEndTime:
				// 签到结束时间点击事件
				showPopwindow(getTimePicks()); 
				break;
			// The avatar image opens the source chooser; whatever bitmap it ends with is the one
			// uploaded.
			case R.id.imgUserAvatar:
				selectPicturePop(context);
				break;

		}
	}


	/**
	 *
	 * 方法名： showPopwindow 方法说明: 选择时间界面
	 * 
	 * @param view
	 */
	private void showPopwindow(View view) {
		// 创建一个显示时间选取器的PopupWindow
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focus plus a background drawable let the popup take key events, so the back key can
		// close it; outside touches are turned off after it is shown.
		menuWindow.setFocusable(true); // 获得焦点
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		menuWindow.setOutsideTouchable(false);
		menuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing the field on dismiss means menuWindow is non-null only while a picker
				// is on screen.
				menuWindow = null;
			}
		});

	}

	/**
	 * 时间选取器
	 */
	private View getTimePick() {
		// Inflates a new picker each call; the wheels run 0–23 and 0–59, wrap around, and open on
		// 8:30, and the code treats each item index as the hour or minute itself.
		View view = inflater.inflate(R.layout.timepick, null);
		hour = (WheelView) view.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setCyclic(true);

		mins = (WheelView) view.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setCyclic(true);
		hour.setCurrentItem(8);// 默认选中时间
		mins.setCurrentItem(30);
		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pads any part below 10 with a leading zero so the text is always HH:MM: hour 8
				// and minute 5 give "08:05", 8 and 30 give "08:30", 14 and 5 give "14:05".
				if ( (hour.getCurrentItem()) < 10 && (mins.getCurrentItem()) < 10) {
					String signInTime = "0" + String.valueOf(hour.getCurrentItem()) + ":0"
							+ String.valueOf(mins.getCurrentItem());
					tvSignInTime.setText(signInTime);
				} else if (hour.getCurrentItem() < 10) {
					String signInTime = "0" + String.valueOf(hour.getCurrentItem()) + ":" + String.valueOf(mins.getCurrentItem());
					tvSignInTime.setText(signInTime);
				} else if (mins.getCurrentItem() < 10) {
					String signInTime = String.valueOf(hour.getCurrentItem()) + ":0" + String.valueOf(mins.getCurrentItem());
					tvSignInTime.setText(signInTime);
				} else {
					String signInTime = String.valueOf(hour.getCurrentItem()) + ":" + String.valueOf(mins.getCurrentItem());
					tvSignInTime.setText(signInTime);
				}
				// Dismissing fires the listener set in showPopwindow, which clears menuWindow.
				menuWindow.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * 
	 * 方法说明: 时间选取器
	 */
	private View getTimePicks() {
		// Same picker as getTimePick, but the chosen time goes to tvSignInEndTime, which
		// buildNewGroup sends as "signetime".
		View view = inflater.inflate(R.layout.timepick, null);
		hour = (WheelView) view.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setCyclic(true);

		mins = (WheelView) view.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setCyclic(true);
		hour.setCurrentItem(8);// 默认选中时间
		mins.setCurrentItem(30);
		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same zero padding as the start picker: hour 23 and minute 0 give "23:00", hour 7
				// and minute 45 give "07:45".
				if ( (hour.getCurrentItem()) < 10 && (mins.getCurrentItem()) < 10) {
					String signInTime = "0" + String.valueOf(hour.getCurrentItem()) + ":0"
							+ String.valueOf(mins.getCurrentItem());
					tvSignInEndTime.setText(signInTime);
				} else if (hour.getCurrentItem() < 10) {
					String signInTime = "0" + String.valueOf(hour.getCurrentItem()) + ":" + String.valueOf(mins.getCurrentItem());
					tvSignInEndTime.setText(signInTime);
				} else if (mins.getCurrentItem() < 10) {
					String signInTime = String.valueOf(hour.getCurrentItem()) + ":0" + String.valueOf(mins.getCurrentItem());
					tvSignInEndTime.setText(signInTime);
				} else {
					String signInTime = String.valueOf(hour.getCurrentItem()) + ":" + String.valueOf(mins.getCurrentItem());
					tvSignInEndTime.setText(signInTime);
				}
				menuWindow.dismiss();
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}

	@Override
	public void initView() {
		finalBitmap = FinalBitmap.create(context);
		// The inflater is kept for the two time pickers, which inflate their layout on every
		// click.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rlBg = (LinearLayout) findViewById(R.id.rlBg);
		rlGroupName = (RelativeLayout) findViewById(R.id.rlGroupName);
		swAllowManIn = (SwitchButton) findViewById(R.id.swAllowManIn);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		tvSignInTime = (TextView) findViewById(R.id.tvSignInTime);
		tvSignInEndTime = (TextView) findViewById(R.id.tvSignInEndTime);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		// The sign label is hidden but keeps its layout space, since INVISIBLE does not collapse
		// the view.
		tvSign.setVisibility(View.INVISIBLE);
		rlBg.setBackgroundResource(R.color.activity_purple);
		rlSignInTime = (RelativeLayout) findViewById(R.id.rlSignInTime);
		rlSignInEndTime = (RelativeLayout) findViewById(R.id.rlSignInEndTime);
	}

	@Override
	public void setLisener() {
		// Every registered view routes to this activity's onClick, which dispatches by view id.
		imgUserAvatar.setOnClickListener(this);
		rlGroupName.setOnClickListener(this);
		swAllowManIn.setOnClickListener(this);
		rlSignInEndTime.setOnClickListener(this);
		rlSignInTime.setOnClickListener(this);
	}

	/**
	 * 
	 * 方法名： selectPicturePop 方法说明: 选择头像来源的弹出框
	 * 
	 * @param context
	 */
	private void selectPicturePop(Context context) {
		// A new content view with fresh listeners is inflated on each call, but it is only used
		// when the popup is first created.
		View view = View.inflate(context, R.layout.popwindow_select_avatar, null);
		view.findViewById(R.id.llDefault).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击默认按钮 显示通用型头像
				popSelectPicture.dismiss();
				// "Default" shows the bitmap already held, if any; with none, the display is left
				// unchanged and the upload falls back to the bundled photo.
				if (bitmap != null) {
					imgUserAvatar.setImageBitmap(bitmap);
				}
			}
		});
		view.findViewById(R.id.llTakePicture).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taking a picture goes through a second confirmation popup before the camera is
				// started.
				openCameraPop(context);
				popSelectPicture.dismiss();
			}
		});
		view.findViewById(R.id.llPicture).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks one image from external media; its Uri comes back under RESULT_IMAGE and
				// is sent on to cropping.
				Intent iamgeInt = new Intent(Intent.ACTION_PICK, null);
				iamgeInt.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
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
		// The first call creates a full-screen popup around the new view; later calls re-show the
		// existing popup with its original content and pass the new view only as the anchor.
		if (popSelectPicture == null || !popSelectPicture.isShowing()) {
			if (popSelectPicture != null && !popSelectPicture.isShowing()) {
				// 显示popwindow
				popSelectPicture.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			} else {
				popSelectPicture = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// 设置popwindow的显示效果
				popSelectPicture.setFocusable(true);
				popSelectPicture.setOutsideTouchable(true);
				popSelectPicture.setBackgroundDrawable(new BitmapDrawable());

				// 显示popwindow
				popSelectPicture.showAtLocation(view, Gravity.BOTTOM, 0, 0);

				// 刷新popwindow
				popSelectPicture.update();
			}
		}
	}

	/**
	 * 
	 * 将图片转化为byte数组
	 * 
	 * @param bmp
	 * @return
	 */
	private byte[] bitmap2byte(Bitmap bmp) {
		// Encodes as PNG, a lossless format, so the quality value of 100 has no effect on the
		// bytes.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycles the bitmap passed in, so callers must not use it afterward; buildNewGroup
		// passes a copy for this reason.
		bmp.recycle();
		byte[] result = output.toByteArray();
		try {
			// Closing an in-memory stream releases nothing; any exception is only printed.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * 方法名： openCameraPop 方法说明: 打开相机的弹出框
	 * 
	 * @param context
	 */
	private void openCameraPop(Context context) {
		View view = View.inflate(context, R.layout.popwindow_open_camera, null);
		view.findViewById(R.id.btnOpen).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo is written to a new file from PictureUtil, and onActivityResult later
				// reads that path back from PictureUtil.mCurrentPhotoPath.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				try {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(PictureUtil.createImageFile()));
					intent.putExtra("return-data", true);
					startActivityForResult(intent, RESULT_CAMERA);
				} catch (IOException e) {
					e.printStackTrace();
				}
				popOpenCamera.dismiss();
			}
		});
		view.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popOpenCamera.dismiss();
			}
		});
		// Uses the same create-once, re-show-later pattern as the picture source popup.
		if (popOpenCamera == null || !popOpenCamera.isShowing()) {
			if (popOpenCamera != null && !popOpenCamera.isShowing()) {
				// 显示popwindow
				popOpenCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			} else {
				popOpenCamera = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// 设置popwindow的显示效果
				popOpenCamera.setFocusable(true);
				popOpenCamera.setOutsideTouchable(true);
				popOpenCamera.setBackgroundDrawable(new BitmapDrawable());

				// 显示popwindow
				popOpenCamera.showAtLocation(view, Gravity.BOTTOM, 0, 0);

				// 刷新popwindow
				popOpenCamera.update();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			// A gallery result is only cropped when data is present and the user confirmed;
			// otherwise nothing changes.
			case RESULT_IMAGE: {// 选中图片的操作
				if (data != null && !"".equals(data)) {
					if (resultCode == RESULT_OK) {
						Uri imageuri = data.getData();
						startPhotoZoom(imageuri);// 开始对图片进行裁剪处理
					}
				}
				break;
			}
			case RESULT_CAMERA: {// 调用相机拍照
				// A confirmed shot is added to the media gallery and sent to cropping; a cancelled
				// shot has its temporary file deleted.
				if (resultCode == RESULT_OK) {
					PictureUtil.galleryAddPic(this, PictureUtil.mCurrentPhotoPath);
					File file = new File(PictureUtil.mCurrentPhotoPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					startPhotoZoom(Uri.fromFile(file));
					Log.i("TAG", PictureUtil.mCurrentPhotoPath + "---------------");
				} else {
					PictureUtil.deleteTempFile(PictureUtil.mCurrentPhotoPath);
				}
				break;
			}
			case RESULT_CUTIMAGE: {// 收到剪切图片的处理
				// The crop result is used whenever data is present; the bitmap comes from its
				// extras in setPicToView.
				if (data != null && !"".equals(data)) {
					setPicToView(data);
				}
				break;
			}
			case 4: {
				// Reads the name returned by the name settings screen started with request code 4.
				String etname = data.getStringExtra("groupname");
				System.out.println("etname====>" + etname);
				tvGroupName.setText(etname);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 将照片按照指定大小和比例裁剪
	 *
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a 1:1 selection scaled to 150×150 pixels and returned in
		// the result Intent, where setPicToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_CUTIMAGE);
	}

	/** 将进行剪裁后的图片显示到UI界面上 */
	private void setPicToView(Intent picdata) {
		// Takes the cropped bitmap from the "data" extra, rounds its corners with radius 20, shows
		// it, and then saves a PNG copy under the app's userhead folder on external storage.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitmap = extras.getParcelable("data");
			// The rounded bitmap replaces the field, so it is both displayed and later uploaded by
			// buildNewGroup.
			bitmap = PictureUtil.getRoundedCornerBitmap(bitmap, 20);
			imgUserAvatar.setImageBitmap(bitmap);
			File filename = new File(Environment.getExternalStorageDirectory() + "/cydanex/userhead/");
			if (!filename.exists()) {
				Debuger.log_w("setPicToView", "filename is not exit");
				filename.mkdirs();
			}
			Debuger.log_w("filename", "filename:" + filename);
			File file = new File(filename, "head.png");
			if (!file.exists()) {
				file.mkdir();
			}
			if (file.exists()) {
				Debuger.log_w("file", "file is exit" + file.getAbsolutePath());
			} else {
				Debuger.log_w("file", "file is not exit");
			}
			FileOutputStream outputStream;
			// Write errors are only printed; the in-memory bitmap stays set and is still uploaded
			// whether or not the file was saved.
			try {
				outputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the progress dialog on back-key press even though it is not cancelable; returning
	 * false passes the key on, and the running request's callbacks still fire afterward.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				dialog.dismiss();
			}
			return false;
		}
	};

}
