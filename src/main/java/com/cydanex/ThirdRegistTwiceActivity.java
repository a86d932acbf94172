/*
 * Collects a new password twice, checks it on the device, and then either binds a third-party
 * account to a verified phone number or resets a password, depending on activityId. Values from
 * the launching Intent (phone, code, type, openid, timeset, md5code) are kept in fields. The
 * binding request posts them with the password as one JSON parameter "p" plus the session id as
 * "s". After a successful bind, the returned user's ids go into the static Contacts fields and the
 * "userInfo" preferences, the chat client logs in, a per-user local database is configured or
 * created, and PerfectInfoActivity is started. The password-recovery request reports its result
 * through a full-screen PopupWindow built by showPop.
 */
package com.cydanex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.my.PerfectInfoActivity;
import com.cydanex.utils.Constant;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ProgressDialogUtils;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.cydanex.view.SwitchButton;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ThirdRegistTwiceActivity extends BaseActivity implements IActivity{
    /**
     * Mode switch compared against 300 in onCreate, the OK handler, showPop and findPwd: 300
     * selects password recovery, and any other value selects the third-party binding and
     * registration flow.
     */
    private int activityId;
    private static EditText etPassword;
    private EditText etPasswordTwice;
    private Button btnOk;
    private SwitchButton btnSwitch;
    private Context ctx;
    private PopupWindow popupWindow;
    private TextView tvContentPop,tvPasswordError;
    private User user;
    /**
     * Created in thirdLoginVer's onStart and dismissed in its failure callback, in its success
     * callback, and again in thirdLogin2 just before navigation.
     */
    private ProgressDialog dialog;
    /**
     * These verification values start as empty strings, but onCreate overwrites them with whatever
     * getStringExtra returns, which is null for an absent extra; thirdLoginVer sends them
     * unchanged.
     */
    private String md5code="";
    private String timeset="";
    private String code="";
    private String phone="";
    private String type="";
    private String openid="";
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library can measure how long this
		// screen stays in the foreground.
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
        setContentView(R.layout.password_layout);
        // Tints the system status bar black so it matches this screen.
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintColor(getResources().getColor(R.color.black));
        ctx=this;
        // Every value the binding request needs besides the password arrives through the Intent
        // that started this screen.
        Intent intent=getIntent();
        phone=intent.getStringExtra("phone");
        Log.i("debug", phone);
        code=intent.getStringExtra("code");
        type=intent.getStringExtra("type");
        Log.i("debug", type);
        openid=intent.getStringExtra("openid");
        Log.i("debug", openid);
        timeset=intent.getStringExtra("timeset");
        Log.i("debug", timeset);
        md5code=intent.getStringExtra("md5code");
        // initView must run before setLisener, because the listeners are attached to the views
        // that initView looks up.
        initView();
        setLisener();

        // The same layout serves both flows; only the title text differs by mode.
        if ( 300== activityId) {
            initTitleBar("找回密码", -1);
        }else {
            initTitleBar("注册", -1);
        }
    }

    public void initView() {
        etPassword= (EditText) findViewById(R.id.etPassword);
        etPasswordTwice= (EditText) findViewById(R.id.etPasswordTwice);
        tvPasswordError= (TextView) findViewById(R.id.tvPasswordError);
        btnSwitch= (SwitchButton) findViewById(R.id.btnSwitch);
        btnOk= (Button) findViewById(R.id.btnOk);
    }

    public void setLisener() {

        // The switch toggles both fields together so they always show the same masking:
        // HideReturnsTransformationMethod shows plain text, and PasswordTransformationMethod masks
        // it with dots.
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPasswordTwice.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPasswordTwice.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Redraws both fields so the new transformation shows at once.
                etPassword.postInvalidate();
                etPasswordTwice.postInvalidate();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a password that passes checkPwd reaches the network. Without connectivity,
                // the user gets a toast and no request is sent.
                if (checkPwd()) {
                    if (300 == activityId) {
                        if (Utils.isNetworkAvailable(ctx)) {
                            findPwd();
                        } else {
                            ToastUtil.showToastbyString(context, "请检查网络");
                        }
                    } else {
                        if (Utils.isNetworkAvailable(ctx)) {
                            thirdLoginVer();
                        } else {
                            ToastUtil.showToastbyString(context, "请检查网络");
                        }
                    }
                }
            }
        });

    }

    /**三方登陆调用的接口：
     * 1.显示加载框
     * 2.请求绑定注册
     * 3.转到完善个人信息界面
     */
    public void thirdLoginVer() {
        // The nickname is read from a separate "nickname" preferences file and defaults to an
        // empty string when it was never saved.
        SharedPreferences sh=getSharedPreferences("nickname",Context.MODE_PRIVATE);
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil=new HttpParamsUtil();
        // The country code is fixed at 86 here, unlike login, which takes the country from the
        // Intent.
        paramsUtil.put("country","86");
        paramsUtil.put("phone",phone);
        paramsUtil.put("code",code);
        paramsUtil.put("type",type);
        paramsUtil.put("openid",openid);
        paramsUtil.put("timeset",timeset);
        paramsUtil.put("md5code", md5code);
        paramsUtil.put("password",etPassword.getText().toString().trim());
        paramsUtil.put("nickname",sh.getString("nickname", ""));
        // All fields are serialized together under "p", and "s" carries the session id currently
        // held in Contacts.
        params.put("p",paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);
        finalHttp.post("https://api.example/account/register/bindreg", params, new AjaxCallBack<String>(context) {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is indeterminate and not cancelable, so the user cannot dismiss it
                // while the bind request is pending.
                dialog = ProgressDialog.show(ThirdRegistTwiceActivity.this, "加载中...", "请稍等...", true,
                        false);
                Log.i("debug", "开始请求");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
               dialog.dismiss();
                Log.i("debug", "三方登陆请求成功====="+t);
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    // A result of 1 means success; any other value shows the server's msg text. A
                    // missing or non-numeric "result" throws JSONException, which the catch block
                    // turns into a generic failure toast.
                    if(1==jsonObject.getInt("result")){
                     ProgressDialogUtils.dismissDialog();
                        // The ids must be copied into Contacts before thirdLogin2, because its
                        // chat login reads Contacts.mid and Contacts.token_id.
                        user = new Gson().fromJson(jsonObject.optString("data"), User.class);
                        Contacts.mid = user.getMid();
                        Contacts.session_id = user.getSession_id();
                        Contacts.token_id = user.getToken_id();
                        thirdLogin2();
                    }else{
                        ToastUtil.showToastbyString(ctx,jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToastbyString(ctx, "请求失败");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed request still dismisses the progress dialog, so the screen does not
                // stay blocked.
                dialog.dismiss();
                Log.w("thirdLoginVer", "onFailure" + strMsg + errorNo);
                ToastUtil.showToastbyString(ctx, "请求失败");
            }
        });
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown. Both inputs are trimmed
     * first, so " abcdef " counts as 6 characters. Example: "abc12" in both fields is non-empty
     * but only 5 long, so the length error appears even though the two entries match. The error
     * label is never hidden here, so an old message stays visible until a later check replaces it.
     */
    private boolean checkPwd() {
        String pwd1 = etPassword.getText().toString().trim();
        String pwd2 = etPasswordTwice.getText().toString().trim();
        if (TextUtils.isEmpty(pwd1)) {
            tvPasswordError.setVisibility(View.VISIBLE);
            tvPasswordError.setText("错误:密码不能为空");
        } else if (TextUtils.isEmpty(pwd2)) {
            tvPasswordError.setVisibility(View.VISIBLE);
            tvPasswordError.setText("错误:重复密码不能为空");
        } else if (pwd1.length() < 6 || pwd1.length() > 25 || pwd2.length() < 6 || pwd2.length() > 25) {
            tvPasswordError.setVisibility(View.VISIBLE);
            tvPasswordError.setText("错误:密码为6-25位字符");
        } else if (!pwd1.equals(pwd2)) {
            tvPasswordError.setVisibility(View.VISIBLE);
            tvPasswordError.setText("错误:两次密码输入不一致");
        } else {
            return true;
        }
        return false;
    }

    /**
     * 显示pop
     *
     * @param context 上下文
     */
    public void showPop(Context context, String content, final int value) {
        // The popup layout is inflated fresh on each call, even when an existing PopupWindow is
        // reused.
        View view = View.inflate(context, R.layout.popwindow_regist_success, null);
        tvContentPop = (TextView) view.findViewById(R.id.tvContentPop);
        if (300 == activityId) {
            tvContentPop.setText(content);
        } else {
            tvContentPop.setText(content);
        }
        // With value 2, closing only checks the network and leaves this screen open; any other
        // value finishes the activity. In both cases the popup is dismissed and the field set to
        // null, so the next showPop builds a new window.
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value == 2) {
                    if (!Utils.isNetworkAvailable(ctx)) {
                        ToastUtil.showToastbyString(ctx, "请检查网络");
                    }
                } else {
                    finish();
                }
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        // A popup that is already showing is left alone. A hidden one gets the new content and is
        // shown again. Otherwise a full-screen, focusable popup is created.
        if (popupWindow != null && popupWindow.isShowing()) {

        } else if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.setContentView(view);
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } else {
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set because older Android versions let a PopupWindow react
            // to outside touches only when it has one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            popupWindow.update();
        }
    }
    /**
     * 保存用户信息，登陆聊天服务器，准备本地数据库，然后完善个人信息
     */
    public void thirdLogin2() {
        Intent intent =new Intent(context,PerfectInfoActivity.class);
        intent.putExtra("nickName",user.getNickname());
        intent.putExtra("photo",user.getPhoto());
        // keyString and userInfo are parallel arrays: index i pairs a preference key with its
        // value, all written to the "userInfo" preferences file.
        String []userInfo = {user.getMid(),user.getSession_id(),user.getToken_id(),user.getGuide(),user.getCity()};
        String []keyString={"mid","sessionId","tokenId","guide","city"};
        for (int i = 0; i < userInfo.length; i++) {
            PreferencesUtil.putString(context, keyString[i], userInfo[i], "userInfo");

        }
        // The chat login is asynchronous and its outcome is only logged; the code below goes on
        // without waiting for it.
        EMChatManager.getInstance().login(Contacts.mid, Contacts.token_id, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("main", "登陆聊天服务器成功！");
                    }
                });
            }
            @Override
            public void onProgress(int progress, String status) {

            }
            @Override
            public void onError(int code, final String message) {
                Log.d("main", "登陆聊天服务器失败！"+code+message);
            }
        });
        // The database path is built from the mid just written to preferences, as <mid>.db under
        // SDPATH/cydanex/databases/. If that file exists, the shared DaoConfig is pointed at it
        // with version 1. Otherwise LoginActivity.createSQLite builds it from the parsed user's
        // fields.
        if (FileUtil.isFileExists(Constant.SDPATH + "cydanex/databases/" + PreferencesUtil.getString(context, "mid", "userInfo") + ".db")) {
            Log.i("debug", "这个数据库已经存在");
            CydaNexApplication.getInstance().getDaoConfig().setDbName(PreferencesUtil.getString(context, "mid", "userInfo") + ".db")
                    .setDbVersion(1).setDbDir(new File(Constant.SDPATH + "cydanex/databases/"))
                    .
                            setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                                @Override
                                public void onUpgrade(DbManager arg0, int arg1, int arg2) {
                                }
                            });

        } else {
            Log.i("debug", "这个数据库已经创建");
            LoginActivity.createSQLite(user.getMid(),
                    user.getProvince(),
                    user.getCity(),
                    user.getCounty(),
                    user.getNickname(),
                    user.getPhoto(),//头像
                    user.getSex(),
                    user.getCountry(),
                    user.getPhone(),
                    user.getSign(),//签名
                    user.getVerify(),
                    user.getVoice(),
                    user.getShock(),
                    user.getGrade(),
                    user.getDisturb(),//接收消息
                    user.getDisturbstime(),
                    user.getDisturbstarttime(),
                    user.getDisturbendtime());
        }

        // Navigation happens last: PerfectInfoActivity receives only the nickname and photo as
        // extras and reads the rest from the stored preferences and database.
        dialog.dismiss();
        context.startActivity(intent);
    }
    /**
     * Posts the country and phone from the Intent together with the typed password to the login
     * endpoint. Unlike the binding path, success also sets Contacts.guide and Contacts.city_id,
     * and PerfectInfoActivity is started without extras. Failures are only logged.
     */
    protected void login() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil=new HttpParamsUtil();
        paramsUtil.put("country",getIntent().getStringExtra("country"));
        paramsUtil.put("phone",getIntent().getStringExtra("phone"));
        paramsUtil.put("password",etPassword.getText().toString().trim());
        params.put("p",paramsUtil.getJsonStr());//手机号，密码，国家代号
        params.put("s", Contacts.session_id);
        finalHttp.post("https://api.example/account/login/index", params, new AjaxCallBack<String>(ctx) {
            @Override
            public void onStart() {
                super.onStart();
                Log.w("login", "onStart");
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w("login", "onSuccess");
                System.out.println("注册完信息登录==========="+">");
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    if(1==jsonObject.getInt("result")){
                        String data=jsonObject.optString("data");
                        // TypeToken gives Gson the generic User type; the parse matches the direct
                        // User.class form used in thirdLoginVer.
                        Type userType = new TypeToken<User>(){}.getType();
                        Gson gson = new Gson();
                        user=gson.fromJson(data, userType);
                        Contacts.mid=user.getMid();
                        Contacts.session_id=user.getSession_id();
                        Contacts.token_id=user.getToken_id();
                        Contacts.guide=user.getGuide();
                        Contacts.city_id=user.getCity();

                        String []userInfo = {user.getMid(),user.getSession_id(),user.getToken_id(),user.getGuide(),user.getCity()};
                        String []keyString={"mid","sessionId","tokenId","guide","city"};
                        // These are the same five key/value pairs that thirdLogin2 writes, so
                        // either path leaves identical entries in "userInfo".
                        for (int i = 0; i < userInfo.length; i++) {
                            PreferencesUtil.putString(context, keyString[i], userInfo[i], "userInfo");

                        }

                        Intent intent=new Intent(ThirdRegistTwiceActivity.this,PerfectInfoActivity.class);

                        EMChatManager.getInstance().login(Contacts.mid, Contacts.token_id, new EMCallBack() {//回调
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("main", "登陆聊天服务器成功！");
                                    }
                                });
                            }
                            @Override
                            public void onProgress(int progress, String status) {

                            }
                            @Override
                            public void onError(int code, final String message) {
                                Log.d("main", "登陆聊天服务器失败！"+code+message);
                            }
                        });
                        // The next screen starts right after the chat login is requested, without
                        // waiting for its callback.
                        startActivity(intent);

                    }else{
                        ToastUtil.showToastbyString(ctx,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w("login", "onFailure"+strMsg+errorNo);
            }
        });
    }

    /**
     * 向数据库中添加对象
     */
    private void createSQLite(String mid, String province, String city, String county, String nickname, String headImageUrl, String sex, String country, String phone, String sign, String verify, String voice, String shock, String disturb, String disturbstime) {
        CydaNexApplication.getInstance().getDaoConfig().setDbName("user.db")
                .setDbVersion(1).setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                    @Override
                    public void onUpgrade(DbManager arg0, int arg1, int arg2) {
                    }
                });
        System.out.println("daoConfig==============>" + CydaNexApplication.getInstance().getDaoConfig());
        DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());
        System.out.println("db===============>" + db);
        User user = new User();
        user.setMid(mid);
        user.setProvince(province);
        user.setCity(city);
        user.setCounty(county);
        user.setNickname(nickname);
        user.setPhoto(headImageUrl);
        user.setSex(sex);
        user.setCountry(country);
        user.setPhone(phone);
        user.setSign(sign);
        user.setVerify(verify);
        user.setVoice(voice);
        user.setShock(shock);
        user.setDisturb(disturb);
        user.setDisturbstime(disturbstime);
        user.setIsFirstChat("0");
        user.setIsFirstAddFriends("0");
        user.setIsFirstGroup("0");
        user.setIsFirstGroupchat("0");
        user.setIsFirstStrangerchat("0");
        try {

            PreferencesUtil.putString(ctx, "isExitLogin", "yes", "isExitLogin");
            db.save(user);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求服务器注册
     */
    private void registToNet() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil=new HttpParamsUtil();
        paramsUtil.put("password",etPassword.getText().toString().trim());
        params.put("p",paramsUtil.getJsonStr());//密码
        params.put("s","");
        finalHttp.post("https://api.example/account/register/reg", params, new AjaxCallBack<String>(ctx) {
            @Override
            public void onStart() {
                super.onStart();
                Log.w("registToNet", "onStart");
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w("registToNet", "onSuccess"+t);
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    if(1==jsonObject.getInt("result")){
                        JSONObject dataJO=jsonObject.getJSONObject("data");
                        PreferencesUtil.putString(ctx,"mid",dataJO.getString("mid"),"userInfo");
                        showPop(ThirdRegistTwiceActivity.this, "注册成功", 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w("registToNet", "onFailure" + strMsg + errorNo);
            }
        });
    }

    /**
     * 找回密码
     */
    private void findPwd() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil=new HttpParamsUtil();

        paramsUtil.put("password",etPassword.getText().toString().trim());
        params.put("p",paramsUtil.getJsonStr());//密码
        params.put("s","");
        finalHttp.post("https://api.example/account/Password/getPwd", params, new AjaxCallBack<String>(ctx) {
            @Override
            public void onStart() {
                super.onStart();
                Log.w("findPwd", "onStart");
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w("findPwd", "onSuccess"+t);
                try {
                    JSONObject jsonObject=new JSONObject(t);
                    if(1==jsonObject.getInt("result")){
                        if (300 == activityId){
                            showPop(ThirdRegistTwiceActivity.this, "找回密码成功", 1);
                        }else {
                            showPop(ThirdRegistTwiceActivity.this,"恭喜你注册成功",2);
                        }
                    }else{
                        // Unlike the other requests, getString is used here, so a missing "msg"
                        // throws JSONException, which is caught and only printed.
                        Toast.makeText(ctx,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w("findPwd", "onFailure" + strMsg + errorNo);
            }
        });
    }
}
