/*
 * Shows the "群聊文件" screen using the group member list layout and fills its grid with a
 * GroupFileAdapter built over a list that starts empty. initView must run before loadData because
 * loadData sets the adapter on the grid that initView finds. Before that, loadData checks for one
 * fixed file name in the image directory given by PathUtil and, if present, decodes it and prints
 * the bitmap, which is null when decoding fails.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.GridView;

import com.easemob.util.PathUtil;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupFileAdapter;
import com.cydanex.entity.GroupMemberListModel;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 
 * <群聊文件>
 * <功能详细描述>
 * 
 */
public class GroupFileActivity extends BaseActivity implements IActivity {
	private static final String FLAG = "AddMember";
	private GroupFileAdapter adapter;
	private FinalBitmap finalBitmap;
	private GridView gvGroupMemberList;
	private Context context = this;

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

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_list);
		initTitleBar("群聊文件", -1);

		initView();
		loadData();
	}

	private void loadData() {
		// The file name is appended directly to the image path, so that path must already end with
		// a separator for the check to find the file.
		if (FileUtil.isFileExists(PathUtil.getInstance().getImagePath() + "1974996242593222841464531916370.gif")) {
			Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getInstance().getImagePath() + "1974996242593222841464531916370.gif");
			System.out.println("看看图片==============>" + bitmap);
		}

		List<GroupMemberListModel> listGroupMemberListModel = new ArrayList<GroupMemberListModel>();
		GroupMemberListModel model = new GroupMemberListModel();
		// No entries are ever added, so the grid shows whatever the adapter draws for an empty
		// list.
		adapter = new GroupFileAdapter(listGroupMemberListModel, context);
		gvGroupMemberList.setAdapter(adapter);

	}

	@Override
	public void initView() {
		finalBitmap = FinalBitmap.create(context);
		gvGroupMemberList = (GridView) findViewById(R.id.gvGroupMemberList);
	}

	@Override
	public void setLisener() {

	}

}
