/*
 * Lets the user choose a sign-in start and end time for the group whose id is stored under the
 * "group_mid" preference, and send both to the server. On create, loadData fills the two time
 * labels from the local GroupsContacts rows for that group. Tapping either row opens a popup with
 * hour and minute wheels, whose Set button writes a zero-padded "HH:MM" string into the matching
 * label. The submit button posts whatever text the two labels hold, and the local rows are updated
 * only when the reply's "result" is "1". The wheel fields and menuWindow are shared, and each
 * opened picker replaces them.
 */
package com.cydanex.group;

import com.cydanex.utils.DbUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.widget.NumericWheelAdapter;
import com.cydanex.widget.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

@SuppressLint("NewApi")
public class SignInSettingActivity extends BaseActivity implements IActivity, View.OnClickListener {
	
	private Activity activity = this;
	private Button  btnHttp;
	private RelativeLayout rlSignInTime,rlSignInEndTime;
	private TextView tvSignInEndTime,tvSignInTime;
	private WheelView hour,mins;//小时，分
	/**
	 * Holds the popup currently on screen; the Set and Cancel handlers dismiss it through this
	 * field, and the dismiss listener resets it to null.
	 */
	PopupWindow menuWindow;
	private LayoutInflater inflater;
	private String initDateTime="2016年4月5日 ";
	/**
	 * Set only in loadData, which onCreate runs first; both save methods depend on it to choose
	 * the rows they update.
	 */
	private String groupGid;
	/**
	 * Opened when the activity object is constructed, so it is ready before onCreate reads from
	 * it.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	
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
		setContentView(R.layout.activity_signin_setting);
		initTitleBar("签到设置", -1);
		initView();
		setLisener();
		loadData();		
	}

	/**
	 * Each matching row overwrites the labels, so with several rows the last row's times are
	 * shown; with no rows the labels keep their layout text.
	 */
	private void loadData() {
		// Falls back to the literal "group_mid" as the id when the preference is absent.
		groupGid = PreferencesUtil.getString(context, "group_mid", "group_mid");
		try {
			List<GroupsContacts> listGroupInfo = db.selector(GroupsContacts.class).where("gid","=",groupGid).findAll();
			for (int i = 0; i < listGroupInfo.size(); i++) {
				String signStartTime = listGroupInfo.get(i).getSignstarttime();
				String signEndTime = listGroupInfo.get(i).getSignendtime();
				tvSignInTime.setText(signStartTime);
				tvSignInEndTime.setText(signEndTime);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}		
	}

	@Override
	@SuppressWarnings("deprecation")
	public void initView() {
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE); //LayoutInflater
		tvSignInEndTime = (TextView) findViewById(R.id.tvSignInEndTime);
		tvSignInTime = (TextView) findViewById(R.id.tvSignInTime);
		rlSignInTime = (RelativeLayout) findViewById(R.id.rlSignInTime);
		rlSignInEndTime = (RelativeLayout) findViewById(R.id.rlSignInEndTime);
		rlSignInEndTime = (RelativeLayout) findViewById(R.id.rlSignInEndTime);
		btnHttp = (Button) findViewById(R.id.btnHttp);
	}

