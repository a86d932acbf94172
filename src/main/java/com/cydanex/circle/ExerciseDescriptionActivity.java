/*
 * Second step of the activity form. It shows a grid of uploaded description images, adds images up
 * to eight through the picker, opens a caption screen for a tapped image and toggles delete mode
 * on a long press. Image paths and captions live in two static lists shared with the first step,
 * which clears and may prefill them. For that reason the grid is rebuilt from those lists on
 * creation. Uploads go through ReleaseExerciseActivity.upLoadPicture, and broadcasts either
 * refresh the counter or close the screen.
 */
package com.cydanex.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.ExerciseDescriptionPictureAdapter;
import com.cydanex.entity.DescriptionPicture;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.ToastUtil;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动描述: 添加3到8张图片, 点图片写简短说明(CutLineActivity), 长按图片显示删除;
 * 图片的相对路径和说明按位置存在listUrl和listCutLine里, 由LastExplainActivity提交
 */
public class ExerciseDescriptionActivity extends BaseActivity implements
		IActivity, View.OnClickListener {

	/**
	 * Parallel by index with listCutLine: each add in this document appends to both lists, so
	 * index i pairs image i with its caption. A new image starts with an empty caption.
	 */
	public static List<String> listUrl = new ArrayList<String>();
	public static List<String> listCutLine = new ArrayList<String>();

	private static final int REQUEST_PICTURE = 1;
	private static final int MIN_PICTURE = 3;
	private static final int MAX_PICTURE = 8;

	private GridView gvPicture;
	private TextView tvPictureNumber;
	/**
	 * Grid items holding full URLs (IMAGE_HOST plus the relative path). They are appended only
	 * through addPicture, in step with listUrl.
	 */
	private List<DescriptionPicture> listPicture = new ArrayList<DescriptionPicture>();
	private ExerciseDescriptionPictureAdapter adapter;
	private DescriptionBroadCast receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_description);
		initTitleBar("活动描述", -1);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("下一步") {

			@Override
			public void performAction(View view) {
				// The check counts the shared list, so images prefilled for an edit count toward
				// the minimum of 3.
				if (listUrl.size() < MIN_PICTURE) {
					ToastUtil.showToastbyString(context, "请添加3到8张图片");
					return;
				}
				Intent intent = new Intent(context, LastExplainActivity.class);
				// Passes the flag this screen received on to the last step unchanged.
				intent.putExtra("flag", getIntent().getStringExtra("flag"));
				startActivity(intent);
			}
		});
		initView();
		setLisener();
		// Rebuilds grid items from images already in the shared lists, such as those loaded for an
		// edit.
		for (String url : listUrl) {
			addPicture(url);
		}
		adapter = new ExerciseDescriptionPictureAdapter(listPicture, this);
		gvPicture.setAdapter(adapter);
		showNumber();
		receiver = new DescriptionBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExerciseInfo");
		filter.addAction("finishActivity");
		// Registered here and unregistered in onDestroy.
		registerReceiver(receiver, filter);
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
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void initView() {
		gvPicture = (GridView) findViewById(R.id.gvPicture);
		tvPictureNumber = (TextView) findViewById(R.id.tvPictureNumber);
	}

	@Override
	public void setLisener() {
		findViewById(R.id.btnAddPicture).setOnClickListener(this);
		gvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, CutLineActivity.class);
				// The position is sent as a string and indexes both listUrl and listCutLine.
				intent.putExtra("position", String.valueOf(position));
				startActivity(intent);
			}
		});
		gvPicture.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the press, so the item click does not also open the
				// caption screen.
				adapter.setIsShowDelete(!adapter.getIsShowDelete());
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAddPicture) {
			// With eight images already stored, the picker is not opened.
			if (listUrl.size() >= MAX_PICTURE) {
				ToastUtil.showToastbyString(context, "最多添加8张图片");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQUEST_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			// The image is added only after the upload succeeds. A failed upload, or a stream that
			// cannot be opened, leaves all three lists unchanged.
			ReleaseExerciseActivity.upLoadPicture(context, data.getData(),
					new ReleaseExerciseActivity.OnUploadListener() {
						@Override
						public void onUpload(String img) {
							listUrl.add(img);
							listCutLine.add("");
							addPicture(img);
							adapter.notifyDataSetChanged();
							showNumber();
						}
					});
		}
	}

	private void addPicture(String img) {
		DescriptionPicture picture = new DescriptionPicture();
		picture.setUrl(ReleaseExerciseActivity.IMAGE_HOST + img);
		listPicture.add(picture);
	}

	private void showNumber() {
		// For example, with 5 images the text reads 已添加5张图片（3到8张）.
		tvPictureNumber.setText("已添加" + listUrl.size() + "张图片（3到8张）");
	}

	/** 删除图片(ExerciseInfo)和发布成功(finishActivity)的广播 */
	public class DescriptionBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("finishActivity".equals(intent.getAction())) {
				finish();
			} else {
				// The other registered action, ExerciseInfo, only refreshes the count from
				// listUrl.
				showNumber();
			}
		}
	}
}
