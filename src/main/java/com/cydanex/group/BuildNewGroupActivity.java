/*
 * Lists recent conversations from the local database so the user can pick people, then either
 * invites them into an existing group or carries them forward to group creation, chosen by the
 * intent's "flag" extra. loadData turns ConversationList rows (except "secretary") into display
 * rows, filling nickname and photo from FriendsContacts, and hands them to RecentNoteAdapter.
 * Picks live in the static listMid lists of RecentNoteAdapter and GroupAddFrindsAdapter, which
 * those adapters share with this screen. addGroupMember merges both lists and posts them to the
 * invitation endpoint, while the "下一步" action stores only recent-chat picks in preferences. Typing
 * in the search box narrows the list through filterData, and onDestroy empties both static lists.
 */
package com.cydanex.group;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.GroupAddFrindsAdapter;
import com.cydanex.adapter.RecentNoteAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.ConversationList;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.inter.IActivity;
import com.cydanex.sortlistview.CharacterParser;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

@SuppressLint("ResourceAsColor")
public class BuildNewGroupActivity extends BaseActivity implements IActivity,
		View.OnClickListener {
	/**
	 * Opened when the activity object is built, from the application's DaoConfig; every query in
	 * this class goes through it.
	 */
	DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

	private ListView lvRecentNote;
	private EditText etSearchGroup;
	private ImageView ivSearch;
	private RelativeLayout rlAddFromContacts;
	private ProgressDialog progressDialog;
	private String flag;
	/**
	 * Used as the broadcast action in sendReciverToGroupMemberList.
	 */
	private String groupMemberList = "groupMemberList";
	// 搜索
	private CharacterParser characterParser;
	// 最近聊天 适配器
	private RecentNoteAdapter adapter;
	/**
	 * Raw rows from the database; list below holds the rows built from them, which the adapter
	 * shows and filterData searches.
	 */
	List<ConversationList> listConversationList;
	List<ConversationList> list = new ArrayList<ConversationList>();
	/**
	 * Scratch results of the two lookup methods, reset to "" at the start of each lookup.
	 */
	private String FPHOTO = "";
	private String FNICKNAME = "";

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
		setContentView(R.layout.activity_build_new_group);

		initView();

		// The caller must supply "flag": with no extra, getStringExtra gives null and the equals
		// call throws. A value other than the two handled leaves the title bar with no action.
		flag = getIntent().getStringExtra("flag");
		if (flag.equals("AddMember")) {
			initTitleBar("添加成员", -1);
			titleBar.setActionTextColor(getResources().getColor(
					R.color.text_btn_text_white));
			titleBar.addAction(new TitleBar.TextAction("完成") {
				@Override
				public void performAction(View view) {
					addGroupMember();
				}
			});
		} else if (flag.equals("BuildNewGroup")) {
			initTitleBar("建群", -1);
			titleBar.setActionTextColor(getResources().getColor(
					R.color.text_btn_text_white));
			titleBar.addAction(new TitleBar.TextAction("下一步") {
				@Override
				public void performAction(View view) {
					// 保存已选成员的id
					StringBuilder sb = new StringBuilder();
					// Joins the ids with a trailing comma that deleteCharAt then removes, e.g.
					// ["12","34"] gives "12,34," stored as "12,34". With nothing picked the
					// preference is not written, so any earlier value stays.
					for (int i = 0; i < RecentNoteAdapter.listMid.size(); i++) {

						String mids = RecentNoteAdapter.listMid.get(i);
						sb.append(mids + ",");

					}
					if (!sb.toString().equals(null) && !sb.toString().equals("")) {
						PreferencesUtil.putString(context,
								"noteFmidsToGroup",
								sb.deleteCharAt(sb.length() - 1).toString(),
								"noteFmidsToGroup");
					}
					Intent intent = new Intent();
					// 下一步，进入群信息填写界面
					intent.setClass(getApplicationContext(), GroupDetailsDataActivity.class);
					System.out.println("拉群的 =================>"
							+ RecentNoteAdapter.listMid.toString());

					startActivity(intent);

				}
			});
		}

		setLisener();

		// 最近聊天相关
		loadData();
	}

	/**
	 * Builds one comma list per source (recent chats in sb, contacts in sb1) plus a combined list,
	 * then picks a branch by which lists are non-empty, so only one request is sent. With neither,
	 * a toast asks the user to pick friends first. Each branch checks the network before calling
	 * groupAddMember.
	 */
	private void addGroupMember() {
		// 最近聊天
		StringBuilder sb = new StringBuilder();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < RecentNoteAdapter.listMid.size(); i++) {
			String mids = RecentNoteAdapter.listMid.get(i);
			sb.append(mids + ",");
			list.add(mids);
		}

		// 通讯录
		StringBuilder sb1 = new StringBuilder();
		for (int i = 0; i < GroupAddFrindsAdapter.listMid.size(); i++) {

			String mids = GroupAddFrindsAdapter.listMid.get(i);
			sb1.append(mids + ",");
			list.add(mids);
		}

		if ((sb.toString() != null && !sb.toString().equals(""))
				|| (sb1.toString() != null && !sb1.toString().equals(""))) {
			if ((sb.toString() == null || sb.toString().equals(""))
					&& (sb1.toString() != null && !sb1.toString().equals(""))) {
				// Only contacts were picked: drop the trailing comma and send them.
				sb1.deleteCharAt(sb1.length() - 1);
				if (Utils.isNetworkAvailable(context)) {
					groupAddMember(sb1.toString());
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			} else if ((sb.toString() != null && !sb.toString().equals(""))
					&& (sb1.toString() == null || sb1.toString().equals(""))) {
				// Only recent chats were picked: same handling, for sb.
				sb.deleteCharAt(sb.length() - 1);
				if (Utils.isNetworkAvailable(context)) {
					groupAddMember(sb.toString());
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			} else if ((sb.toString() != null && !sb.toString().equals(""))
					&& (sb1.toString() != null && !sb1.toString().equals(""))) {
				// 去掉重复的元素
				Set<String> set = new LinkedHashSet<String>();
				// The LinkedHashSet drops ids picked in both places while keeping first-seen
				// order, e.g. recent [5,7] and contacts [7,9] give "5,7,9".
				set.addAll(list);
				list.clear();
				list.addAll(set);

				StringBuilder sb2 = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					String mid = list.get(i);
					sb2.append(mid + ",");
				}
				sb2.deleteCharAt(sb2.length() - 1);
				if (Utils.isNetworkAvailable(context)) {
					groupAddMember(sb2.toString());
				} else {
					ToastUtil.showToastbyString(context, "请检查网络");
				}
			}
		} else {
			Toast.makeText(context, "请先选择好友", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 向群内添加成员
	 */
	private void groupAddMember(String mids) {
		// Sends gid (read from the preferences key group_mid), the user's mid and the comma-joined
		// mids as JSON in "p", with the session id in "s".
		FinalHttp fh = AppManager.getFianlHttp();
		AjaxParams ajaxParams = AppManager.getAjaxParams();
		HttpParamsUtil params = new HttpParamsUtil();
		params.put("gid", PreferencesUtil.getString(
				getApplicationContext(), "group_mid", "group_mid"));
		params.put("mid", Contacts.mid);
		params.put("mids", mids);
		ajaxParams.put("p", params.getJsonStr());
		System.out.println("params=====================>" + ajaxParams);
		ajaxParams.put("s", Contacts.session_id);
		fh.post("https://online.interface.app.example/group/invitation", ajaxParams, new AjaxCallBack<String>(
				getApplicationContext()) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// A "result" of "1" counts as success: both static pick lists are cleared and
					// the member-list broadcast is sent; otherwise the server's "msg" is shown.
					JSONObject jo = new JSONObject(t);
					if (jo.getString("result").equals("1")) {
						ToastUtil.showToastbyString(context, "添加成功");
						RecentNoteAdapter.listMid.clear();
						GroupAddFrindsAdapter.listMid.clear();
						sendReciverToGroupMemberList();

					} else {
						ToastUtil.showToastbyString(context, jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, a server refusal or a JSONException alike, so the screen
				// closes in each of those cases; onFailure does not finish, so the screen stays
				// open after a transport error.
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Both the action and the "data" extra are "groupMemberList"; only receivers registered for
	 * that action get it.
	 */
	protected void sendReciverToGroupMemberList() {
		Intent intent = new Intent();
		intent.putExtra("data", "groupMemberList");
		intent.setAction(groupMemberList);
		sendBroadcast(intent);
	}

	/**
	 * Each kept row costs two FriendsContacts queries. When findAll returns null the method
	 * returns before creating the adapter, so adapter stays null, which the search watcher checks;
	 * a DbException also leaves it unset.
	 */
	private void loadData() {
		try {
			listConversationList = db.selector(ConversationList.class)
					.findAll();

			if (listConversationList == null
					|| listConversationList.equals("")) {
				return;
			} else {
				for (int i = 0; i < listConversationList.size(); i++) {
					ConversationList bean = new ConversationList();
					String lastmessage = listConversationList.get(i)
							.getLastmessage();
					String fmid = listConversationList.get(i).getFrom();
					System.out.println("fmid================>" + fmid);
					String time = listConversationList.get(i).getMsgtime();
					String unreadcount = listConversationList.get(i).getUnreadcount();
					// Rows from "secretary" are left out of the pick list.
					if (!fmid.equals("secretary")) {
						
						bean.setFmid(fmid);
						bean.setFrom(selectFriendNickNameByFmid(fmid));
						bean.setPhoto(selectFriendPhotoByFmid(fmid));
						bean.setLastmessage(lastmessage);
						bean.setMsgtime(time);
						bean.setUnreadcount(unreadcount);
						list.add(bean);
					}
				}

			}
			adapter = new RecentNoteAdapter(list, getApplicationContext());
			lvRecentNote.setAdapter(adapter);

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the photo of the last matching FriendsContacts row, or "" when the query returns
	 * null or no rows match.
	 */
	private String selectFriendPhotoByFmid(String fmid) throws DbException {
		this.FPHOTO = "";
		List<FriendsContacts> listFriendsContacts = db
				.selector(FriendsContacts.class)
				.where("fmid", "=", fmid).findAll();
		if (listFriendsContacts == null) {
			return FPHOTO;
		}
		for (int i = 0; i < listFriendsContacts.size(); i++) {
			String photo = listFriendsContacts.get(i).getPhoto();
			this.FPHOTO = photo;
		}

		return FPHOTO;
	}

	/**
	 * Same pattern as the photo lookup but for nickname; a null query result also shows a toast.
	 * filterData calls this again for every row on each keystroke.
	 */
	private String selectFriendNickNameByFmid(String mid) throws DbException {
		this.FNICKNAME = "";
		List<FriendsContacts> listFriendsContacts = db
				.selector(FriendsContacts.class)
				.where("fmid", "=", mid).findAll();
		if (listFriendsContacts == null || listFriendsContacts.equals("")) {
			ToastUtil.showToastbyString(getApplicationContext(), "本地数据库没有好友表");
		} else {
			for (int i = 0; i < listFriendsContacts.size(); i++) {
				String nickname = listFriendsContacts.get(i).getNickname();
				this.FNICKNAME = nickname;
			}
		}

		return FNICKNAME;
	}

	@Override
	public void initView() {

		characterParser = CharacterParser.getInstance();

		etSearchGroup = (EditText) findViewById(R.id.etSearchGroup);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		lvRecentNote = (ListView) findViewById(R.id.lvRecentNote);
		rlAddFromContacts = (RelativeLayout) findViewById(R.id.rlAddFromContacts);

		// Fires on every change, hiding the search icon and refiltering; before loadData has built
		// the adapter it only shows a "no results" toast.
		etSearchGroup.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ivSearch.setVisibility(View.GONE);
				if (adapter == null) {
					ToastUtil.showToastbyString(context, "没有搜索结果");
				} else {
					filterData(s.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * With empty text the full list itself is shown. Otherwise a row matches when its nickname
	 * contains the text or the string CharacterParser.getSelling returns for that nickname starts
	 * with it; e.g. nickname "abc" matches "b" through the contains test. A DbException skips only
	 * that row.
	 */
	public void filterData(String filterStr) {
		List<ConversationList> filterDateList = new ArrayList<ConversationList>();
		if (TextUtils.isEmpty(filterStr)) {
			// 空的，就搞出所有数据
			filterDateList = list;
		} else {
			filterDateList.clear();

			for (ConversationList sortModel : list) {
				String fmid = sortModel.getFmid();
				try {
					String name = selectFriendNickNameByFmid(fmid);
					System.out.println("name===========>"+name);
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						System.out.println("走这个方法了");
						filterDateList.add(sortModel);
					} 
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}

		// No match removes every title-bar action, so the user cannot go on until the search
		// matches again. With matches, the mode's action is rebuilt, removing first so actions do
		// not pile up; the "下一步" action repeats the one set in onCreate.
		if (filterDateList.size() == 0) {
			titleBar.removeAllActions();
			ToastUtil.showToastbyString(context, "无搜索结果");
		} else if (flag.equals("AddMember")) {
			// 添加成员时保留"完成"
			titleBar.removeAllActions();
			titleBar.addAction(new TitleBar.TextAction("完成") {
				@Override
				public void performAction(View view) {
					addGroupMember();
				}
			});
		} else {
			titleBar.removeAllActions();
			titleBar.addAction(new TitleBar.TextAction("下一步") {
				@Override
				public void performAction(View view) {
					// 保存已选成员的id
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < RecentNoteAdapter.listMid.size(); i++) {

						String mids = RecentNoteAdapter.listMid.get(i);
						sb.append(mids + ",");

					}
					if (!sb.toString().equals(null) && !sb.toString().equals("")) {
						PreferencesUtil.putString(context,
								"noteFmidsToGroup",
								sb.deleteCharAt(sb.length() - 1).toString(),
								"noteFmidsToGroup");
					}

					Intent intent = new Intent();
					// 下一步，进入群信息填写界面
					intent.setClass(getApplicationContext(), GroupDetailsDataActivity.class);
					System.out.println("拉群的 =================>"
							+ RecentNoteAdapter.listMid.toString());

					startActivity(intent);

				}
			});
		}
		// adapter is non-null here because the watcher calls filterData only once it exists.
		adapter.updateListView(filterDateList);

	}

	@Override
	public void setLisener() {

		rlAddFromContacts.setOnClickListener(this);
		etSearchGroup.setOnClickListener(this);
	}

	/**
	 * The static pick lists outlive the activity, so they are emptied here to keep picks from
	 * carrying into the next instance of this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (GroupAddFrindsAdapter.listMid != null
				|| RecentNoteAdapter.listMid != null) {
			GroupAddFrindsAdapter.listMid.clear();
			RecentNoteAdapter.listMid.clear();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.etSearchGroup:
			// INVISIBLE keeps the icon's space, unlike the GONE used by the text watcher.
			ivSearch.setVisibility(View.INVISIBLE);
			break;
		case R.id.rlAddFromContacts:
			// addGroupMember reads the contact-side picks from GroupAddFrindsAdapter.listMid.
			Intent intent = new Intent(context,
					AddFromContactsActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}

	}
}
