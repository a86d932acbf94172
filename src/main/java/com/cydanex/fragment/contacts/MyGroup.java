/*
 * Shows the signed-in member's groups in a list. After the activity is created it posts the member
 * id and session to the group-list endpoint, parses the returned JSON list with Gson into
 * MyGroupEntity objects, mirrors them into the local GroupsContacts table and binds them to a
 * MyGroupAdapter. The fields listMyGroupEntity and adapter are shared: loadData replaces them,
 * while filterData, the broadcast receivers and upDataToGroupList read or refill them. Three
 * receivers are registered in onActivityCreated and removed in onDestroyView; they refresh the
 * pending-application badge, reload from the server, or rebuild the list from the database.
 * onCreateView must run first, because it creates the views and the progress dialog that loading
 * relies on.
 */
package com.cydanex.fragment.contacts;

import com.cydanex.utils.DbUtil;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.R;
import com.cydanex.adapter.MyGroupAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.GroupsContacts;
import com.cydanex.entity.MyGroupEntity;
import com.cydanex.entity.User;
import com.cydanex.group.AddGroupApplyAcitivity;
import com.cydanex.group.GroupChatDetailsActivity;
import com.cydanex.sortlistview.CharacterParser;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 群fragment
 */
public class MyGroup extends com.cydanex.fragment.BaseFragment implements AdapterView.OnItemClickListener {

    private static final int DELETE_GROUP = 1;
    private static final String TAG = "MyGroup";
    /**
     * Used only by filterData, which matches the filter text against what getSelling returns for a
     * group's remark and name.
     */
    private CharacterParser characterParser;

    private LinearLayout llGroupApply;

    private TextView tvNewGroup;
    private TextView tvNewGroupNum;
    /**
     * One database handle, built from the application's DAO config. loadData's sync, both insert
     * helpers, the list-rebuild receiver and upDataToGroupList all share it.
     */
    DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
    private MyGroupAdapter adapter;
    private ListView lvMyGroup;
    /**
     * The list bound to the adapter. It stays null until the first successful response or the
     * first database rebuild, and filterData treats null as nothing to filter.
     */
    private List<MyGroupEntity> listMyGroupEntity;

    private ProgressDialog dialog;

    /**
     * Lets the back key close the loading dialog even though setCancelable(false) blocks ordinary
     * cancelling. Returning false leaves the key event unconsumed.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dialog.dismiss();
            }
            return false;
        }
    };
    /**
     * Each of the three action strings is registered for one receiver. That receiver also requires
     * its "data" extra to equal the same text before it acts.
     */
    private String flag = "groupapply";
    private ReceiveGroupApplyBroadCast receiveGroupApplyBroadCast;
    private String flags = "groupToUpDatas";
    private ReceiveGroupListBroadCast receiveGroupListBroadCast;
    private String mflag = "groupUpDataList";


