/*
 * Shows the notices of one group. Members whose locally stored row has role 1 also get a title-bar
 * button for posting a new notice. onCreate reads the local rows for the "gid" extra to decide on
 * that button, binds the list and loads notices when the network is available, and onResume loads
 * them again. Each load posts the member id, group id and nid "0", parses data.list with Gson and
 * fills the list. Tapping a row opens the detail screen with that notice's id and the group id.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupNoticeAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupNoticeModel;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class GroupNoticeActivity extends BaseActivity implements IActivity,View.OnClickListener {
	private Context context = this;
	private ListView lvNoticeList;
	private GroupNoticeAdapter adapter;
	/**
	 * Database handle built from the application's DAO config when the activity is constructed;
	 * the role lookup in onCreate is its only use.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance()
			.getDaoConfig());

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initTitleBar("公告栏", -1);
		Intent intent =getIntent();
		final String gid = intent.getStringExtra("gid");

				List<GroupsContacts> list;
				try {
					// Every local contact row whose gid matches the intent extra; when there is
					// none, the loop does nothing and no post button is added.
					list = db.selector(GroupsContacts.class).where("gid", "=", gid).findAll();
					for(int i=0;i<list.size();i++){
						System.out.println("list.get()"+list.get(i));
						// only role 1 gets the action for posting a new notice
						if(list.get(i).getRole()==1){
							titleBar.addAction(new TitleBar.ImageAction(R.drawable.add_friends_selector) {
								@Override
								public void performAction(View view) {
									Intent intent=new Intent(getApplicationContext(), InputNoticeActivity.class);
									System.out.println("存在吗id=============>"+gid);
									// Passes the group id on so the input screen knows which group
									// the new notice belongs to.
									intent.putExtra("gid",gid);
									startActivity(intent);
								}

							});
						}else{
							// Rows are handled in order, so a later row with another role clears
							// actions added earlier: roles [1, 2] leave no button, while [2, 1]
							// leave one.
							titleBar.removeAllActions();
						}

					}
				} catch (DbException e) {
					e.printStackTrace();
				}

		initView();
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}


	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		Intent intent =getIntent();
		paramsUtil.put("gid", intent.getStringExtra("gid"));
		paramsUtil.put("nid", "0");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.groupservice.example/group/noticelist", params,
				new AjaxCallBack<String>(GroupNoticeActivity.this.context) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						System.out.println(t);

					List<GroupNoticeModel> listGroupNoticeModel =new ArrayList<GroupNoticeModel>();
					GroupNoticeModel groupNoticeModel = new GroupNoticeModel();
					try {
						JSONObject jo = new JSONObject(t);
						int result = jo.getInt("result");
						if (1 == result) {
							JSONObject joData = jo.getJSONObject("data");
							String list = joData.optString("list");
							System.out.println("list===="+list);
							Type listType = new TypeToken<List<GroupNoticeModel>>() {
							}.getType();
							Gson gson = new Gson();
							// Turns the array text from data.list into notice models, using the
							// generic list type captured by the TypeToken above.
							listGroupNoticeModel = gson.fromJson(list, listType);
							if(listGroupNoticeModel.size()==0){
								Toast.makeText(context,"没有公告",Toast.LENGTH_LONG).show();
							}else {
								for(int i=0; i<listGroupNoticeModel.size(); i++){
									String title =listGroupNoticeModel.get(i).getTitle();
									String created =listGroupNoticeModel.get(i).getCreated();
									String id =listGroupNoticeModel.get(i).getId();

								}
								//初始化了公告列表的adapter
								adapter=new GroupNoticeAdapter(context,listGroupNoticeModel);
								lvNoticeList.setAdapter(adapter);
								lvNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
										Intent intent=new Intent(context,GroupNoticeDetailsActivity.class);
										// The notice id is read from the current adapter's item at
										// the tapped position.
										intent.putExtra("nid", ((GroupNoticeModel) adapter.getItem(position)).getId());
										intent.putExtra("gid",getIntent().getStringExtra("gid"));
										startActivity(intent);
									}

								});

							}
						}else{
							// Any result other than 1 shows the server's msg text; if msg is
							// absent, getString throws and the catch only logs it.
							ToastUtil.showToastbyString(context, jo.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

		});

	}


	@Override
	public void initView() {

		lvNoticeList = (ListView) findViewById(R.id.lvNoticeList);

	}


	@Override
	public void setLisener() {
		lvNoticeList.setOnClickListener(this);

	}
		@Override
		public void onClick(View v) {
		}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to the foreground, in addition to the load started in onCreate, and
		// without the network check made there.
		loadData();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
