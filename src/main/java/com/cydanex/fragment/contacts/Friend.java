/*
 * A contacts screen that lists the user's friends grouped and sorted by the first pinyin letter,
 * with a side letter bar for jumping through the list. On creation it posts the user id and
 * session to the friend-list service, turns the JSON reply into MyFriendModel rows and mirrors
 * them into the local FriendsContacts table. When a friend-apply or friend-detail screen returns,
 * the list is rebuilt from that local table instead of the server. Two broadcast receivers,
 * registered in onActivityCreated and unregistered in onDestroy, update the new-friend badge and
 * force a full server reload.
 */
package com.cydanex.fragment.contacts;

import com.cydanex.utils.DbUtil;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.FriendApplyActivity;
import com.cydanex.R;
import com.cydanex.adapter.MyFriendAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.entity.MyFriendModel;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.sortlistview.CharacterParser;
import com.cydanex.sortlistview.PinyinComparatorForFriend;
import com.cydanex.sortlistview.SideBar;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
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

//好友
public class Friend extends com.cydanex.fragment.BaseFragment implements IActivity, AdapterView.OnItemClickListener {

    private static final int DELETE_FRIENDS = 1;

    /**
     * Master list behind the adapter; null until the first successful load, and upDataList clears
     * and refills it in place.
     */
    private List<MyFriendModel> SourceDateList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparatorForFriend pinyinComparator;

    private LinearLayout llFriendApply;// 新的朋友

    private TextView tvNewFriendNum;//好友的个数

