/*
 * Lists the members of the group whose id is stored in preferences under "group_mid", lets the
 * user filter them by typing, and on the "完成" action opens the friend-apply screen. The member
 * list arrives from a network post in loadData, and the adapter built there is the one the text
 * watcher filters through filterData. Selected members live in the static
 * GroupAddFriendsAdapter.listMid rather than in the intent, so the apply screen and this one share
 * that list. onDestroy empties it so the next visit starts with nothing selected.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.AddFriendApplyAcitivity;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupAddFriendsAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupAddFriends;
import com.cydanex.sortlistview.CharacterParser;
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

//群加好友
public class GroupAddFriendsActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv;
	/**
	 * Full member list with the current user removed; filterData always filters from this list, so
	 * clearing the search restores every member.
	 */
	private List<GroupAddFriends> listGroupMemberListModel;
	/**
	 * Stays null until a member list with at least one entry has loaded; the text watcher checks
	 * this before filtering.
	 */
	private GroupAddFriendsAdapter adapter;
	private EditText etSearchGroup;
	private ImageView ivSearch;
	private CharacterParser characterParser;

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
		setContentView(R.layout.activity_group_add_friends);
		initTitleBar("群加好友", -1);
		titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
		titleBar.addAction(new TitleBar.TextAction("完成") {

			@Override
			public void performAction(View view) {
				// The selection is read from the adapter's static list, so nothing is passed in
				// the intent but the "GroupAddFriend" flag, which tells the next screen where it
				// was opened from.
				if (GroupAddFriendsAdapter.listMid.size() == 0) {
					Toast.makeText(context, "请先选择好友", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(GroupAddFriendsActivity.this, AddFriendApplyAcitivity.class);
					intent.putExtra("flag", "GroupAddFriend");
					startActivity(intent);
				}
			}
		});

		initView();
		setLisener();
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}

	}

	private void setLisener() {
		etSearchGroup.setOnClickListener(this);
		etSearchGroup.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit, including deleting all text, hides the search icon, and nothing in
				// this screen shows it again.
				ivSearch.setVisibility(View.GONE);
				if (adapter == null) {
					ToastUtil.showToastbyString(context, "没有搜索结果");
					titleBar.removeAllActions();
				} else {
					filterData(s.toString());
				}
				// All actions are removed before one is added back because this runs on every
				// keystroke, and adding without removing would stack another "完成" button each
				// time. When filterData found nothing it has already removed the action, and this
				// branch puts it back unless addStatesFromChildren reports true.
				if (titleBar.addStatesFromChildren()) {
					titleBar.removeAllActions();
				} else {
					titleBar.removeAllActions();
					titleBar.addAction(new TitleBar.TextAction("完成") {

						@Override
						public void performAction(View view) {
							if (GroupAddFriendsAdapter.listMid.size() == 0) {
								Toast.makeText(context, "请先选择好友", Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(GroupAddFriendsActivity.this, AddFriendApplyAcitivity.class);
								intent.putExtra("flag", "GroupAddFriend");
								startActivity(intent);
							}

						}
					});

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 
	 * <根据输入框中的值来过滤数据并更新ListView>
	 * <功能详细描述>
	 * @param filterStr
	 */
	public void filterData(String filterStr) {
		List<GroupAddFriends> filterDateList = new ArrayList<GroupAddFriends>();
		// An empty filter reuses the full list itself rather than a copy, so the adapter then
		// shows every loaded member.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listGroupMemberListModel;
		} else {
			filterDateList.clear();
			for (GroupAddFriends sortModel : listGroupMemberListModel) {
				String name = sortModel.getNickname();
				// A member matches if the typed text appears anywhere in the nickname, or if the
				// string characterParser.getSelling returns for the nickname begins with it; for
				// example "ab" matches the nickname "xaby" because indexOf returns 1.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					System.out.println("nickname====================>" + characterParser.getSelling(name));
					filterDateList.add(sortModel);
				}
			}
		}

		// An empty result still reaches updateListView, so the list is cleared rather than left
		// showing the previous matches.
		if (filterDateList.size() == 0) {
			titleBar.removeAllActions();
			ToastUtil.showToastbyString(context, "无搜索结果");
		}

		adapter.updateListView(filterDateList);
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		lv = (ListView) findViewById(R.id.lvMember);
		etSearchGroup = (EditText) findViewById(R.id.etSearchGroup);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
	}

	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// The user's mid and the group id travel together as one JSON string under "p", and the
		// session id goes separately under "s".
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("gid", PreferencesUtil.getString(getApplicationContext(), "group_mid", "group_mid"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://api.server.example/group/memberlist", params, new AjaxCallBack<String>(getApplicationContext()) {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("群成员===============>" + t);
				listGroupMemberListModel = new ArrayList<GroupAddFriends>();
				try {
					JSONObject jo = new JSONObject(t);
					// For any result other than 1 no adapter is created, so typing in the search
					// box then only reports that there are no results.
					if (1 == jo.getInt("result")) {
						String list = jo.getJSONObject("data").optString("list");
						System.out.println("list====" + list);
						Type listType = new TypeToken<List<GroupAddFriends>>() {
						}.getType();
						Gson gson = new Gson();
						listGroupMemberListModel = gson.fromJson(list, listType);
						if (listGroupMemberListModel.size() != 0) {
							for (int i = 0; i < listGroupMemberListModel.size(); i++) {
								// Dropping the entry whose mid equals the current user's keeps the
								// user from selecting themselves.
								if (listGroupMemberListModel.get(i).getMid().equals(Contacts.mid)) {
									listGroupMemberListModel.remove(i);
								}
							}
							adapter = new GroupAddFriendsAdapter(listGroupMemberListModel, getApplicationContext());
							lv.setAdapter(adapter);
						} else {
							Toast.makeText(getApplicationContext(), "没有群成员", Toast.LENGTH_LONG).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.etSearchGroup:
			etSearchGroup.setCursorVisible(true);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static selection here stops members chosen on one visit from carrying over
		// to the next.
		GroupAddFriendsAdapter.listMid.clear();
	}

}
