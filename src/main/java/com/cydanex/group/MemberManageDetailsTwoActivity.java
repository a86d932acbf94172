/*
 * Shows one group member's profile and lets the user star or unstar them as a friend, open a chat,
 * or kick them out of the group. onCreate fills the views from the launching intent's extras, and
 * reads the star state from the local FriendsContacts table by fmid. Starring posts to the
 * setFriend endpoint and, when the server's result is 1, writes the new flag back to that table.
 * Kicking asks for confirmation in a popup, then posts to kickoutgroup, and on success finishes
 * with result DELETE_MEMBER. Scrolling fades in the title bar colour, and returning from the
 * settings screen re-reads the star flag.
 */
package com.cydanex.group;

import com.cydanex.utils.DbUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.api.AppConfig;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.chat.ChatActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.FriendsContacts;
import com.cydanex.my.FriendDetailInfoActivity;
import com.cydanex.my.PersonSettingsActivity;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MemberManageDetailsTwoActivity extends BaseActivity implements View.OnClickListener, ObservableScrollViewCallbacks {
    private Button addFriends;
    private Button delete;
    private ObservableScrollView mScrollView;
    private ImageView ivStarFriend;
    /**
     * Database handle built from the application's DAO config; onCreate, starFriend and
     * onActivityResult all read or write FriendsContacts rows through it.
     */
    DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
    /**
     * The tag is taken from FriendDetailInfoActivity, so this screen's log lines appear under that
     * class's simple name.
     */
    private static final String TAG = FriendDetailInfoActivity.class
            .getSimpleName();
    /**
     * ctx and context both refer to this activity and are used interchangeably.
     */
    private Context ctx = this;
    private PopupWindow popupWindows;
    private LinearLayout rlDetails;
    private Context context = this;
    private TextView tvNickName;
    private TextView tvRemark;
    private TextView tvLocal;
    private TextView tvTittle;
    private TextView tvSignature;
    private TextView tvMid;
    private TextView tvSource;
    private ImageView imgUserAvatar;
    private FinalBitmap bitmap;
    private String fmid;
    /**
     * Static copy of the member id, set in initData from the same "fmid" extra as fmid; loadData
     * sends it as "gmid".
     */
    private static String GMID = "";
    /**
     * Text chosen in showPop and shown as a toast once loadData's kick request succeeds.
     */
    private String kickResult;
    /**
     * Request code for the settings screen; onActivityResult reloads the star flag only for this
     * code.
     */
    private static final int START_SETTING = 1;
    /**
     * Result code passed to setResult after a successful kick; it has the same value, 1, as
     * START_SETTING.
     */
    private static final int DELETE_MEMBER = 1;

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
        setContentView(R.layout.activity_member_manage_details_two);
        bitmap = FinalBitmap.create(ctx);
        initTitleBar("", AppConfig.INVALID_NULL);//初始化
        // The "more" action reads fmid at click time, so it receives the value initData has
        // already filled in.
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.more_selector) {//设置更多按钮
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(ctx, PersonSettingsActivity.class);
                intent.putExtra("fmid", fmid);
                startActivityForResult(intent, START_SETTING);
            }
        });
        titleBar.setActionTextColor(getResources().getColor(R.color.text_btn_text_white));
        // initView must run before setLisner and initData, because both dereference the views it
        // looks up.
        initView();
        setLisner();
        try {
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This query needs fmid, which initData has just read from the intent. When several rows
        // match, the last one decides the icon. When none match, the icon keeps its default state.
        try {
            List<FriendsContacts> friendsContacts = db.selector(FriendsContacts.class).where("fmid", "=", fmid).findAll();
            for (int i = 0; i < friendsContacts.size(); i++) {
                int starFriend = friendsContacts.get(i).getStarFriend();
                if (starFriend == 1) {
                    ivStarFriend.setSelected(true);
                } else {
                    ivStarFriend.setSelected(false);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the intent extras into the views and resolves the city and province codes to names
     * using JSON arrays held in preferences.
     */
    private void initData() throws JSONException {
        Intent intent2 = getIntent();
        tvNickName.setText(intent2.getStringExtra("nickname"));
        tvRemark.setText(intent2.getStringExtra("rmark"));
        String city = intent2.getStringExtra("city");
        String province = intent2.getStringExtra("province");
        String city2 = null;
        String province2 = null;
        System.out.println("查出来的市==============>" + PreferencesUtil.getString(context, "city", city, "city"));
        // Scans each {code, name} entry, so a later match overwrites an earlier one. A missing
        // city extra, bad JSON or a missing key is swallowed by the catch, and city2 stays null.
        try {
            JSONArray jaCity = new JSONArray(PreferencesUtil.getString(context, "city", city, "city"));
            for (int i = 0; i < jaCity.length(); i++) {
                String code = jaCity.getJSONObject(i).getString("code");
                if (city.equals(code)) {
                    String name = jaCity.getJSONObject(i).getString("name");
                    city2 = name;
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONArray jaProvince = new JSONArray(PreferencesUtil.getString(context, "province", province, "province"));
            System.out.println("查出来的省==============>" + jaProvince);
            for (int i = 0; i < jaProvince.length(); i++) {
                String code = jaProvince.getJSONObject(i).getString("code");
                if (province.equals(code)) {
                    String name = jaProvince.getJSONObject(i).getString("name");
                    province2 = name;
                }
            }
        } catch (Exception e) {
        }
        // Concatenating a null name yields the literal text null, so an unresolved code shows as,
        // for example, "null null".
        tvLocal.setText(province2 + " " + city2);
        tvTittle.setText(intent2.getStringExtra("grade"));
        tvSignature.setText(intent2.getStringExtra("sign"));
        bitmap.display(imgUserAvatar, "http://api.example/" + intent2.getStringExtra("photo"));
        // fmid is the key for the star request, the chat intent, the settings intent and the
        // database lookups.
        fmid = intent2.getStringExtra("fmid");
        tvMid.setText(fmid);
        tvSource.setText(intent2.getStringExtra("source"));
        GMID = intent2.getStringExtra("fmid");
    }

    /**
     * Registers this activity as the click handler and the scroll callback. onClick and
     * onScrollChanged below dispatch on these registrations.
     */
    private void setLisner() {
        delete.setOnClickListener(this);
        addFriends.setOnClickListener(this);
        mScrollView.setScrollViewCallbacks(this);
        ivStarFriend.setOnClickListener(this);
    }

    private void initView() {
        rlDetails = (LinearLayout) findViewById(R.id.rlDetails);
        rlDetails.setBackgroundResource(R.drawable.signin_bg);
        delete = (Button) findViewById(R.id.kickOut);
        addFriends = (Button) findViewById(R.id.sendMessage);
        mScrollView = (ObservableScrollView) findViewById(R.id.sv);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        tvLocal = (TextView) findViewById(R.id.tvLocal);
        tvTittle = (TextView) findViewById(R.id.tvTittle);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvMid = (TextView) findViewById(R.id.tvMid);
        tvSource = (TextView) findViewById(R.id.tvSource);
        ivStarFriend = (ImageView) findViewById(R.id.ivStarFriend);
        imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
    }

    /**
     * Dispatches on view id: star toggle, send message, or kick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivStarFriend:
                // The icon flips before the request is sent. The database changes only in
                // starFriend's success path, and only if the server returns result 1. With no
                // network, neither the icon nor the database changes.
                if (!ivStarFriend.isSelected()) {
                    if (Utils.isNetworkAvailable(context)) {
                        ivStarFriend.setSelected(true);
                        starFriend("1", "1");
                    } else {
                        ToastUtil.showToastbyString(context, "请检查网络");
                    }
                } else {
                    if (Utils.isNetworkAvailable(context)) {
                        ivStarFriend.setSelected(false);
                        starFriend("1", "0");
                    } else {
                        ToastUtil.showToastbyString(context, "请检查网络");
                    }
                }
                break;
            case R.id.sendMessage:
                // chatType 1 and the member's id and nickname are what ChatActivity is given to
                // open a one-to-one conversation.
                Intent intent1 = new Intent(ctx, ChatActivity.class);
                intent1.putExtra("userId", fmid);
                intent1.putExtra("chatType", 1);
                intent1.putExtra("nickname", getIntent().getStringExtra("nickname"));
                startActivity(intent1);
                break;
            case R.id.kickOut:
                // The empty name leaves the popup body blank, and the question goes into the popup
                // title.
                showPop(this, "", "确定要踢出此成员吗?", "踢出成功!");
                break;
        }
    }

    /**
     * Builds a full-screen confirmation popup. name fills the content text, mainContent fills the
     * title, and showResult is kept for the success toast.
     */
    public void showPop(Context context, String name, String mainContent, final String showResult) {
        View popview = View.inflate(context, R.layout.popwindow_exit, null);
        TextView tvContent = (TextView) popview.findViewById(R.id.tvContentPop);
        tvContent.setText(name);
        TextView tvTitle = (TextView) popview.findViewById(R.id.tv_title);
        tvTitle.setText(mainContent);
        popview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check and loadData run on a new thread. The popup is dismissed
                // immediately, without waiting for the request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isNetworkAvailable(context)) {
                            loadData();
                        } else {
                            ToastUtil.showToastbyString(context, "请检查网络");
                        }
                    }
                }).start();
                // Stored before the request completes, so loadData's success callback can read it.
                kickResult = showResult;
                popupWindows.dismiss();
                popupWindows = null;
            }
        });
        popview.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                popupWindows = null;
            }
        });
        // The whole-popup root view also dismisses, so a tap anywhere outside the buttons cancels.
        popview.findViewById(R.id.allPop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                popupWindows = null;
            }
        });
        // If a popup is already showing, nothing happens. A stored but hidden popup gets the new
        // content. Otherwise a new one is created.
        if (popupWindows == null || !popupWindows.isShowing()) {
            if (popupWindows != null && !popupWindows.isShowing()) {
                popupWindows.setContentView(popview);
                popupWindows.showAtLocation(popview, Gravity.CENTER, 0, 0);
            } else {
                // Focusable and outside-touchable, with a non-null background drawable, so that
                // the PopupWindow receives outside touches and the back key.
                popupWindows = new PopupWindow(popview, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                popupWindows.setFocusable(true);
                popupWindows.setOutsideTouchable(true);
                popupWindows.setBackgroundDrawable(new BitmapDrawable());
                popupWindows.showAtLocation(popview, Gravity.CENTER, 0, 0);
                popupWindows.update();
            }
        }
    }

    /**
     * Posts the star change. type is always "1" from onClick, and value "1" stars while "0"
     * unstars. The fields travel as one JSON string under "p", with the session id under "s".
     */
    private void starFriend(final String type, final String value) {
        FinalHttp fh = AppManager.getFianlHttp();
        AjaxParams ajaxParams = AppManager.getAjaxParams();
        HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
        Debuger.log_w(TAG, "fmid:" + fmid);
        httpParamsUtil.put("mid", Contacts.mid);
        httpParamsUtil.put("fmid", fmid);
        httpParamsUtil.put("type", type);
        httpParamsUtil.put("value", value);
        ajaxParams.put("p", httpParamsUtil.getJsonStr());
        System.out.println("params===============>" + ajaxParams);
        ajaxParams.put("s", Contacts.session_id);
        fh.post("https://api.example/account/friends/setFriend", ajaxParams, new AjaxCallBack<String>(ctx) {

            @Override
            public void onStart() {
                super.onStart();
                Log.w(TAG, "onStart");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w(TAG, "onSuccess" + t);
                System.out.println(t);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t);
                    // The server's result is compared as an int here, but as a string in loadData.
                    if (1 == jsonObject.getInt("result")) {
                        // Only type "1" with value "1" counts as starring, and every other
                        // combination takes the unstar path.
                        if (type.equals("1") && value.equals("1")) {
                            ToastUtil.showToastbyString(ctx, "标星好友成功");
                            // A fresh entity with only starFriend set is used as the value source.
                            // Only the "starFriend" column is updated, on every row whose fmid
                            // matches.
                            FriendsContacts friendsContacts = new FriendsContacts();
                            friendsContacts.setStarFriend(1);
                            try {
                                DbUtil.update(db, friendsContacts, WhereBuilder.b("fmid", "=", fmid), "starFriend");
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToastbyString(ctx, "取消标星好友成功");
                            FriendsContacts friendsContacts = new FriendsContacts();
                            friendsContacts.setStarFriend(0);
                            try {
                                DbUtil.update(db, friendsContacts, WhereBuilder.b("fmid", "=", fmid), "starFriend");
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // On a non-1 result or a request failure, the icon keeps the state onClick
                        // gave it, and the database is unchanged.
                        Log.w(TAG, "no equal 1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w(TAG, "onFailure" + strMsg + errorNo);
            }
        });

    }

    /**
     * Sends the kick request. gid comes from the "group_mid" preference, gmid is the static GMID,
     * and mid is the current user.
     */
    private void loadData() {
        FinalHttp fh = AppManager.getFianlHttp();
        AjaxParams ajaxParams = AppManager.getAjaxParams();
        HttpParamsUtil httpParamsUtil = new HttpParamsUtil();
        httpParamsUtil.put("mid", Contacts.mid);
        httpParamsUtil.put("gid", PreferencesUtil.getString(context, "group_mid", "group_mid"));
        httpParamsUtil.put("gmid", GMID);
        ajaxParams.put("p", httpParamsUtil.getJsonStr());
        ajaxParams.put("s", Contacts.session_id);
        fh.post("https://api.example/group/kickoutgroup", ajaxParams, new AjaxCallBack<String>(context) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                System.out.println(t);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(t);
                    // On result "1", the server's msg is shown first, then kickResult. The caller
                    // then receives DELETE_MEMBER and this screen finishes. Any other result only
                    // shows msg.
                    if (jo.getString("result").equals("1")) {
                        ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
                        Debuger.showToastShort(MemberManageDetailsTwoActivity.this, kickResult);
                        setResult(DELETE_MEMBER);
                        finish();
                    } else {
                        ToastUtil.showToastbyString(getApplicationContext(), jo.getString("msg"));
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
     * Fades the title bar toward the purple base colour over the first 180 pixels of scroll. For
     * example, scrollY 90 gives alpha 0.5, and scrollY 360 is capped at 1.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.activity_purple);
        float alpha = Math.min(1, (float) scrollY / 180);
        titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Re-reads the star flag after the settings screen returns, so the icon matches whatever the
     * database now holds. As in onCreate, the last matching row wins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case START_SETTING:
                try {
                    List<FriendsContacts> friendsContacts = db.selector(FriendsContacts.class).where("fmid", "=", fmid).findAll();
                    for (int i = 0; i < friendsContacts.size(); i++) {
                        int starFriend = friendsContacts.get(i).getStarFriend();
                        if (starFriend == 1) {
                            ivStarFriend.setSelected(true);
                        } else {
                            ivStarFriend.setSelected(false);
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