	@Override
	public void setLisener() {
		rlSignInEndTime.setOnClickListener(this);
		rlSignInTime.setOnClickListener(this);
		btnHttp.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlSignInTime:
			showPopwindow(getTimePick());
			break;
		case R.id.rlSignInEndTime:
			showPopwindow(getTimePicks());
			break;
		case R.id.btnHttp:
			if (Utils.isNetworkAvailable(context)) {
				http(tvSignInTime.getText().toString(),tvSignInEndTime.getText().toString());
			}else {
				ToastUtil.showToastbyString(context, "请检查网络");
			}
			break;
		default:
			break;
		}		
	}
	
	
	/**
	 * The popup spans the full width at content height and is centred; being focusable, it takes
	 * key and touch input while shown.
	 */
	private void showPopwindow(View view){
		   menuWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		   menuWindow.setFocusable(true);
		   menuWindow.setBackgroundDrawable( new BitmapDrawable() );
		   
		   menuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		   menuWindow.setOutsideTouchable(false);
		   
		   menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Nulling the field keeps a later Set or Cancel from pointing at a popup that has
				// already closed.
				menuWindow = null;
				
			}
		});
	}
	
	/**
	 * Builds the start-time picker; both wheels wrap around and open at 08:30 whatever the label
	 * currently shows.
	 */
	private View getTimePick(){
		View dateTime = inflater.inflate(R.layout.timepick, null);
		final String initHour="8";
		final String initMins="30";
		// ... 时间控件
		hour = (WheelView) dateTime.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setCyclic(true);
		mins = (WheelView) dateTime.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setCyclic(true);
		hour.setCurrentItem(Integer.parseInt(initHour));//设置初始项
		mins.setCurrentItem(Integer.parseInt(initMins));		
		Button bt = (Button)dateTime.findViewById(R.id.set);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pads each part below 10 with a leading zero: hour 7 and minute 5 give "07:05",
				// hour 9 and minute 30 give "09:30", and hour 14 and minute 5 give "14:05".
				if(hour.getCurrentItem()<10 && mins.getCurrentItem()<10){
					String signInTime = "0" + String.valueOf(hour.getCurrentItem()) + ":0" + String.valueOf(mins.getCurrentItem());
					tvSignInTime.setText(signInTime);
				}else if (hour.getCurrentItem()<10) {
					String signInTime = "0" + String.valueOf(hour.getCurrentItem()) + ":" + String.valueOf(mins.getCurrentItem());
					tvSignInTime.setText(signInTime);
				}else if (mins.getCurrentItem()<10) {
					String signInTime = String.valueOf(hour.getCurrentItem())+ ":" + "0"+String.valueOf(mins.getCurrentItem());
					tvSignInTime.setText(signInTime);
				}else {
					String signInTime = String.valueOf(hour.getCurrentItem())+ ":" + String.valueOf(mins.getCurrentItem());
					tvSignInTime.setText(signInTime);
				}
				menuWindow.dismiss();
			}
		});
		Button cancel = (Button)dateTime.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return dateTime;		
	}
	
	/**
	 * Same picker as getTimePick, but Set writes into the end-time label; change the two together
	 * to keep their formats matching.
	 */
	private View getTimePicks(){
		View dateTime = inflater.inflate(R.layout.timepick, null);
		final String initHour="8";
		final String initMins="30";
		// ... 时间控件
		hour = (WheelView) dateTime.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setCyclic(true);
		mins = (WheelView) dateTime.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setCyclic(true);
		hour.setCurrentItem(Integer.parseInt(initHour));//设置初始项
		mins.setCurrentItem(Integer.parseInt(initMins));		
		Button bt = (Button)dateTime.findViewById(R.id.set);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same zero-padding branches as the start picker, so hour 23 and minute 0
				// give "23:00".
				if(hour.getCurrentItem()<10 && mins.getCurrentItem()<10){
					String signInTime = "0" + String.valueOf(hour.getCurrentItem()) + ":0" + String.valueOf(mins.getCurrentItem());
					tvSignInEndTime.setText(signInTime);
				}else if (hour.getCurrentItem()<10) {
					String signInTime = "0" + String.valueOf(hour.getCurrentItem()) + ":" + String.valueOf(mins.getCurrentItem());
					tvSignInEndTime.setText(signInTime);
				}else if (mins.getCurrentItem()<10) {
					String signInTime = String.valueOf(hour.getCurrentItem())+ ":" + "0"+String.valueOf(mins.getCurrentItem());
					tvSignInEndTime.setText(signInTime);
				}else {
					String signInTime = String.valueOf(hour.getCurrentItem())+ ":" + String.valueOf(mins.getCurrentItem());
					tvSignInEndTime.setText(signInTime);
				}
				menuWindow.dismiss();
			}
		});
		Button cancel = (Button)dateTime.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return dateTime;		
	}
	
	/**
	 * The parameters are strings that share names with the label fields and hide them inside this
	 * method.
	 */
	private void http(final String tvSignInTime ,final String tvSignInEndTime){
		FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);
        // The group id is read again from preferences here, while the local save after success
        // uses groupGid from loadData.
        paramsUtil.put("gid", PreferencesUtil.getString(getApplicationContext(), "group_mid", "group_mid"));
        paramsUtil.put("signstime", tvSignInTime);
        paramsUtil.put("signetime", tvSignInEndTime);
        // All request fields travel as one JSON string under "p", with the session id sent
        // separately as "s".
        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);
        finalHttp.post("https://api.groupservice.example/group/setsign", params, new AjaxCallBack<String>(getApplicationContext()){
        	@Override
        	public void onSuccess(String t) {
        		super.onSuccess(t);
        		try {
        			JSONObject jo = new JSONObject(t);
        			// The server message is shown in both cases; a reply without "result" or "msg"
        			// throws JSONException, so nothing is shown or saved.
        			if(jo.getString("result").equals("1")){
        				Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_LONG).show();
        				// Each save method runs its own query and update, so the start time can be
        				// stored even if storing the end time then fails.
        				saveSignStartTimeToSQlite(tvSignInTime);
        				saveSignEndTimeToSQlite(tvSignInEndTime);
        			}else {
        				Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_LONG).show();
        			}									
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}

        	@Override
        	public void onStart() {
        		super.onStart();
        	}

        	@Override
        	public void onFailure(Throwable t, int errorNo, String strMsg) {
        		super.onFailure(t, errorNo, strMsg);
        	}
        });
	}
	
	
	/**
	 * The query serves only to count rows with this gid; for each one, the same update runs
	 * against every row with that gid, naming only the "signendtime" column. With no matching row
	 * nothing is written.
	 */
	protected void saveSignEndTimeToSQlite(String value) {
		try {
			List<GroupsContacts> listGroupsInfo = db.selector(GroupsContacts.class).where("gid","=",groupGid).findAll();
			
			for (int i = 0; i < listGroupsInfo.size(); i++) {
				
				GroupsContacts groupsContacts = new GroupsContacts();
				groupsContacts.setSignendtime(value);
				DbUtil.update(db, groupsContacts, WhereBuilder.b("gid", "=", groupGid), "signendtime");//等于(不包含null)
				
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Mirrors saveSignEndTimeToSQlite but names the "signstarttime" column, so the two times can
	 * be stored independently.
	 */
	protected void saveSignStartTimeToSQlite(String value) {
		try {
			List<GroupsContacts> listGroupsInfo = db.selector(GroupsContacts.class).where("gid","=",groupGid).findAll();
			
			for (int i = 0; i < listGroupsInfo.size(); i++) {
				
				GroupsContacts groupsContacts = new GroupsContacts();
				groupsContacts.setSignstarttime(value);
				DbUtil.update(db, groupsContacts, WhereBuilder.b("gid", "=", groupGid), "signstarttime");//等于(不包含null)
				
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	
	
	/**
	 * Prints each hour and minute change to standard output.
	 */
	class TimeListener implements TimePicker.OnTimeChangedListener
	  {
	   public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	   {
	    System.out.println("h:" + hourOfDay + " m:" + minute);
	   }
	  }
}
