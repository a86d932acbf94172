/*
 * Shows the signed-in user's incoming friend applications and lets them clear the list or open one
 * entry. onCreate and onResume both call initData, which posts the user's mid and session id to
 * the applyList endpoint. Its success callback replaces friendApplyList with the Gson-parsed list
 * and attaches a new adapter built on it. Tapping a row stores that row's status in a field, then
 * checkFriendType asks the server for the applicant's info, and its callback picks the screen to
 * open from the returned type and that stored status. The clear action posts to emptyApplyList
 * and, on success, empties the list in place.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.adapter.FriendApplyAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.dialog.DialogLoadData;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.FriendApplyModel;
import com.cydanex.entity.FriendInfo;
import com.cydanex.inter.IActivity;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.SelectPop;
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

public class FriendApplyActivity extends BaseActivity implements IActivity {
    private ListView listFriendApply;
    /**
     * Assigned a new list on each successful load. The click listener indexes into whichever list
     * was assigned last, which is the one handed to the current adapter.
     */
    private List<FriendApplyModel> friendApplyList;
    private FriendApplyAdapter adapter;
    private FriendInfo friendInfo;
    private final static String TAG="FriendApplyActivity";
    private Context ctx;
    /**
     * Written by the row click listener and read later inside checkFriendType's callback, so it
     * holds the status of the most recent tap when the response arrives.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply_layout);
        ctx = this;
        // Starts as an empty list so that a clear before the first successful load works on a list
        // rather than null.
        friendApplyList = new ArrayList<>();
        initView();
        initTitleBar();

        // Must run after initView, because it attaches to listFriendApply, which is only set
        // there.
        setLisener();

        if (Utils.isNetworkAvailable(context)) {
            initData();
        } else {
            ToastUtil.showToastbyString(context, "请检查网络");
        }
        // Set up front, so a caller that started this screen for a result gets code 1 whenever it
        // closes, whether or not any load succeeded.
        setResult(1);
        // Removes the shared-preferences file named friendApplyNum, if present, every time this
        // screen is created.
        String path ="data/data/com.cydanex/shared_prefs/friendApplyNum.xml";
        if(FileUtil.isFileExists(path)){
            FileUtil.deleteFile(path);
        }
    }

    private void initTitleBar() {
        initTitleBar("好友申请",-1);
        TitleBar.TextAction qingkong = new TitleBar.TextAction("清空") {
            @Override
            public void performAction(View view) {
                // The clear runs only when the popup is confirmed and a network is available.
                // Cancel only defers to the base behaviour.
                Utils.showSelectPop(ctx, R.layout.popwindow_clear_storage, "是否确认清空申请好友列表", new SelectPop() {
                    @Override
                    public void ok() {
                        super.ok();
                        if (Utils.isNetworkAvailable(context)) {
                            clearFriendApplyList();
                        } else {
                            ToastUtil.showToastbyString(context, "请检查网络");
                        }
                    }

                    @Override
                    public void cancel() {
                        super.cancel();
                    }
                });
            }
        };
        titleBar.setActionTextColor(getResources().getColor(R.color.text_text_title_white));
        titleBar.addAction(qingkong);
    }

    /**
     * Sends the user's mid inside the JSON "p" parameter and the session id as "s", the same
     * request shape used by the other two calls. Only a result of 1 changes anything locally;
     * other results, JSON errors and failures leave the screen as it was and are at most logged.
     */
    private void clearFriendApplyList(){
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();

        paramsUtil.put("mid", Contacts.mid);
        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);

        finalHttp.post("https://online.interface.app.example/account/Friends/emptyApplyList", params, new AjaxCallBack<String>(ctx) {
            @Override
            public void onStart() {
                super.onStart();
                Log.w(TAG, "onStart");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w(TAG, "onSuccess" + t);
                try {

                    JSONObject jsonObject = new JSONObject(t);
                    int result = jsonObject.getInt("result");
                    if (1 == result) {
                        // Empties the existing list object instead of assigning a new one, then
                        // tells the adapter to redraw from it.
                        friendApplyList.clear();
                        // adapter stays null until initData has succeeded at least once.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        Utils.showError(ctx, "好友申请列表已清空");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w(TAG, "onFailure" + strMsg + errorNo );
            }
        });
    }

    /**
     * Reads "result" as a string and compares it with "1". Android's org.json turns a numeric 1
     * into "1" here, so both forms match.
     */
    private void initData() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();

        paramsUtil.put("mid", Contacts.mid);
        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);

        finalHttp.post("https://online.interface.app.example/account/Friends/applyList", params, new AjaxCallBack<String>(ctx) {
            @Override
            public void onStart() {
                super.onStart();
                Log.w(TAG, "onStart");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w(TAG, "onSuccess" + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        System.out.println("object======>" + object);
                        String list = object.optString("list");
                        Type type = new TypeToken<List<FriendApplyModel>>() {
                        }.getType();
                        Gson gs = new Gson();
                        // Each success replaces both the list and the adapter, so the rows on
                        // screen and the indices used by the click listener stay in step.
                        friendApplyList = gs.fromJson(list, type);
                        adapter = new FriendApplyAdapter(ctx, friendApplyList);
                        listFriendApply.setAdapter(adapter);
                    } else {
                        // Closes any loading dialog shown through DialogLoadData before the
                        // server's msg is toasted.
                        DialogLoadData.dialogDismiss();
                        ToastUtil.showToastbyString(ctx, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w(TAG, "onFailure" + strMsg + errorNo );
                DialogLoadData.dialogDismiss();
            }
        });
    }

    @Override
    public void initView() {
        listFriendApply = (ListView) findViewById(R.id.listFriendApply);
    }

    @Override
    public void setLisener() {
        listFriendApply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a row index in the adapter built from friendApplyList, so it selects
                // the tapped applicant's entry.
                status = friendApplyList.get(position).getStatus();
                System.out.println("status=====>"+status);
                checkFriendType(friendApplyList.get(position).getMid());
            }
        });
    }

    /**
     * Sends both the user's mid and the tapped applicant's fmid. The response's "data" object is
     * parsed into friendInfo, which decides where to navigate.
     */
    private void checkFriendType(String fmid) {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();

        paramsUtil.put("mid", Contacts.mid);
        paramsUtil.put("fmid",fmid);
        params.put("p", paramsUtil.getJsonStr());
        System.out.println("params===============>" + params);
        params.put("s", Contacts.session_id);

        finalHttp.post("https://online.interface.app.example/account/Friends/getFriendInfo", params, new AjaxCallBack<String>(ctx) {
            @Override
            public void onStart() {
                super.onStart();
                Log.w(TAG, "onStart");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                System.out.println(t);
                Intent intent = new Intent();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int result = jsonObject.getInt("result");
                    if (1 == result) {
                        String friend = jsonObject.optString("data");
                        System.out.println("data=========>" + friend);
                        Type friendType = new TypeToken<FriendInfo>() {
                        }.getType();
                        Gson gs = new Gson();
                        friendInfo = gs.fromJson(friend, friendType);
                        // Routing example: type "1" opens FriendDetailInfoActivity with the fmid
                        // and a flag naming this screen. Type "2" with status "0" opens
                        // StrangerActivity, passing the info's mid as "fmid". Type "2" with status
                        // "1" opens NewFriendsDetailsActivity with nickname, mid, city, photo and
                        // verify.
                        if (friendInfo.getType().equals("1")) {
                            intent.setClass(FriendApplyActivity.this, FriendDetailInfoActivity.class);
                            intent.putExtra("fmid", friendInfo.getFmid());
                            intent.putExtra("flag", "FriendApplyActivity");
                        }else{
                            if(status.equals("0")){
                                intent.setClass(FriendApplyActivity.this,StrangerActivity.class);
                                intent.putExtra("fmid",friendInfo.getMid());
                            }else{
                                intent.setClass(FriendApplyActivity.this,NewFriendsDetailsActivity.class);
                                intent.putExtra("nickname",friendInfo.getNickname());
                                intent.putExtra("mid",friendInfo.getMid());
                                intent.putExtra("city",friendInfo.getCity());
                                intent.putExtra("photo",friendInfo.getPhoto());
                                intent.putExtra("verify",friendInfo.getVerify());
                            }
                        }
                      // Reached only for a result of 1. Any other result is just logged, and no
                      // screen opens.
                      startActivity(intent);
                    } else {
                        Log.w(TAG,"no equal 1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w(TAG, "onFailure" + strMsg + errorNo );
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Removes the current adapter, so the list stays blank until the reload's response
        // attaches a fresh one.
        listFriendApply.setAdapter(null);
        if (Utils.isNetworkAvailable(context)) {
            initData();
        } else {
            ToastUtil.showToastbyString(context, "请检查网络");
        }
    }
}