    private static final String TAG = "Friend";
    private View view;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private MyFriendAdapter adapter;
    private CharacterParser characterParser;
    private ReceiveFriendApplyBroadCast receiveFriendApplyBroadCast;//广播发广播进来本地刷新好友申请列表
    private ReceiveFriendListBroadCast receiveFriendListBroadCast;
    /**
     * Opened when the fragment is constructed, from the application's DAO config; every read and
     * write below goes through it.
     */
    DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
    private TextView tvNewFriend;//新の朋友
    /**
     * Action and extra value broadcast from onResume when no apply-count preference file exists.
     */
    private String updateUnreadContacts = "unreadContacts";
    /**
     * Action the friend-apply receiver listens for.
     */
    private String flag = "friendapply";
    /**
     * Action the friend-list receiver listens for.
     */
    private String flags = "friendToUpDatas";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before setLisener, which attaches listeners to them.
        view = inflater.inflate(R.layout.fragment_friend_layout, null);
        Debuger.log_w(TAG, "onCreateView");
        initView();
        setLisener();
        return view;
    }

    @Override
    public void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparatorForFriend();
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        llFriendApply = (LinearLayout) view.findViewById(R.id.llFriendApply);
        tvNewFriend = (TextView) view.findViewById(R.id.tvNewFriend);
        tvNewFriendNum = (TextView) view.findViewById(R.id.tvNewFriendNum);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) { // 如果在刷新页面的时候快速移动
                    // The adapter returns -1 when no row carries this letter, so the list is only
                    // moved on a hit; the null check covers touches before the first load
                    // finishes.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            }
        });

        sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
    }

    @Override
    public void setLisener() {
        sortListView.setOnItemClickListener(this);
        llFriendApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendApplyActivity.class);
                // Request code 1 is shared with onItemClick, so returning from either screen
                // reaches upDataList.
                startActivityForResult(intent,1);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        //此时新的朋友的个数还是要根据sp
        if (FileUtil.isFileExists("data/data/com.cydanex/shared_prefs/friendApplyNum.xml")) {
            //这里查找sp，这时有几个人申请我,就会显示几个人
            String friendApplyNum = PreferencesUtil.getString(getActivity(), "friendApplyNum", "friendApplyNum");
            StringBuilder sb = new StringBuilder();
            sb.append(friendApplyNum);
            System.out.println("看看sb是多少===============>" + sb);
            // The stored value ends in one extra character that is dropped before counting; length
            // is computed but not used.
            sb.deleteCharAt(sb.length() - 1);
            int length = sb.length();
            System.out.println("看看sb的长度=================>" + sb.length());

            tvNewFriendNum.setVisibility(View.VISIBLE);
            // Worked example: a 14-character stored value becomes 13 after the first removal; if a
            // comma is still inside, one more removal gives 12 and the badge shows 12 / 6 = 2,
            // while a value of 7 characters without an inner comma becomes 6 and shows 1.
            if (sb.toString().contains(",")) {
                tvNewFriendNum.setText(String.valueOf(sb.deleteCharAt(sb.length() - 1).length() / 6).toString());
            } else {
                tvNewFriendNum.setText(String.valueOf(sb.length() / 6));
            }
        } else {
            tvNewFriendNum.setVisibility(View.INVISIBLE);
            // With no stored applies the badge is hidden and other components are told to refresh
            // their unread-contact state.
            Intent intent = new Intent();
            intent.putExtra("data", updateUnreadContacts);
            intent.setAction(updateUnreadContacts);
            getActivity().sendBroadcast(intent);
        }

    }

    //为ListView填充数据
    private List<MyFriendModel> filledData(String t) {
        List<MyFriendModel> mSortList = new ArrayList<>();

        try {
            JSONObject parser = new JSONObject(t);
            // The friend array sits as a string under data.list and is handed to Gson as a whole.
            String data = parser.getJSONObject("data").optString("list");

            Type type = new TypeToken<List<MyFriendModel>>() {
            }.getType();
            Gson gson = new Gson();
            mSortList = gson.fromJson(data, type);
            for (int i = 0; i < mSortList.size(); i++) {
                //有备注用备注，无备注用昵称
                String nickName = "";
                // The remark, when present, decides the index letter; otherwise the nickname does,
                // so a friend shown by remark is filed under the remark's letter.
                if (!TextUtils.isEmpty(mSortList.get(i).getRmark())) {
                    nickName = characterParser.getSelling(mSortList.get(i).getRmark()).substring(0, 1).toUpperCase();

                } else {
                    nickName = characterParser.getSelling(mSortList.get(i).getNickname()).substring(0, 1).toUpperCase();
                }

                // Only a single uppercase A–Z letter is kept: a converted first character of 'b'
                // gives "B", while a '3' or any symbol falls into "#".
                if (nickName.matches("[A-Z]")) {
                    mSortList.get(i).setSortLetters(nickName);
                } else {
                    mSortList.get(i).setSortLetters("#");
                }
            }

            if (mSortList.size() == 0) {
                ToastUtil.showToastbyString(getActivity(), "好友为空");
            } else {
                try {
                    System.out.println("db============>" + db);
                    // Runs once per User row, so the first-time check and the sync below repeat
                    // for each row the table holds.
                    List<User> listUserInfo = db.selector(User.class).findAll();//判断User表是否是第一次
                    for (int i = 0; i < listUserInfo.size(); i++) {
                        if (listUserInfo.get(i).getIsFirstAddFriends().equals("0")) {

                            //修改数据进Sqlite
                            User user = new User();
                            user.setIsFirstAddFriends("1");
                            // Marks the row with id 1 as having loaded friends, so later loads
                            // take the delete-and-rebuild path instead of a plain insert.
                            DbUtil.update(db, user, WhereBuilder.b("id", "=", 1), "isfirstaddfriends");

                            buildFriendContacts(mSortList);//第一次进入本方法走的方法,这是本地数据库没有数据,所以是单纯的添加数据进sqlite
                        } else {
                            UpDateSQlite(mSortList);
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            return mSortList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //同步表
    private void UpDateSQlite(List<MyFriendModel> listMyGroupEntity) {//本地还要根据服务器返回的数据同步
        // Replaces the local copy wholesale: every FriendsContacts row is deleted, then the server
        // list is written back.
        try {
            db.delete(FriendsContacts.class);//本地数据库全删
        } catch (DbException e) {
            e.printStackTrace();
        }
        buildFriendContacts(listMyGroupEntity);
    }

    /**
     * Maps each server friend to one FriendsContacts row; fields the reply does not carry are
     * stored as empty strings and the blacklist flag as "0".
     */
    private void buildFriendContacts(List<MyFriendModel> listMyGroupEntity) {
        for (int j = 0; j < listMyGroupEntity.size(); j++) {
            FriendsContacts friendsContacts = new FriendsContacts();
            friendsContacts.setFmid(listMyGroupEntity.get(j).getMid());
            friendsContacts.setBlackList("0");
            friendsContacts.setCity("");
            friendsContacts.setCounty("");
            friendsContacts.setNodisturb(listMyGroupEntity.get(j).getNodisturb());
            friendsContacts.setGrade("");
            friendsContacts.setNickname(listMyGroupEntity.get(j).getNickname());
            friendsContacts.setPhoto(listMyGroupEntity.get(j).getPhoto());
            friendsContacts.setProvince("");
            friendsContacts.setRmark(listMyGroupEntity.get(j).getRmark());
            friendsContacts.setSign("");
            friendsContacts.setStarFriend(listMyGroupEntity.get(j).getStar());
            friendsContacts.setTop(listMyGroupEntity.get(j).getTop());//以上为随意添加

            try {
                // A failed save is logged and skipped, so the remaining friends are still written.
                db.save(friendsContacts);//添加新数据进Sqlite
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    public void filterData(String filterStr) {
        // With an empty filter the master list itself is sorted and shown; otherwise a new list
        // collects rows whose remark or nickname contains the text, or whose pinyin starts with
        // it.
        List<MyFriendModel> filterDateList = new ArrayList<MyFriendModel>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (MyFriendModel sortModel : SourceDateList) {
                String name_rmark = sortModel.getRmark();
                String name_nickname = sortModel.getNickname();
                // Both remark and nickname are read for every row, so each must be non-null here.
                if (name_rmark.indexOf(filterStr.toString()) != -1 || name_nickname.indexOf(filterStr.toString()) != -1 ||
                        characterParser.getSelling(name_rmark).startsWith(filterStr.toString()) ||
                        characterParser.getSelling(name_nickname).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        if (filterDateList != null) {
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            // Relies on the adapter created by a successful loadData.
            adapter.updateListView(filterDateList);
        }
    }


    private void loadData() {

        final FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();

        // The request carries the user id as JSON in "p" and the session id in "s", both read from
        // the userInfo preferences.
        paramsUtil.put("mid", PreferencesUtil.getString(getActivity(), "mid", "userInfo"));

        params.put("p", paramsUtil.getJsonStr());
        params.put("s", PreferencesUtil.getString(getActivity(), "sessionId", "userInfo"));

        finalHttp.post("https://online.interface.contacts.example/account/Friends/friendList", params, new AjaxCallBack<String>(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Debuger.log_w(TAG, "t=" + t);
                try {
                    JSONObject parser = new JSONObject(t);
                    int result = parser.getInt("result");
                    // Only result 1 updates the screen; any other code leaves the current list and
                    // adapter as they are.
                    switch (result) {
                        case 1:
                            SourceDateList = filledData(t);

                            // The sort must run after filledData has set sort letters, since the
                            // comparator orders by them.
                            Collections.sort(SourceDateList, pinyinComparator);
                            // A new adapter is built on each successful load, replacing any
                            // earlier one along with its scroll position.
                            adapter = new MyFriendAdapter(getActivity(), SourceDateList);
                            sortListView.setAdapter(adapter);
                            break;

                        default:
                            break;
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a network the list stays empty until a reload broadcast or a return from a child
        // screen.
        if (Utils.isNetworkAvailable(getContext())) {
            loadData();
        } else {
            ToastUtil.showToastbyString(getContext(), "请检查网络");
        }
        //本地刷新好友申请列表
        receiveFriendApplyBroadCast = new ReceiveFriendApplyBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(flag);
        // Registered on the hosting activity, so the matching unregister in onDestroy must use the
        // same activity.
        getActivity().registerReceiver(receiveFriendApplyBroadCast, filter);

        //本地刷新好友列表
        receiveFriendListBroadCast = new ReceiveFriendListBroadCast();
        IntentFilter filters = new IntentFilter();
        filters.addAction(flags);
        getActivity().registerReceiver(receiveFriendListBroadCast, filters);
    }

    //接收回调Activity返回的RESULT结果码  刷新本地
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any return with request code 1, including a cancel,
        // triggers the local refresh.
        switch (requestCode) {
            case 1:
                upDataList();
                break;
            default:
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    private void upDataList() {
        try {
            List<MyFriendModel> listMyFriendModel = new ArrayList<>();
            List<FriendsContacts> friendsContacts = db.selector(FriendsContacts.class).findAll();
            if (friendsContacts == null || SourceDateList == null) {
                //不做处理
            } else {
                if (SourceDateList != null) {//如果不把原始数据清掉,原始数据会查出来叠加到里面
                    // Clearing first keeps rows read from the table from being added on top of the
                    // old entries.
                    SourceDateList.clear();
                }
                System.out.println("刷新朋友列表list================>" + friendsContacts);

                for (int i = 0; i < friendsContacts.size(); i++) {
                    String photo = friendsContacts.get(i).getPhoto();
                    String nicName = friendsContacts.get(i).getNickname();
                    String remark = friendsContacts.get(i).getRmark();
                    String mid = friendsContacts.get(i).getFmid();
                    // Only photo, id, nickname and remark are copied back; other model fields stay
                    // unset in the rebuilt rows.
                    MyFriendModel bean = new MyFriendModel();
                    bean.setPhoto(photo);
                    bean.setMid(mid);
                    bean.setNickname(nicName);
                    bean.setRmark(remark);

                    listMyFriendModel.add(bean);
                }
                // The master list was just cleared, so its size is 0 here and the rebuild runs
                // whenever the table returned at least one row; an empty table leaves the list
                // cleared.
                if (listMyFriendModel.size() != SourceDateList.size()) {//不相等更新
                    //为ListView添加数据
                    for (int i = 0; i < listMyFriendModel.size(); i++) {

                        String pinyin = "";
                        if (!TextUtils.isEmpty(listMyFriendModel.get(i).getRmark())) {
                            pinyin = characterParser.getSelling(listMyFriendModel.get(i).getRmark()).substring(0, 1).toUpperCase();
                        } else {
                            pinyin = characterParser.getSelling(listMyFriendModel.get(i).getNickname()).substring(0, 1).toUpperCase();
                        }

                        if (pinyin.matches("[A-Z]")) {
                            listMyFriendModel.get(i).setSortLetters(pinyin);
                        } else {
                            listMyFriendModel.get(i).setSortLetters("#");
                        }
                    }

                    // Filling the same list object rather than assigning a new one keeps the
                    // reference held in SourceDateList for later filters and refreshes.
                    SourceDateList.clear();
                    SourceDateList.addAll(listMyFriendModel);
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter.updateListView(SourceDateList);
                    //刷新页面即可
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //ListView item的触摸事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        intent.setClass(getActivity(), FriendDetailInfoActivity.class);
        // The row is looked up through the adapter, so the position matches what is currently
        // displayed.
        intent.putExtra("fmid", ((MyFriendModel) adapter.getItem(position)).getMid());
        intent.putExtra("flag", "Friends");


        // Request code 1 makes the return from the detail screen rebuild the list from the local
        // table.
        startActivityForResult(intent, 1);
    }

    //接收好友申请广播,刷新本地
    public class ReceiveFriendApplyBroadCast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            // The extra must be present; only the value "friendapply" updates the badge, using the
            // same trimming and divide-by-6 count as onResume.
            if (data.equals("friendapply")) {
                //这里查找sp，这时有几个人申请我,就会显示几个人
                String friendApplyNum = PreferencesUtil.getString(context, "friendApplyNum", "friendApplyNum");
                StringBuilder sb = new StringBuilder();
                sb.append(friendApplyNum);
                System.out.println("看看sb是多少===============>" + sb);
                sb.deleteCharAt(sb.length() - 1);
                int length = sb.length();
                System.out.println("看看sb的长度=================>" + sb.length());
                tvNewFriendNum.setVisibility(View.VISIBLE);
                if (sb.toString().contains(",")) {
                    tvNewFriendNum.setText(String.valueOf(sb.deleteCharAt(sb.length() - 1).length() / 6).toString());
                } else {
                    tvNewFriendNum.setText(String.valueOf(sb.length() / 6));
                }
            }

        }
    }

    //全局刷新好友列表
    public class ReceiveFriendListBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (data.equals("friendToUpDatas")) {
                // Detaching the adapter empties the screen while the new server request runs;
                // loadData then installs a fresh adapter.
                sortListView.setAdapter(null);
                loadData();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册广播
        getActivity().unregisterReceiver(receiveFriendListBroadCast);
        getActivity().unregisterReceiver(receiveFriendApplyBroadCast);

    }
}
