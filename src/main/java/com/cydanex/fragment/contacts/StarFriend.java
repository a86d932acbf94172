/*
 * Shows the signed-in user's starred friends as a list sorted by first letter, with a side letter
 * bar that jumps to a section. Once the fragment's activity is created, and only if the network is
 * up, loadData posts to the star-friend endpoint. On success, filledData turns the JSON into
 * MyFriendModel items and tags each with a sort letter, then the list is sorted and wrapped in a
 * fresh MyFriendAdapter. Tapping a row opens the friend detail screen for a result, and any return
 * with that request code reloads the list. filterData narrows the stored list by a search string.
 */
package com.cydanex.fragment.contacts;

import android.content.Intent;
import android.os.Bundle;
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
import com.cydanex.R;
import com.cydanex.adapter.MyFriendAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.MyFriendModel;
import com.cydanex.inter.IActivity;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.sortlistview.CharacterParser;
import com.cydanex.sortlistview.PinyinComparatorForFriend;
import com.cydanex.sortlistview.SideBar;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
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
import org.xutils.x;

public class StarFriend extends com.cydanex.fragment.BaseFragment implements IActivity {

    private static final String TAG = "StarFriend";
    /**
     * Request code for the friend detail screen; onActivityResult reloads the list only for this
     * code.
     */
    private static final int START_SETTING=1;
    private View view;

    private LinearLayout llFriendApply;

    /**
     * Opened in the constructor from the application's DAO configuration, before any view exists.
     */
    DbManager db;

    //侧边字母导航条
    private SideBar sideBar;
    private TextView dialog;
    private MyFriendAdapter adapter;
    private ListView sortListView;

    //汉字转拼音
    private CharacterParser characterParser;
    /**
     * Full, unfiltered friend list from the last successful load; filterData filters this list and
     * MyFriendAdapter is built on it.
     */
    private List<MyFriendModel> SourceDateList;
    //根据拼音排序
    private PinyinComparatorForFriend pinyinComparator;

    public StarFriend() {
        db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friend_layout, null);
        Debuger.log_w(TAG, "onCreateView");
        initView();
        setLisener();
        // initView has bound llFriendApply by now, so hiding it here cannot hit a null view; the
        // friend-apply area is never shown in this list.
        llFriendApply.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void initView() {

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparatorForFriend();

        llFriendApply = (LinearLayout) view.findViewById(R.id.llFriendApply);

        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) {
                    // The adapter is created only after the first successful load, hence the null
                    // check; -1 means no friend's sort letter matches the touched letter, so the
                    // list does not move.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }

            }
        });

        // The side-bar listener above reads sortListView only when touched, so binding it after
        // registering that listener is fine.
        sortListView = (ListView) view.findViewById(R.id.country_lvcountry);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),FriendDetailInfoActivity.class);
                // The detail screen gets the friend's mid under "fmid" and the caller tag
                // "StarFriend".
                intent.putExtra("fmid",((MyFriendModel) adapter.getItem(position)).getMid());
                intent.putExtra("flag","StarFriend");
                // Started for a result so that onActivityResult can refresh the list, for example
                // after the friend is unstarred.
                startActivityForResult(intent,START_SETTING);
            }
        });
    }

    @Override
    public void setLisener() {

    }

    /**
     * Parses a response of the form {"data":{"list":[...]}} with Gson into MyFriendModel items and
     * sets each item's sort letter. It returns null if the JSON cannot be parsed.
     */
    private List<MyFriendModel> filledData(String t) {

        List<MyFriendModel> mSortList = new ArrayList<>();


        try {

            JSONObject jo = new JSONObject(t);

            JSONObject jdata = jo.getJSONObject("data");

            String list = jdata.optString("list");

            Type listType = new TypeToken<List<MyFriendModel>>() {
            }.getType();
            Gson gson1 = new Gson();

            mSortList = gson1.fromJson(list, listType);

            for (int i = 0; i < mSortList.size(); i++) {

                // The remark, when non-empty, wins over the nickname, so a friend is filed under
                // the name the user gave them.
                String pinyin = "";
                // 汉字转换成拼音
                if (!TextUtils.isEmpty(mSortList.get(i).getRmark())) {// 存在备注信息
                    pinyin = characterParser.getSelling(mSortList.get(i).getRmark());
                } else {
                    pinyin = characterParser.getSelling(mSortList.get(i).getNickname());
                }
                // Only the first character of the converted string is used: "lisi" gives "L",
                // while "8ball" gives "8", which fails the [A-Z] test below and is filed under
                // "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    mSortList.get(i).setSortLetters(sortString.toUpperCase());
                } else {
                    mSortList.get(i).setSortLetters("#");
                }
            }
            return mSortList;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds the adapter from SourceDateList. An empty filter shows every friend; otherwise a
     * friend matches if the filter occurs in the remark or the nickname, or if the converted
     * spelling of either starts with it.
     */
    public void filterData(String filterStr) {
        List<MyFriendModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // This is the same list object as SourceDateList, so the sort below reorders the
            // stored list in place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (MyFriendModel sortModel : SourceDateList) {
                // A missing remark becomes "" so that indexOf and getSelling below work on a
                // string.
                String name = sortModel.getRmark() == null ? "" : sortModel.getRmark();
                String nickname = sortModel.getNickname();

                if (name.indexOf(filterStr.toString()) != -1 || nickname.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toString()) || characterParser.getSelling(nickname).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        if (filterDateList != null) {
            // Results are always re-sorted with the same comparator as the full list, so letter
            // sections stay in order after filtering.
            Collections.sort(filterDateList, pinyinComparator);
            adapter.updateListView(filterDateList);

        }
    }

    /**
     * Posts the user's mid, packed as JSON under "p", and the session id under "s". A response
     * whose "result" is not 1 leaves the current list and adapter untouched.
     */
    private void loadData() {
        final FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);

        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);

        finalHttp.post("https://api.service.example/account/Friends/starFriendList", params, new AjaxCallBack<String>(getActivity()) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                Debuger.log_w(TAG, "t=" + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);

                    if (1 == jsonObject.getInt("result")) {

                        SourceDateList = filledData(t);

                        // 根据a-z进行排序源数据
                        Collections.sort(SourceDateList, pinyinComparator);
                        // A new adapter replaces the old one each time, so the side bar and item
                        // clicks read the latest list.
                        adapter = new MyFriendAdapter(getActivity(), SourceDateList);
                        sortListView.setAdapter(adapter);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; coming back from the detail screen is enough to trigger a
        // reload.
        switch (requestCode){
            case START_SETTING:{
                loadData();
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no network, nothing is loaded and a toast asks the user to check the connection;
        // the list stays empty until a later reload.
        if (Utils.isNetworkAvailable(getContext())){

            loadData();
        }else {
            ToastUtil.showToastbyString(getContext(), "请检查网络");
        }
    }

}
