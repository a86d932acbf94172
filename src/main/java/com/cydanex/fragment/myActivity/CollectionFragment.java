/*
 * Lists the activities the signed-in user has collected, loading them only through the search box
 * that lives in the host activity. Each text change posts the box's text to the collection
 * endpoint, and a reply with "result" equal to 1 replaces the list's adapter. The list view and
 * adapter are static fields shared by every instance. onDestroyView clears them so that a late
 * reply can see the view is gone and stop.
 */
package com.cydanex.fragment.myActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.R;
import com.cydanex.adapter.MyActivityAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.circle.ExerciseDetailsActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.MyActivity;
import com.cydanex.fragment.BaseFragment;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.view.ClearEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的活动
 */
public class CollectionFragment extends BaseFragment implements View.OnClickListener {

    private ClearEditText etSearchKey;

    /**
     * Static and separate from ApplyFragment's fields of the same names, even though both
     * fragments inflate the same layout.
     */
    public static ListView myListView;
    public static List<MyActivity> listMyActivity;
    public static MyActivityAdapter adapter;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debuger.log_e("CircleFragment", "onCreateView");
        // Reuses ApplyFragment's layout, so the list is found under the same id, lvMyActivity.
        this.view = inflater.inflate(R.layout.fragment_apply, null);
        initView();
        setLisener();
        return view;
    }



    /**
     * 加载搜索数据
     */
    private void serchLoadData() {

        // Posts mid, page 1, limit 50 and the current search text, under "p" as JSON with the
        // session id under "s". The first text change is the first load.
        FinalHttp fh = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);
        paramsUtil.put("page", "1");
        paramsUtil.put("limit", "50");
        paramsUtil.put("keyword", etSearchKey.getText().toString());

        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);

        fh.post("https://api.service.example/activity/collectionactivitylist", params,
                new AjaxCallBack<String>(getContext()) {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String t) {
                        System.out.println("result=====================>" + t);
                        System.out.println("我的报名活动列表");
                        // onDestroyView may have nulled the static list view while this request
                        // was running; returning here avoids touching a destroyed screen.
                        if (myListView == null) {
                            return;
                        }

                        new ArrayList<>();

                        try {
                            JSONObject jo = new JSONObject(t);
                            int result = jo.getInt("result");

                            if (result == 1) {

                                JSONObject jo2 = jo.getJSONObject("data");

                                String list1 = jo2.optString("list");


                                Type listType = new TypeToken<List<MyActivity>>() {
                                }.getType();
                                Gson gson1 = new Gson();
                                List<MyActivity> mlist = gson1.fromJson(list1, listType);

                                // An empty result clears the list by removing its adapter.
                                if (mlist.size() == 0) {
                                    myListView.setAdapter(null);
                                } else {
                                    // The old adapter is detached before the new one is built and
                                    // set.
                                    if (adapter != null) {
                                        myListView.setAdapter(null);
                                    }
                                    adapter = new MyActivityAdapter(
                                            getContext(), mlist);

                                    myListView.setAdapter(adapter);
                                    myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> arg0, View view,
                                                                int position, long arg3) {
                                            Intent intent = new Intent(getContext(),
                                                    ExerciseDetailsActivity.class);
                                            // The detail screen gets the flag "123", the row index
                                            // and the activity id, the same extras ApplyFragment's
                                            // loadData clicks send.
                                            intent.putExtra("flag","123");
                                            intent.putExtra("position", position);
                                            intent.putExtra("aid", ((MyActivity) adapter.getItem(position))
                                                    .getAid());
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
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                    }
                });

    }

    /**
     * listener
     */
    private void setLisener() {
        // One request is sent per edit of the search box, so each typed or deleted character
        // triggers a reload.
        etSearchKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                serchLoadData();

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    @SuppressLint("NewApi")
    private void initView() {

        myListView = (ListView) view.findViewById(R.id.lvMyActivity);
        // Looked up in the host activity rather than in this fragment's view, so that activity
        // must provide etSearchKey.
        etSearchKey = (ClearEditText) getActivity().findViewById(R.id.etSearchKey);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The statics are cleared only when they still point at this instance's list, so a newer
        // instance that has rebound them keeps its own view and adapter.
        if (view != null && myListView == view.findViewById(R.id.lvMyActivity)) {
            myListView = null;
            adapter = null;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void lazyLoad() {

    }
}