    private ReceiveGroupUpDataListBroadCast ReceiveGroupUpDataListBroadCast;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mygroup_layout, null);
        Debuger.log_w(TAG, "onCreateView");
        // initView must run before setListner, which attaches listeners to the views that initView
        // looks up.
        initView();//初始化视图
        setListner(); //给控件setting
        // The dialog is shown in loadData's onStart. loadData is first called from
        // onActivityCreated, which runs after this method, so the dialog already exists by then.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("正在加载用户信息,请稍后.....");
        dialog.setCancelable(false);
        dialog.setOnKeyListener(onKeyListener);

        return view;
    }


    /**
     * Requests the group list asynchronously. "p" carries a JSON object holding the member id and
     * "s" carries the session id; both are read from Contacts at the moment of the call.
     */
    private void loadData() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);

        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);

        finalHttp.post("https://api.example/group/mygrouplist", params,
                new AjaxCallBack<String>(getActivity()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        System.out.println("群列表================>" + t);
                        // The list is reset before parsing. With a result other than 1, the field
                        // is left as an empty list, but the adapter is not rebound.
                        listMyGroupEntity = new ArrayList<MyGroupEntity>();
                        try {
                            JSONObject jo = new JSONObject(t);

                            int result = jo.getInt("result");
                            // Only result 1 is treated as success. Any other value just closes the
                            // dialog and leaves the current adapter in place.
                            if (1 == result) {
                                JSONObject joData = jo.getJSONObject("data");
                                System.out.println("data============================>" + joData);

                                String list = joData.optString("list");
                                System.out.println("list====" + list);
                                Type listType = new TypeToken<List<MyGroupEntity>>() {
                                }.getType();
                                Gson gson = new Gson();
                                listMyGroupEntity = gson.fromJson(list, listType);
                                for (int i = 0; i < listMyGroupEntity.size(); i++) {
                                    listMyGroupEntity.get(i).getGroupname();
                                }

                                // An empty list shows a toast but is still bound below, which
                                // clears the visible list.
                                if (listMyGroupEntity.size() == 0) {
                                    ToastUtil.showToastbyString(getActivity(), "群组为空");
                                } else {
                                    try {
                                        // The sync runs once for each User row. A row whose
                                        // isFirstGroup is "0" causes the row with id 1 to be
                                        // updated to "1" and the groups to be inserted without
                                        // clearing. Any other row clears the table and rewrites
                                        // it. Example: two User rows both at "1" make UpDateSQlite
                                        // run twice, and the second run leaves the same final
                                        // table.
                                        List<User> listUserInfo = db.selector(User.class).findAll();
                                        for (int i = 0; i < listUserInfo.size(); i++) {
                                            if (listUserInfo.get(i).getIsFirstGroup().equals("0")) {
                                                User user = new User();
                                                user.setIsFirstGroup("1");
                                                DbUtil.update(db, user,
                                                        WhereBuilder.b("id", "=",
                                                                1), "isfirstgroup");
                                                //初始化群联系人
                                                buildGroupContacts(listMyGroupEntity);
                                            } else {
                                                //修改数据库的群信息
                                                UpDateSQlite(listMyGroupEntity);
                                            }
                                        }
                                    } catch (DbException e) {
                                        // A database error is only logged, and the adapter is
                                        // still bound to the parsed list.
                                        e.printStackTrace();
                                    }
                                }
                                // A new adapter is built on each load, so any earlier filter view
                                // is replaced by the full list.
                                adapter = new MyGroupAdapter(listMyGroupEntity, getActivity());
                                lvMyGroup.setAdapter(adapter);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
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

    /**
     * Replaces the whole local group table. It deletes every GroupsContacts row, then saves one
     * row for each entity. A failed delete is logged and the inserts still run.
     */
    private void UpDateSQlite(List<MyGroupEntity> listMyGroupEntity) {
        try {
            db.delete(GroupsContacts.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        for (int j = 0; j < listMyGroupEntity.size(); j++) {
            GroupsContacts groupsContacts = new GroupsContacts();
            groupsContacts.setDistrub(listMyGroupEntity.get(j).getNodisturb());
            groupsContacts.setGid(listMyGroupEntity.get(j).getGid());
            groupsContacts.setGroupName(listMyGroupEntity.get(j).getGroupname());
            // These fields do not come from the entity and are filled with empty strings or 0.
            groupsContacts.setGroupMemberList("");

            groupsContacts.setGroupRemark(listMyGroupEntity.get(j).getGrmark());
            groupsContacts.setManJoin(0);
            groupsContacts.setNumuser("");
            groupsContacts.setEasemobgid(listMyGroupEntity.get(j).getEasemobgid());
            groupsContacts.setPhoto(listMyGroupEntity.get(j).getGroupphoto());
            groupsContacts.setRole(listMyGroupEntity.get(j).getRole());
            groupsContacts.setGtype(listMyGroupEntity.get(j).getGtype());
            groupsContacts.setTop(listMyGroupEntity.get(j).getTop());
            groupsContacts.setVerify(listMyGroupEntity.get(j).getVerify());
            groupsContacts.setGnickname("");
            // Each row is saved on its own, so a failure skips only that group.
            try {
                db.save(groupsContacts);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same mapping as UpDateSQlite but deletes nothing first, so it appends to whatever
     * rows already exist.
     */
    private void buildGroupContacts(List<MyGroupEntity> listMyGroupEntity2) {
        System.out.println("listMyGroupEntity========"
                + listMyGroupEntity2);

        for (int j = 0; j < listMyGroupEntity2.size(); j++) {
            GroupsContacts groupsContacts = new GroupsContacts();
            groupsContacts.setDistrub(listMyGroupEntity2.get(j).getNodisturb());
            groupsContacts.setGid(listMyGroupEntity2.get(j).getGid());
            groupsContacts.setGroupName(listMyGroupEntity2.get(j).getGroupname());
            groupsContacts.setGroupMemberList("");

            groupsContacts.setGroupRemark(listMyGroupEntity2.get(j).getGrmark());
            groupsContacts.setManJoin(0);
            groupsContacts.setNumuser("");
            groupsContacts.setEasemobgid(listMyGroupEntity2.get(j).getEasemobgid());
            groupsContacts.setPhoto(listMyGroupEntity2.get(j).getGroupphoto());
            groupsContacts.setRole(listMyGroupEntity2.get(j).getRole());
            groupsContacts.setGtype(listMyGroupEntity2.get(j).getGtype());
            groupsContacts.setTop(listMyGroupEntity2.get(j).getTop());
            groupsContacts.setVerify(listMyGroupEntity2.get(j).getVerify());
            groupsContacts.setGnickname("");
            // This overwrites the verify value set two lines above, so rows stored by this path
            // always have an empty verify.
            groupsContacts.setVerify("");
            try {
                db.save(groupsContacts);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Item taps are handled by onItemClick, and the application row opens the group-application
     * screen.
     */
    private void setListner() {

    	lvMyGroup.setOnItemClickListener(this);
        llGroupApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddGroupApplyAcitivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The view must already be inflated, because all lookups go through the fragment's root view.
     */
    private void initView() {
        llGroupApply = (LinearLayout) view.findViewById(R.id.llGroupApply);
        tvNewGroup = (TextView) view.findViewById(R.id.tvNewGroup);
        tvNewGroupNum = (TextView) view.findViewById(R.id.tvNewGroupNum);
        characterParser = CharacterParser.getInstance();
        lvMyGroup = (ListView) view.findViewById(R.id.myGroup);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Whether any application is stored is judged by whether the preference file exists at
        // this hard-coded path.
        if (FileUtil
                .isFileExists("data/data/com.cydanex/shared_prefs/GroupApplyNum.xml")) {
            // 有申请过群
            String friendApplyNum = PreferencesUtil.getString(
                    getActivity(), "GroupApplyNum",
                    "GroupApplyNum");
            StringBuilder sb = new StringBuilder();
            sb.append(friendApplyNum);
            System.out.println("看看sb是多少===============>"
                    + sb);
            // Expects a non-empty stored value, because deleteCharAt(-1) would throw on an empty
            // one.
            sb.deleteCharAt(sb.length() - 1);
            sb.length();
            System.out.println("看看sb的长度=================>"
                    + sb.length());
            tvNewGroupNum.setVisibility(View.VISIBLE);
            // The badge shows the length after trimming, divided by 6 with integer division.
            // Example: a 14-character value containing a comma loses two characters to become 12
            // and shows 2. A 7-character value without a comma loses one character to become 6 and
            // shows 1.
            if (sb.toString().contains(",")) {
                tvNewGroupNum.setText(String.valueOf(
                        sb.deleteCharAt(sb.length() - 1).length()
                                / 6).toString());

            } else {
                tvNewGroupNum.setText(String.valueOf(sb
                        .length() / 6));
            }
        } else {
            // 没有申请过群
            tvNewGroupNum.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    public void filterData(String filterStr) {
        // This is a no-op until a load or database rebuild has set both the list and the adapter.
        if (listMyGroupEntity == null || adapter == null) {
            return;
        }
        List<MyGroupEntity> filterDateList = new ArrayList<MyGroupEntity>();
        // An empty filter passes the full list instance itself, which restores every group.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = listMyGroupEntity;
        } else {
            filterDateList.clear();
            for (MyGroupEntity sortModel : listMyGroupEntity) {
                // A missing remark is treated as "" so that indexOf and getSelling have a string
                // to work on.
                String name = sortModel.getGrmark() == null ? "" : sortModel.getGrmark();
                String nickname = sortModel.getGroupname();

                // A group matches when the filter is a substring of its remark or name, or when
                // getSelling's output for either starts with the filter. Both checks are
                // case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1
                        || nickname.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toString())
                        || characterParser.getSelling(nickname).startsWith(filterStr.toString())) {
                    System.out.println("nickname====================>" + characterParser.getSelling(name));
                    filterDateList.add(sortModel);
                }
            }
        }

        if (filterDateList != null) {
            adapter.updateListView(filterDateList);
        }


    }

    /**
     * The entity is taken from the adapter by position, so after filtering the tap refers to the
     * filtered list and not to listMyGroupEntity.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {

        Intent intent = new Intent(getActivity(), GroupChatDetailsActivity.class);
        intent.putExtra("gid", ((MyGroupEntity) adapter.getItem(position)).getGid());
        intent.putExtra("groupname", ((MyGroupEntity) adapter.getItem(position)).getGroupname());
        System.out.println("传过去的gid==============>" + ((MyGroupEntity) adapter.getItem(position)).getGid());
        System.out.println("传过去的groupname==============>" + ((MyGroupEntity) adapter.getItem(position)).getGroupname());
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no network only a toast is shown. The list stays unset until a broadcast or a later
        // reload fills it.
        if (Utils.isNetworkAvailable(getContext())) {
            loadData();
        } else {
            ToastUtil.showToastbyString(getContext(), "请检查网络");
        }

        // All three receivers are registered on the host activity, not on the fragment. Each
        // registration here needs the matching unregister in onDestroyView.
        receiveGroupApplyBroadCast = new ReceiveGroupApplyBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(flag);
        getActivity().registerReceiver(receiveGroupApplyBroadCast, filter);
        System.out.println("onActivityCreated===================!");

        receiveGroupListBroadCast = new ReceiveGroupListBroadCast();
        IntentFilter filters = new IntentFilter();
        filters.addAction(flags);
        getActivity().registerReceiver(receiveGroupListBroadCast, filters);

        ReceiveGroupUpDataListBroadCast = new ReceiveGroupUpDataListBroadCast();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(mflag);
        getActivity().registerReceiver(ReceiveGroupUpDataListBroadCast, mfilter);
    }

    /**
     * 群申请广播处理
     */
    public class ReceiveGroupApplyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Repeats onResume's badge calculation when an application broadcast arrives. It
            // assumes the intent carries a non-null "data" extra.
            if (intent.getStringExtra("data").equals("groupapply")) {
                // 有申请过群

                String friendApplyNum = PreferencesUtil.getString(
                        context, "GroupApplyNum", "GroupApplyNum");
                StringBuilder sb = new StringBuilder();
                sb.append(friendApplyNum);
                System.out.println("看看sb是多少===============>"
                        + sb);
                sb.deleteCharAt(sb.length() - 1);
                sb.length();
                System.out.println("看看sb的长度=================>"
                        + sb.length());
                tvNewGroupNum.setVisibility(View.VISIBLE);
                if (sb.toString().contains(",")) {
                    tvNewGroupNum.setText(String.valueOf(
                            sb.deleteCharAt(sb.length() - 1).length()
                                    / 6).toString());

                } else {
                    tvNewGroupNum.setText(String.valueOf(sb
                            .length() / 6));
                }
            }

        }
    }

    /**
     * 通知群列表重新加载的广播
     */
    public class ReceiveGroupListBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("data").equals("groupToUpDatas")) {
                // The old adapter is detached first, so stale groups are not shown while the
                // reload and its dialog are running.
                lvMyGroup.setAdapter(null);
                loadData();
            }
        }
    }

    /*
     * 从数据库读取群信息并更新界面
     * */
    public class ReceiveGroupUpDataListBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the list from the local table and keeps only each row's photo, name, remark
            // and gid.
            if (intent.getStringExtra("data").equals("groupUpDataList")) {
                System.out.println("執行這了嗎？========>");
                try {
                    List<MyGroupEntity> listMyGroup;
                    listMyGroup = new ArrayList<MyGroupEntity>();
                    List<GroupsContacts> list = db.selector(
                            GroupsContacts.class).findAll();
                    if (list != null) {

                        for (int i = 0; i < list.size(); i++) {
                            String photo = list.get(i).getPhoto();
                            String groupName = list.get(i).getGroupName();
                            String groupRemark = list.get(i)
                                    .getGroupRemark();
                            String gid = list.get(i).getGid();

                            MyGroupEntity bean = new MyGroupEntity();
                            bean.setGroupphoto(photo);
                            bean.setGroupname(groupName);
                            bean.setGrmark(groupRemark);
                            bean.setGid(gid);
                            listMyGroup.add(bean);

                        }
                        // On first use this creates the list and the adapter. Afterwards it
                        // refills the shared list in place, so filterData keeps filtering the same
                        // instance the adapter was given.
                        if (listMyGroupEntity == null || adapter == null) {
                            listMyGroupEntity = new ArrayList<MyGroupEntity>(listMyGroup);
                            adapter = new MyGroupAdapter(listMyGroupEntity, getActivity());
                            lvMyGroup.setAdapter(adapter);
                        } else {
                            listMyGroupEntity.clear();
                            listMyGroupEntity.addAll(listMyGroup);
                            adapter.updateListView(listMyGroupEntity);
                        }

                    }
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The three calls mirror the registrations in onActivityCreated. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiveGroupApplyBroadCast);
        getActivity().unregisterReceiver(receiveGroupListBroadCast);
        getActivity().unregisterReceiver(ReceiveGroupUpDataListBroadCast);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("群组onDestroy了!!!!!!!!!!!!!!!!!!!!!");
    }

    /**
     * Re-reads the local table into the list. It assumes a load has already set listMyGroupEntity
     * and adapter, because neither is checked for null here.
     */
    public void upDataToGroupList() {

        try {
            List<MyGroupEntity> listMyGroup;
            listMyGroup = new ArrayList<MyGroupEntity>();
            List<GroupsContacts> list = db.selector(
                    GroupsContacts.class).findAll();
            if (list != null) {

                for (int i = 0; i < list.size(); i++) {
                    String photo = list.get(i).getPhoto();
                    String groupName = list.get(i).getGroupName();
                    String groupRemark = list.get(i).getGroupRemark();
                    String gid = list.get(i).getGid();

                    MyGroupEntity bean = new MyGroupEntity();
                    bean.setGroupphoto(photo);
                    // Unlike the broadcast rebuild, each entity gets either its name or its
                    // remark, never both. A non-empty remark wins.
                    if (TextUtils.isEmpty(groupRemark)) {
                        bean.setGroupname(groupName);
                    } else {
                        bean.setGrmark(groupRemark);
                    }

                    bean.setGid(gid);
                    listMyGroup.add(bean);

                }
                // The view is refreshed only when the group count changes. Example: renaming a
                // group while keeping 5 rows leaves the displayed list unchanged.
                if (listMyGroup.size() != listMyGroupEntity.size()) {

                    listMyGroupEntity.clear();
                    listMyGroupEntity.addAll(listMyGroup);
                    adapter.updateListView(listMyGroupEntity);
                }

            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }

    }

}
