/*
 * Shows the comments of one activity in pages and numbers each comment with a floor. loadComment
 * runs from onActivityCreated, fetches the first page with maxCid "0", builds the adapter and
 * stores the last returned cid under the "minaid" preference. loadMoreData sends that stored cid
 * as maxCid, appends the results to the adapter and stores the new last cid, so the preference
 * works as a paging cursor. Scrolling to the bottom or a "commentStatus" broadcast triggers
 * loadMoreData, and okFlag stops paging once a short page arrives.
 */
package com.cydanex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cydanex.R;
import com.cydanex.adapter.CommentAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Comment;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.LoadComment;
import com.cydanex.entity.LoadCommentDataList;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends BaseFragment {

    private View view;
    private ListView lvComment;
    /**
     * Static and public, so every instance shares it; it stays null until the first page loads,
     * and both the scroll handler and the receiver depend on that.
     */
    public static CommentAdapter adapter;
    /**
     * Backing list for the first page only; later pages go through the adapter's own add methods.
     */
    List<Comment> listComment = new ArrayList<>();
    private InputMethodManager manager;
    Bitmap image;
    String path;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debuger.log_e("CircleFragment", "onCreateView");
        view = inflater.inflate(R.layout.fragment_comment, null);
        initView();
        return view;
    }

    private ReceivePersonalChatMessageBroadCast receivePersonalChatMessageBroadCast;
    /**
     * Broadcast action the receiver is registered for; the receiver also expects the same string
     * in the "data" extra.
     */
    private String flag = "commentStatus";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(receivePersonalChatMessageBroadCast);
    }

    private void initView() {
        lvComment = (ListView) view.findViewById(R.id.lvComment);
        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard hidden whenever this window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        lvComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //滚动完毕(手指离开屏幕后)也是会调用的
                        scrollFlag = false;
                        // Fires only when there are more than nine rows and the last one is on
                        // screen, for example 10 rows with last visible position 9; a list of nine
                        // or fewer rows never pages.
                        if (lvComment.getCount() > 9 && (lvComment.getLastVisiblePosition() == lvComment.getCount() - 1)) {
                            System.out.println("底部================>");
                            // okFlag turns false after a page of fewer than ten items, and from
                            // then on reaching the bottom only shows a toast.
                            if (okFlag) {
                                loadMoreData();
                            } else {
                                ToastUtil.showToastbyString(getContext(), "没有更多评论啦");
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Fetches the page after the stored cursor and appends it; adapter must already exist, since
     * items are added straight to it.
     */
    protected void loadMoreData() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);
        paramsUtil.put("aid", PreferencesUtil.getString(getContext(), "aid", "circle_aid"));
        // The cursor is the cid of the last item of the previous load, sent as maxCid, so each
        // call asks relative to the last comment already loaded.
        paramsUtil.put("maxCid", PreferencesUtil.getString(getContext(), "minaid", "minaid"));
        params.put("p", paramsUtil.getJsonStr());
        System.out.println("params=========>" + params);
        params.put("s", Contacts.session_id);
        finalHttp.post("https://api.example/comment/commentlist", params, new AjaxCallBack<String>(getContext()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                System.out.println("asd加载评论=====================>" + t);
                try {
                    JSONObject jo = new JSONObject(t);
                    if (jo.getString("result").equals("1")) {
                        JSONArray listJO = jo.getJSONObject("data").getJSONArray("list");
                        // A page with fewer than ten items, say seven, marks the end of paging;
                        // those seven are still appended.
                        if (listJO.length() < 10) {
                            okFlag = false;
                        }
                        for (int i = 0; i < listJO.length(); i++) {
                            Comment bean = new Comment();
                            bean.setPhoto(listJO.getJSONObject(i).getString("photo"));
                            bean.setCid(listJO.getJSONObject(i).getString("cid"));
                            bean.setNickname(listJO.getJSONObject(i).getString("nickname"));
                            bean.setData(listJO.getJSONObject(i).getString("data"));
                            bean.setCtime(listJO.getJSONObject(i).getString("ctime"));
                            bean.setZ_num(listJO.getJSONObject(i).getString("z_num"));
                            bean.setInfos(listJO.getJSONObject(i).getString("infos"));
                            bean.setC_num(listJO.getJSONObject(i).getString("c_num"));
                            bean.setIsZStatus(listJO.getJSONObject(i).getString("isZStatus"));
                            bean.setIsCStatus(listJO.getJSONObject(i).getString("isCStatus"));
                            // floor is a field shared with loadComment, so numbering runs on
                            // across pages: a first page of 10 gets floors 1 to 10 and the next
                            // page starts at 11.
                            bean.setFloor(floor++);
                            // Only the final item updates the cursor; an empty page leaves it as
                            // it was and sets okFlag false.
                            if (i == listJO.length() - 1) {
                                PreferencesUtil.putString(getContext(), "minaid", listJO.getJSONObject(i).getString("cid"), "minaid");
                            }
                            adapter.addItem(bean);
                        }
                        // The same response is parsed again with Gson to feed the adapter's second
                        // list, and only the infos field is copied into new objects.
                        Gson gson = new Gson();
                        LoadComment lc = gson.fromJson(t, LoadComment.class);
                        Log.i("liu", "asd解析======" + lc.toString());
                        List<LoadCommentDataList> lcd = lc.getData().getList();
                        for (int i = 0; i < lcd.size(); i++) {
                            LoadCommentDataList bean = new LoadCommentDataList();
                            bean.setInfos(lcd.get(i).getInfos());
                            adapter.addItems(bean);
                        }
                        // One refresh after both lists have been appended.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToastbyString(getContext(), jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                System.out.println("strMsg=================>" + strMsg);
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first-page request starts before the receiver is registered.
        loadComment();
        receivePersonalChatMessageBroadCast = new ReceivePersonalChatMessageBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(flag);
        getActivity().registerReceiver(receivePersonalChatMessageBroadCast, filter);
    }

    /**
     * Floor counter starts at 1 and is never reset while the fragment lives.
     */
    private int floor = 1;
    private boolean scrollFlag = false;
    private boolean okFlag = true;

    /**
     * Loads the first page with maxCid "0" and builds the adapter from both parsed forms of the
     * response; this is the point where adapter stops being null.
     */
    private void loadComment() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);
        paramsUtil.put("aid", PreferencesUtil.getString(getContext(), "aid", "circle_aid"));
        paramsUtil.put("maxCid", "0");
        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);
        finalHttp.post("https://api.example/comment/commentlist", params, new AjaxCallBack<String>(getContext()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                System.out.println("asd加载评论=====================>" + t);
                try {
                    JSONObject jo = new JSONObject(t);
                    if (jo.getString("result").equals("1")) {
                        JSONArray listJO = jo.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < listJO.length(); i++) {
                            Comment bean = new Comment();
                            bean.setPhoto(listJO.getJSONObject(i).getString("photo"));
                            bean.setCid(listJO.getJSONObject(i).getString("cid"));
                            bean.setNickname(listJO.getJSONObject(i).getString("nickname"));
                            bean.setData(listJO.getJSONObject(i).getString("data"));
                            bean.setCtime(listJO.getJSONObject(i).getString("ctime"));
                            bean.setZ_num(listJO.getJSONObject(i).getString("z_num"));
                            // infos is not set on these beans; the Gson-parsed list handed to the
                            // adapter carries it instead.
                            bean.setC_num(listJO.getJSONObject(i).getString("c_num"));
                            bean.setIsZStatus(listJO.getJSONObject(i).getString("isZStatus"));
                            bean.setIsCStatus(listJO.getJSONObject(i).getString("isCStatus"));
                            bean.setFloor(floor++);
                            if (i == listJO.length() - 1) {
                                PreferencesUtil.putString(getContext(), "minaid", listJO.getJSONObject(i).getString("cid"), "minaid");
                            }
                            listComment.add(bean);
                        }
                        Gson gson = new Gson();
                        LoadComment lc = gson.fromJson(t, LoadComment.class);
                        Log.i("liu", "asd解析======" + lc.toString());
                        List<LoadCommentDataList> lcd = lc.getData().getList();
                        // Assigning the static field also replaces the adapter seen by any other
                        // instance of this fragment.
                        adapter = new CommentAdapter(listComment, lcd, getActivity());

                        lvComment.setAdapter(adapter);
                    } else {
                        ToastUtil.showToastbyString(getContext(), jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                System.out.println("strMsg=================>" + strMsg);
            }
        });
    }


    /**
     * Loads more comments when told a comment status changed; does nothing until the first page
     * has built the adapter.
     */
    public class ReceivePersonalChatMessageBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String statusFlag = intent.getStringExtra("data");
            // equals is called on the extra, so the intent must carry "data", and it must equal
            // "commentStatus".
            if (statusFlag.equals("commentStatus") && adapter != null) {
                loadMoreData();
            }
        }
    }
}
