/*
 * Lets the user pick friends to add to a group. onCreate sets the title, adds a "完成" action and
 * fetches the member's friend list when online, filling lvContacts through GroupAddFrindsAdapter.
 * Tapping "完成" reads the chosen mids from the adapter's static listMid, joins them with commas,
 * stores them under "contactsFmidsToGroup" through PreferencesUtil and finishes, so the result is
 * handed back through preferences, not an Intent. onResume and onPause forward to Umeng analytics.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupAddFrindsAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupAddFriends;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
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

/**
 * 从美录中添加
 * @ClassName: AddFromContactsActivity
 */
public class AddFromContactsActivity extends BaseActivity {

	/**
	 * Filled only after the friend-list request succeeds.
	 */
	private ListView lvContacts;
	private GroupAddFrindsAdapter adapter;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_from_contacts);
		initTitleBar("从美录中添加", -1);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		// The action only reads the current selection; it does not check that the friend list has
		// loaded.
		titleBar.addAction(new TitleBar.TextAction("完成") {
			@Override
			public void performAction(View view) {
				addGroupMember();				
			}
		});
		
		initView();
		if(Utils.isNetworkAvailable(context)){
			loadFriendsContacts();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initView() {
		lvContacts = (ListView) findViewById(R.id.lvContacts);
	}
	private void addGroupMember(){
		StringBuilder sb = new StringBuilder();
		// Example: listMid ["12","34"] builds "12,34,", and the deleteCharAt below trims it to
		// "12,34".
		for (int i = 0; i < GroupAddFrindsAdapter.listMid.size(); i++) {
			String mids = GroupAddFrindsAdapter.listMid.get(i);
			sb.append(mids+",");		
		}
		// An empty selection leaves the builder empty, so this falls through to the "请先选择好友" toast
		// and the activity stays open.
		if(!sb.toString().equals(null) && !sb.toString().equals("")){
			// The same string is passed as both the key and the last argument; the activity
			// finishes only after the value is stored.
			PreferencesUtil.putString(context, "contactsFmidsToGroup", sb.deleteCharAt(sb.length()-1).toString(), "contactsFmidsToGroup");
			finish();	
		}else{
			Toast.makeText(context, "请先选择好友", Toast.LENGTH_LONG).show();
		}
	}
	private void loadFriendsContacts() {
		FinalHttp fh = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil util = new HttpParamsUtil();
		util.put("mid", Contacts.mid);
		params.put("p", util.getJsonStr());
		params.put("s", Contacts.session_id);
		// The callback and adapter use the application context rather than the activity.
		fh.post("https://api.example/account/Friends/friendList", params, new AjaxCallBack<String>(getApplicationContext()) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("从美录中添加===============>" + t);
				JSONObject jsonObject = null;
				List<GroupAddFriends> listGroupMemberListModel = new ArrayList<GroupAddFriends>();
				try {
					jsonObject = new JSONObject(t);
					// Any result other than 1 is ignored silently, leaving the list empty.
					if(1 == jsonObject.getInt("result")){
						String list = jsonObject.getJSONObject("data").optString(
								"list");
						// The TypeToken keeps the element type so Gson builds GroupAddFriends
						// objects from the "list" JSON text.
						Type listType = new TypeToken<List<GroupAddFriends>>() {
						}.getType();
						Gson gson = new Gson();
						listGroupMemberListModel = gson.fromJson(list,
								listType);
						adapter = new GroupAddFrindsAdapter(listGroupMemberListModel, getApplicationContext());
						lvContacts.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
