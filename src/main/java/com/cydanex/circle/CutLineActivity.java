/*
 * Edits a caption for one entry of ExerciseDescriptionActivity.listCutLine. The caller passes the
 * index as the string extra "position". Pressing the 完成 action parses that index, writes the typed
 * text into the shared static list at that index and finishes without setting a result, so the
 * caller must read the list itself.
 */
package com.cydanex.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.inter.IActivity;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 简短的说明 添加标题
 *
 */
public class CutLineActivity extends BaseActivity implements IActivity {

	private EditText etInputContent;
	private Context context = this;
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
	private static final int DETAILS_ADDRESS=0X06;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_line);
		initTitleBar("简短说明", -1);
		
		initView();
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("完成") {

			@Override
			public void performAction(View view) {
				String image = getIntent().getStringExtra("position");
				// Integer.valueOf throws NumberFormatException if the extra is missing or not
				// numeric, and set throws IndexOutOfBoundsException if the index is outside the
				// list.
				int position=Integer.valueOf(image);
				
				ExerciseDescriptionActivity.listCutLine.set(position, etInputContent.getText().toString());
		    	finish();
			}
			
		});
		setLisener();
	}

	@Override
	public void initView() {
		
		etInputContent = (EditText) findViewById(R.id.etInputContent);
	}

	/**
	 * No listeners; the title-bar action added in onCreate handles input.
	 */
	@Override
	public void setLisener() {
		
	}

	
}
