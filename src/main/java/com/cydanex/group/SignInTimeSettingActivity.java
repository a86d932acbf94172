/*
 * Shows a 24-hour TimePicker that opens at 08:00. Pressing the button stores the chosen hour and
 * minute as ints under "signInHour" and "signInMinute" in preferences and closes the screen. Each
 * time change is echoed to standard output.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class SignInTimeSettingActivity extends BaseActivity implements IActivity, View.OnClickListener {
	
	private Context context = this;
	private Button  btnLogin;
	private TimePicker tp;
	private int h;
	private int m;	
	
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
		setContentView(R.layout.time_select);
		initView();

		  // initView must run first, because tp and btnLogin stay null until it looks them up.
		  tp.setIs24HourView(true);
		  //设置当前小时和分钟
		  tp.setCurrentHour(8);
		  tp.setCurrentMinute(0);
		  OnChangeListener buc = new OnChangeListener();
		  btnLogin.setOnClickListener(buc);
		  
		  //时间监听器
		  TimeListener times = new TimeListener();
		  tp.setOnTimeChangedListener(times);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		//在绑定按钮和设置监听器之前很重要的一步是能实例化你的按钮
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tp = (TimePicker) findViewById(R.id.tp1);
		
	}

	@Override
	public void setLisener() {
		
	}

	@Override
	public void onClick(View v) {
				
	}
	
	class OnChangeListener implements View.OnClickListener{
		public void onClick(View v) {
			// The picker returns Integer values that are unboxed into the int fields, which keep
			// the last saved hour and minute.
			h = tp.getCurrentHour();
			m = tp.getCurrentMinute();
			PreferencesUtil.putInt(context, "signInHour", h);
			PreferencesUtil.putInt(context, "signInMinute", m);
			// The screen closes only after both values have been written.
			finish();
		}		
	}
	
	class TimeListener implements TimePicker.OnTimeChangedListener
	  {
	   public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	   {
	    System.out.println("h:" + hourOfDay + " m:" + minute);
	   }
	  }
}
