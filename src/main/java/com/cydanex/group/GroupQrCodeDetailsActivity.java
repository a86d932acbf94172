/*
 * Shows the current group's id, a QR code for it and its name. The id comes from shared
 * preferences and the name from the local GroupsContacts table. A failure to build the code or to
 * query the table is only printed, leaving that view empty or at its layout default.
 */
package com.cydanex.group;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.zxing.encoding.EncodingHandler;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 群二维码：当前群（prefs group_mid/group_mid）的群号、群名，以及内容为
 * {"data":"<gid>"} 的二维码（扫码加群时按此解析）。
 */
public class GroupQrCodeDetailsActivity extends BaseActivity {
	private TextView tvGroupName;
	private TextView tvGroupId;
	private ImageView ivQrCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_qrcode_details);
		initTitleBar("群二维码", -1);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		tvGroupId = (TextView) findViewById(R.id.tvGroupId);
		ivQrCode = (ImageView) findViewById(R.id.ivQrCode);

		// Reads the group id from shared preferences, with the literal passed as the default; that
		// id feeds the label, the QR payload and the name lookup.
		String gid = PreferencesUtil.getString(context, "group_mid", "group_mid");
		tvGroupId.setText(gid);
		try {
			JSONObject jo = new JSONObject();
			jo.put("data", gid);
			// Builds a 400 pixel QR bitmap from the JSON text, for example {"data":"1001"} when
			// the id is 1001; on failure no image is set.
			ivQrCode.setImageBitmap(EncodingHandler.createQRCode(jo.toString(), 400));
		} catch (JSONException | WriterException e) {
			e.printStackTrace();
		}
		DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
		try {
			// Looks up the group name in the local table by the gid column; a group not yet stored
			// locally leaves the name unset.
			List<GroupsContacts> list = db.selector(GroupsContacts.class).where("gid", "=", gid).findAll();
			// When duplicate rows match, the first row's name is shown.
			if (list != null && list.size() > 0) {
				tvGroupName.setText(list.get(0).getGroupName());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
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
}
