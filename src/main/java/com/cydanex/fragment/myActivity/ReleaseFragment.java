/*
 * Shows the signed-in member's own published activities in a list, fetched from the
 * createactivitylist endpoint as page 1 with a limit of 50. onCreateView inflates the layout,
 * binds the views, attaches the search watcher and then loads, but only when a network is
 * available. Every edit in the search box sends the same request again with a keyword, and a
 * broadcast whose action and "data" extra are both "finishActivity" reloads the unfiltered list.
 * The receiver is registered in onActivityCreated and unregistered in onDestroy. Tapping a row
 * opens ExerciseDetailsActivity with that item's aid and the flag "myRelease".
 */
package com.cydanex.fragment.myActivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.R;
import com.cydanex.adapter.MyReleaseActivityAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.circle.ExerciseDetailsActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.MyActivity;
import com.cydanex.fragment.BaseFragment;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ProgressDialogUtils;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.ClearEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseFragment extends BaseFragment implements View.OnClickListener {
    private MyReleaseActivityAdapter adapter;
    private View view;
    private ClearEditText etSearchKey;
    private ListView myListView;
    private ReceiveFinishActivityBroadCast receiveFinishActivityBroadCast;
    /**
     * Action for the receiver's IntentFilter; onReceive separately checks the "data" extra against
     * the same literal.
     */
    private String flag = "finishActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Debuger.log_e("CircleFragment", "onCreateView");
        // Inflated with a null parent, so layout_* attributes on the layout's root are not applied
        // from a container.
        view = inflater.inflate(R.layout.fragment_apply, null);
        // Must run before setLisener, because the watcher is attached to the etSearchKey found
        // here.
        initView();
        setLisener();
        // Offline, only a toast is shown; the list stays empty until a search or a broadcast
        // triggers a request.
        if (Utils.isNetworkAvailable(getContext())) {
            loadData();
        } else {
            ToastUtil.showToastbyString(getActivity(), "请检查网络");
        }
        return view;
    }

    /**
     * Sends "p" as a JSON string of mid, page and limit plus "s" as the session id; only the first
     * 50 items are ever requested.
     */
    private void loadData() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);
        paramsUtil.put("page", "1");
        paramsUtil.put("limit", "50");
        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);
        finalHttp.post("https://api.example/activity/createactivitylist", params, new AjaxCallBack<String>(getContext()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                Log.i("liu", "我的发布列表" + t);
                List<MyActivity> listMine = new ArrayList<>();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(t);
                    // A result of 1 means success; any other value shows the server's "msg"
                    // instead.
                    if (jo.getInt("result") == 1) {
                        String list = jo.getJSONObject("data").optString("list");
                        // The TypeToken subclass keeps the generic element type so Gson builds
                        // MyActivity objects rather than maps.
                        Type listType = new TypeToken<List<MyActivity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<MyActivity> listActivity = gson.fromJson(list, listType);
                        // An empty result only shows a toast, so any adapter from an earlier load
                        // stays on screen.
                        if (listActivity.size() == 0) {
                            ToastUtil.showToastbyString(getContext(), "您还没有发布的活动，快去美圈发布吧");
                        } else {
                            // The field is replaced on each load; the click listener reads through
                            // this field, so it always resolves rows against the most recently set
                            // adapter.
                            adapter = new MyReleaseActivityAdapter(getContext(), listActivity);
                            myListView.setAdapter(adapter);
                            myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getContext(), ExerciseDetailsActivity.class);
                                    MyActivity myActivity  = (MyActivity) adapter.getItem(position);
                                    intent.putExtra("aid", myActivity.getAid());
                                    intent.putExtra("flag", "myRelease");
                                    startActivity(intent);
                                }
                            });

                        }
                    } else {
                        // The progress dialog is dismissed only on this failure branch.
                        ToastUtil.showToastbyString(getContext(), jo.getString("msg"));
                        ProgressDialogUtils.dismissDialog();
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
     * Same request as loadData plus "keyword"; unlike loadData, an empty result clears the list
     * and a non-1 result is ignored without a message.
     */
    private void sercherLoadData() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);
        paramsUtil.put("page", "1");
        paramsUtil.put("limit", "50");
        // The keyword is read when the request is built, so each call uses the box's text at that
        // moment, including an empty string.
        paramsUtil.put("keyword", etSearchKey.getText().toString());
        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);
        finalHttp.post("https://api.example/activity/createactivitylist", params, new AjaxCallBack<String>(getContext()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                Log.i("liu", "我的发布列表" + t);
                List<MyActivity> listMine = new ArrayList<>();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(t);
                    if (jo.getInt("result") == 1) {
                        String list = jo.getJSONObject("data").optString("list");
                        Type listType = new TypeToken<List<MyActivity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<MyActivity> listActivity = gson.fromJson(list, listType);
                        if (listActivity.size() == 0) {
                            // Clearing the adapter empties the list, so a search with no matches
                            // shows nothing instead of stale rows.
                            myListView.setAdapter(null);
                        } else {
                            adapter = new MyReleaseActivityAdapter(getContext(), listActivity);
                            myListView.setAdapter(adapter);
                            myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getContext(), ExerciseDetailsActivity.class);
                                    MyActivity myActivity  = (MyActivity) adapter.getItem(position);
                                        intent.putExtra("aid", myActivity.getAid());
                                        intent.putExtra("flag", "myRelease");
                                        startActivity(intent);
                                }
                            });

                        }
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

    private void setLisener() {
        // onTextChanged fires for every edit, including clearing the box, and each one starts a
        // separate request.
        etSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //编辑框内容变化时，加载相应搜索内容的界面
                sercherLoadData();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inner (non-static) receiver, so onReceive can call this fragment's loadData.
        receiveFinishActivityBroadCast = new ReleaseFragment.ReceiveFinishActivityBroadCast();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(flag);
        getContext().registerReceiver(receiveFinishActivityBroadCast, mfilter);
    }

    @SuppressLint({"NewApi"})
    private void initView() {
        // The list comes from the fragment's own layout, but the search box is looked up in the
        // host activity, so that activity's layout must contain etSearchKey.
        myListView = (ListView) view.findViewById(R.id.lvMyActivity);
        etSearchKey = (ClearEditText) getActivity().findViewById(R.id.etSearchKey);
    }

    /**
     * No lazy loading here; data is fetched directly from onCreateView.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * No view in this class registers this listener, and no ids are handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    public class ReceiveFinishActivityBroadCast extends BroadcastReceiver {
        public ReceiveFinishActivityBroadCast() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "data" extra must also equal "finishActivity"; a broadcast with the right action
            // but any other extra is ignored.
            if ("finishActivity".equals(intent.getStringExtra("data"))) {
                loadData();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so the receiver does not outlive the
        // fragment.
        getActivity().unregisterReceiver(receiveFinishActivityBroadCast);
    }
}
