package com.cydanex.my;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.DbUtil;
import com.cydanex.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 通用设置: 全局免打扰及其时段(User 表的 disturb / disturbstime, 格式 HH:mm-HH:mm),
 * 收到消息时由 MainActivity 读取
 */
public class GlobalActivity extends BaseActivity implements IActivity,
		View.OnClickListener {

	private SwitchButton swDisturb;
	private TextView tvDisturbTime;
	private String disturbsTime = "00:00-08:00";

	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global);
		initTitleBar("通用", -1);
		initView();
		setLisener();
		loadData();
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
	public void initView() {
		swDisturb = (SwitchButton) findViewById(R.id.swDisturb);
		tvDisturbTime = (TextView) findViewById(R.id.tvDisturbTime);
	}

	@Override
	public void setLisener() {
		swDisturb.setOnClickListener(this);
		findViewById(R.id.rlDisturbTime).setOnClickListener(this);
	}

	private void loadData() {
		try {
			User user = db.selector(User.class).findFirst();
			if (user != null) {
				swDisturb.setChecked("1".equals(user.getDisturb()));
				String time = user.getDisturbstime();
				if (time != null && time.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d")) {
					disturbsTime = time;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		tvDisturbTime.setText(disturbsTime);
	}

	private void saveToSQlite() {
		User user = new User();
		user.setDisturb(swDisturb.isChecked() ? "1" : "0");
		user.setDisturbstime(disturbsTime);
		try {
			DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "disturb",
					"disturbstime");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.swDisturb:
			saveToSQlite();
			break;
		case R.id.rlDisturbTime:
			// 先选开始时间, 再选结束时间
			pickTime(0);
			break;
		default:
			break;
		}
	}

	private void pickTime(final int index) {
		String old = disturbsTime.split("-")[index];
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String[] times = disturbsTime.split("-");
				times[index] = String.format("%02d:%02d", hourOfDay, minute);
				disturbsTime = times[0] + "-" + times[1];
				tvDisturbTime.setText(disturbsTime);
				saveToSQlite();
				if (index == 0) {
					pickTime(1);
				}
			}
		}, Integer.parseInt(old.substring(0, 2)), Integer.parseInt(old
				.substring(3, 5)), true).show();
	}
}
