/*
 * Shows a list of activities for one city, fetched from the activity-list endpoint and keyed by a
 * city code. The code is found by matching a city name against the JSON array stored under the
 * "city" preference. The name comes from the saved "cityname" preference, from stored User rows,
 * or from a broadcast that carries a new city. Each match calls loadData, whose success callback
 * replaces the list and the adapter. A CountDownTimer started in onCreateView repeats loadData
 * with the current code, and onDestroy cancels it and unregisters the receiver that
 * onActivityCreated registered.
 */
package com.cydanex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.EventsListActivity;
import com.cydanex.R;
import com.cydanex.adapter.MyActivityAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.circle.ExerciseDetailsActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.MyActivity;
import com.cydanex.entity.User;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Five image tiles open EventsListActivity with a type number, and each list row opens
 * ExerciseDetailsActivity.
 */
public class CircleFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private TextView tvFree;
    private MyListView myListView;

    private MyActivityAdapter adapter;
    private RelativeLayout rlNoResult;
    /**
     * Each successful response replaces this list wholesale, so it holds whatever the server
     * returned last; the receiver clears it before asking for a new city.
     */
    private List<MyActivity> listMyActivity = new ArrayList<>();
    private ReciveCircleBroadCase reciveCircleBroadCase;
    private PowerManager.WakeLock wakeLock;
    /**
     * xUtils database handle built from the application's DAO config; in this class only
     * getUserInfo uses it, to read User rows.
     */
    DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
    /**
     * Broadcast action the receiver listens for; senders must use this exact string.
     */
    private String flag = "circleReciver";
    /**
     * City code shared by the lookups, the receiver and the timer; it stays null until some city
     * name matches an entry, and the timer passes that null straight on to loadData.
     */
    private String code;
    private ImageView igPicOne, igPicTwo, igPicThree, igPicFour, igPicFive;
    private TextView tvNoResult;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debuger.log_e("CircleFragment", "onCreateView");
        view = inflater.inflate(R.layout.fragment_circle_layout, null);
        initView();
        // Without a network no lookup runs, code stays null and the tiles get no click listeners,
        // so tapping them does nothing.
        if (Utils.isNetworkAvailable(getContext())) {
            // Whether this shared-preferences file exists picks the source of the city name: a
            // saved choice wins, otherwise the cities of stored user records are used.
            if (FileUtil.isFileExist("data/data/com.cydanex/shared_prefs/cityname.xml")) {
                getCityName();
            } else {
                getUserInfo();
            }
            igPicOne.setOnClickListener(this);
            igPicTwo.setOnClickListener(this);
            igPicThree.setOnClickListener(this);
            igPicFour.setOnClickListener(this);
            igPicFive.setOnClickListener(this);
        } else {
            ToastUtil.showToastbyString(getContext(), "请检查网络");
        }
        // 18,000,000 ms is five hours and 1,800,000 ms is thirty minutes, so the list is reloaded
        // about every half hour for five hours, each time with whatever code holds at that tick.
        myCount = new MyCount(18000000, 1800000);
        myCount.start();
        return view;
    }

    /**
     * Looks up the saved city name in the stored city array and loads activities for each entry
     * whose name matches exactly; a name with no match leaves code unchanged and loads nothing.
     */
    private void getCityName() {
        String cityName = PreferencesUtil.getString(getContext(), "cityname", "cityname");
        try {
            // The stored value must be a JSON array of objects with "name" and "code"; a parse
            // error or a missing key ends the loop and is only printed.
            JSONArray jaCity = new JSONArray(PreferencesUtil.getString(getContext(), "city", "city"));
            for (int j = 0; j < jaCity.length(); j++) {
                String name = jaCity.getJSONObject(j).getString("name");
                System.out.println("name============>" + name);
                if (name.equals(cityName)) {
                    code = jaCity.getJSONObject(j).getString("code");
                    // The loop keeps going after a match, so duplicate names send one request per
                    // match and the last match's code stays in the field.
                    loadData(code);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback when no saved city exists: each User row's city is matched against the stored array
     * the same way, so several matching users send several requests and the last match sets code.
     */
    private void getUserInfo() {
        try {
            List<User> list = db.selector(User.class).findAll();
            // A null result from findAll loads nothing.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    String circleCity = list.get(i).getCity();
                    try {
                        JSONArray jaCity = new JSONArray(PreferencesUtil.getString(getContext(), "city", "city"));
                        for (int j = 0; j < jaCity.length(); j++) {
                            String name = jaCity.getJSONObject(j).getString("name");
                            System.out.println("name============>" + name);
                            if (name.equals(circleCity)) {
                                code = jaCity.getJSONObject(j).getString("code");
                                loadData(code);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reciveCircleBroadCase = new ReciveCircleBroadCase();
        IntentFilter filter = new IntentFilter();
        filter.addAction(flag);
        // Paired with unregisterReceiver in onDestroy.
        getActivity().registerReceiver(reciveCircleBroadCase, filter);
    }

    /**
     * Posts the activity-list request for one city code and fills the list from the response;
     * minAid is always "0", and the result replaces the shown list rather than appending to it.
     */
    private void loadData(String code) {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("minAid", "0");
        paramsUtil.put("mid", Contacts.mid);
        paramsUtil.put("city", code);
        // The parameter map goes as one JSON string under "p", and the session id is sent
        // separately as "s".
        params.put("p", paramsUtil.getJsonStr());
        System.out.println("params==============>" + params);
        params.put("s", Contacts.session_id);
        finalHttp.post("https://api.example/activity/activitylist", params, new AjaxCallBack<String>(getContext()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                Log.i("liu", "美圈活动列表=======" + t);
                try {
                    JSONObject jo = new JSONObject(t);
                    // Only result 1 counts as success; any other value shows the server's "msg" as
                    // a toast.
                    if (jo.getInt("result") == 1) {
                        String list = jo.getJSONObject("data").optString("list");
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // a List of MyActivity instead of a list of maps.
                        Type listType = new TypeToken<List<MyActivity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        listMyActivity = gson.fromJson(list, listType);
                        // 没有结果
                        if (listMyActivity == null || listMyActivity.size() == 0) {
                            rlNoResult.setVisibility(View.VISIBLE);
                            tvNoResult.setText("美女、该城市还没有活动。看看附近的吧!");
                        } else {
                            // A fresh adapter is built on every successful load, so the click
                            // listener below always reads from the latest list.
                            rlNoResult.setVisibility(View.GONE);
                            adapter = new MyActivityAdapter(getContext(), listMyActivity);
                            myListView.setAdapter(adapter);
                            myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getContext(), ExerciseDetailsActivity.class);
                                    intent.putExtra("flag", "myActivity");
                                    // The row position maps straight to the adapter item, whose
                                    // aid tells the details screen which activity to show.
                                    intent.putExtra("aid", ((MyActivity) adapter.getItem(position)).getAid());
                                    startActivity(intent);
                                }
                            });
                        }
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
            }
        });
    }

    MyCount myCount;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further reloads once the fragment is destroyed.
        getActivity().unregisterReceiver(reciveCircleBroadCase);
        myCount.cancel();
    }

    private void initView() {
        myListView = (MyListView) view.findViewById(R.id.myListView);
        tvFree = (TextView) view.findViewById(R.id.tvFree);
        tvNoResult = (TextView) view.findViewById(R.id.tvNoResult);
        // An alpha of 125 out of 255 makes the background roughly half transparent.
        tvFree.getBackground().setAlpha(125);

        rlNoResult = (RelativeLayout) view.findViewById(R.id.rlNoResult);
        igPicOne = (ImageView) view.findViewById(R.id.igPicOne);
        igPicTwo = (ImageView) view.findViewById(R.id.igPicTwo);
        igPicThree = (ImageView) view.findViewById(R.id.igPicThree);
        igPicFour = (ImageView) view.findViewById(R.id.igPicFour);
        igPicFive = (ImageView) view.findViewById(R.id.igPicFive);

        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Timer whose only job is to repeat loadData; onFinish does nothing, so the reloads just stop
     * once the total time runs out.
     */
    public class MyCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Uses whichever code is current at the tick, so a city chosen through the broadcast
            // is also what later ticks reload.
            loadData(code);
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Gets a city name in the "data" extra and switches the list to that city's activities.
     */
    public class ReciveCircleBroadCase extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String cityName = intent.getStringExtra("data");
            try {
                JSONArray jaCity = new JSONArray(PreferencesUtil.getString(context, "city", "city"));
                for (int i = 0; i < jaCity.length(); i++) {
                    String name = jaCity.getJSONObject(i).getString("name");
                    System.out.println("name============>" + name);
                    // The suffix 市 is appended before comparing, so the received name must come
                    // without it; a name that already ends in 市 finds no match.
                    if (name.equals(cityName + "市")) {
                        code = jaCity.getJSONObject(i).getString("code");
                        System.out.println("code=============>" + code);
                        // Clears the list and notifies the adapter while the new request is still
                        // running; the response later installs a new list and adapter.
                        if (listMyActivity != null && listMyActivity.size() != 0) {
                            listMyActivity.clear();
                        }
                        loadData(code);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile maps to a fixed type sent as the "type" extra: one gives 3, two gives 2, three
        // gives 1, four gives 4 and five gives 5; any other id starts nothing.
        int type = 0;
        switch (v.getId()) {
            case R.id.igPicOne:
                type = 3;
                Intent intent1 = new Intent(getActivity(), EventsListActivity.class);
                intent1.putExtra("type", type);
                startActivity(intent1);
                break;
            case R.id.igPicTwo:
                type = 2;
                Intent intent2 = new Intent(getActivity(), EventsListActivity.class);
                intent2.putExtra("type", type);
                startActivity(intent2);
                break;
            case R.id.igPicThree:
                type = 1;
                Intent intent3 = new Intent(getActivity(), EventsListActivity.class);
                intent3.putExtra("type", type);
                startActivity(intent3);
                break;
            case R.id.igPicFour:
                type = 4;
                Intent intent4 = new Intent(getActivity(), EventsListActivity.class);
                intent4.putExtra("type", type);
                startActivity(intent4);
                break;
            case R.id.igPicFive:
                type = 5;
                Intent intent5 = new Intent(getActivity(), EventsListActivity.class);
                intent5.putExtra("type", type);
                startActivity(intent5);
                break;
        }
    }

}
