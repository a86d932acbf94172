/*
 * Stand-in for the QR code scanner: scanning needs a camera device, so this screen lets the user
 * type the text the code holds (for example {"data":"123456"}) and returns it the way the scanner
 * did: RESULT_OK with the string extra "result".
 */
package com.cydanex.zxing.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class CaptureActivity extends BaseActivity implements View.OnClickListener {
	private EditText etCodeText;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTitleBar("扫一扫", -1);
		etCodeText = (EditText) findViewById(R.id.etCodeText);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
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
	public void onClick(View v) {
		String text = etCodeText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			ToastUtil.showToastbyString(context, "请输入二维码内容");
			return;
		}
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
