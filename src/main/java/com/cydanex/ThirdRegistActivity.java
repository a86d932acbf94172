/*
 * Binds a phone number to an account reached through a third-party login, using the login type and
 * openid passed in by the launching intent. The user requests an SMS code (initData), then submits
 * it (ThirdSMSVerification). Depending on the server's ispassword flag, the code either opens a
 * second registration screen or calls thirdLoginVer1 to register and log in at once. Every request
 * posts a JSON string under "p" and the static session id under "s". A successful registration
 * fills the shared Contacts fields and preferences, logs into the chat server, selects or creates
 * a per-user database and opens the main screen, while a Timer thread drives a 60-second resend
 * countdown through the UI handler.
 */
package com.cydanex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.ThirdCaptcha;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.my.UserProtocolActivity;
import com.cydanex.utils.Constant;
import com.cydanex.utils.FileUtil;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;

public class ThirdRegistActivity extends BaseActivity implements IActivity, View.OnClickListener {

    private TextView tvAreaCode, tvUserProtocol;
    private RelativeLayout rlArea;
    private EditText etPhoneNumber, etVeriCode;
    private TextView tvVeriCode;
    private Button btnNextRegist;
    /**
     * Only onActivityResult replaces this and it is only displayed; every request sends the
     * country as the fixed string "86".
     */
    private String areaCode = "86";  //区号
    private Context ctx;
    private Intent intent;
    /**
     * Third-party login type, echoed as a string in every request and passed on to the second
     * registration screen.
     */
    private int type;//登录方式
    /**
     * One dialog shared by all requests; each onStart overwrites the reference, so a dismiss acts
     * on whichever dialog was shown last.
     */
    private ProgressDialog dialog;
    /**
     * Set from the checkbindcode response; thirdLoginVer1 reads its timeset and md5code, so it
     * must only run after this is assigned.
     */
    private ThirdCaptcha thirdCaptcha;
    /**
     * Set from the bindreg response and read by thirdLogin2, which is only called after that
     * assignment.
     */
    private User user;
    String s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_regist_layout);

        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintColor(getResources().getColor(R.color.black));

        ctx = this;
        intent = getIntent();
        // parseInt throws NumberFormatException if the "type" extra is missing or not numeric, so
        // the caller must supply it as a digit string.
        type = Integer.parseInt(intent.getStringExtra("type"));
        initTitleBar("注册", -1);
        initView();
        setLisener();
        // The field is normally empty on creation, so both the next button and the code button
        // start unclickable until the watcher below enables them.
        if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
            btnNextRegist.setClickable(false);
            tvVeriCode.setClickable(false);
        }

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables both buttons the moment the text reaches exactly 11 characters, e.g. on
                // typing the eleventh digit; deleting characters later does not make them
                // unclickable again, and the toast repeats each time the length returns to 11.
                if (s.length() == 11) {
                    tvVeriCode.setClickable(true);
                    Toast.makeText(ctx, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                    btnNextRegist.setClickable(true);
                }
            }
        });


    }

    /**
     * Asks the server to send an SMS bind code to the entered phone; the response body is only
     * logged and not parsed.
     */
    private void initData() {
        Log.i("liu", type + "");

        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("country", "86");
        paramsUtil.put("phone", etPhoneNumber.getText().toString().trim());
        paramsUtil.put("type", type + "");
        params.put("p", paramsUtil.getJsonStr());
        // The session id comes from the static Contacts field, which thirdLoginVer1 later
        // overwrites with the registered user's session.
        params.put("s", Contacts.session_id);

        finalHttp.post("https://online.interface.registration.example/account/register/getbindcode", params,
                new AjaxCallBack<String>(ctx) {
            @Override
            public void onStart() {
                super.onStart();
                Log.i("liu", "开始请求");
                dialog = ProgressDialog.show(ThirdRegistActivity.this, "加载中...", "请稍等...", true, false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                dialog.dismiss();
                Log.i("liu", "请求成功" + t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // onFailure can fire without onStart having shown a dialog, hence the null check.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void initView() {
        tvAreaCode = (TextView) findViewById(R.id.tvAreaCode);
        tvUserProtocol = (TextView) findViewById(R.id.tvUserProtocol);
        rlArea = (RelativeLayout) findViewById(R.id.rlAreaCode);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etVeriCode = (EditText) findViewById(R.id.etVeriCode);
        tvVeriCode = (TextView) findViewById(R.id.tvVeriCode);
        btnNextRegist = (Button) findViewById(R.id.btnNextRegist);

        // Tapping the area row only shows a notice that mainland numbers are supported; it does
        // not open a picker.
        rlArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToastbyString(ctx, "目前仅支持大陆的区号");
            }
        });

        btnNextRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: phone, then code, then network, and only when all three
                // pass is the code checked on the server.
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(ctx, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etVeriCode.getText().toString().trim())) {
                    Toast.makeText(ctx, "验证码不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(context)) {
                        ThirdSMSVerification();
                    } else {
                        ToastUtil.showToastbyString(context, "请检查网络");
                    }

                }
            }
        });

        tvVeriCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(ctx, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
                } else if (tvVeriCode.getText().equals("获取验证码") || tvVeriCode.getText().equals("重新获取")) {
                    dialog = ProgressDialog.show(ThirdRegistActivity.this, "加载中...", "请稍等...", true, false);
                    initData();
                    // The countdown starts as soon as the request is posted, without waiting for
                    // the server's reply.
                    veriCodeCount();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 第三方登录方式
     */
    public void thirdLogin2() {
        Intent intent = new Intent(context, MainActivity.class);
        //保存获取到的信息
        String[] userInfo = {user.getMid(), user.getSession_id(),
                user.getToken_id(), user.getGuide(), user.getCity()};
        String[] keyString = {"mid", "sessionId", "tokenId", "guide", "city"};
        for (int i = 0; i < userInfo.length; i++) {
            PreferencesUtil
                    .putString(context, keyString[i], userInfo[i], "userInfo");
        }
        intent.putExtra("nickName", user.getNickname());
        intent.putExtra("photo", user.getPhoto());

        // 环信登录
        EMChatManager.getInstance().login(Contacts.mid, Contacts.token_id, new EMCallBack() {// 回调
            @Override
            public void onSuccess() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("main", "登陆聊天服务器成功！");
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                Log.d("main", "登陆聊天服务器失败！" + code + message);
            }
        });


        // The file name is the mid just written to preferences, so it matches user.getMid().
        boolean flag = FileUtil.isFileExists("data/data/com.cydanex/databases/"
                + PreferencesUtil.getString(context, "mid", "userInfo") + ".db");

        // For a returning user the database already exists: the app is marked as logged in and the
        // shared DAO config is pointed at that file with version 1 and an upgrade listener that
        // does nothing.
        if (flag) {
            Log.i("liu", "这个数据库已经存在");
            PreferencesUtil.putString(context, "isExitLogin", "yes", "isExitLogin");
            CydaNexApplication.getInstance().getDaoConfig()
                    .setDbName(PreferencesUtil.getString(context, "mid", "userInfo") + ".db")
                    .setDbVersion(1)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        }
                    });
        } else {
            // For a new user the local database is created and filled from the registration
            // response through LoginActivity.createSQLite.
            Log.i("liu", "这个数据库已经创建");
            LoginActivity.createSQLite(user.getMid(), user.getProvince(), user.getCity(),
                    user.getCounty(), user.getNickname(), user.getPhoto(), user.getSex(),
                    user.getCountry(), user.getPhone(), user.getSign(), user.getVerify(),
                    user.getVoice(), user.getShock(), user.getGrade(), user.getDisturb(),
                    user.getDisturbstime(), user.getDisturbstarttime(),
                    user.getDisturbendtime());
        }

        // Runs after either database branch, carrying the nickname and photo extras; this activity
        // is not finished here.
        context.startActivity(intent);
    }

    /**
     * 短信验证码验证
     */
    public void ThirdSMSVerification() {
        // Submits phone, code, type and openid; the reply decides whether a password/nickname step
        // is needed.
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("country", "86");
        paramsUtil.put("phone", etPhoneNumber.getText().toString().trim());
        paramsUtil.put("code", etVeriCode.getText().toString().trim());
        paramsUtil.put("type", type + "");
        paramsUtil.put("openid", intent.getStringExtra("openid"));

        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);
        finalHttp.post("https://online.interface.registration.example/account/register/checkbindcode", params,
                new AjaxCallBack<String>(ctx) {
            @Override
            public void onStart() {
                super.onStart();
                dialog = ProgressDialog.show(ThirdRegistActivity.this, "加载中...", "请稍等...", true, false);
                Log.i("liu", "开始请求");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                dialog.dismiss();
                Log.i("liu", "验证码验证====" + t);
                Gson gson = new Gson();
                // Gson maps the whole body; if "data" is absent getData() is null and nothing
                // follows except the dismissed dialog.
                thirdCaptcha = gson.fromJson(t, ThirdCaptcha.class);
                if (thirdCaptcha.getData() != null) {
                    Log.i("liu", thirdCaptcha.getData().getIspassword() + "");
                    // ispassword 1 opens the second registration screen, 0 registers directly, and
                    // any other value is ignored.
                    if (thirdCaptcha.getData().getIspassword() == 1) {
                        //跳转到第二步注册界面
                        Intent in = new Intent(ThirdRegistActivity.this, ThirdRegistTwiceActivity.class);

                        dialog = ProgressDialog.show(ThirdRegistActivity.this, "加载中...", "请稍等...", true, false);

                        Log.i("liu", "phone===" + etPhoneNumber.getText().toString().trim());
                        in.putExtra("phone", etPhoneNumber.getText().toString().trim());
                        in.putExtra("code", etVeriCode.getText().toString().trim());
                        in.putExtra("type", type + "");
                        in.putExtra("openid", intent.getStringExtra("openid"));
                        // timeset and md5code from this reply travel with the intent so the next
                        // screen can send them with its own registration request.
                        in.putExtra("timeset", thirdCaptcha.getData().getTimeset());
                        in.putExtra("md5code", thirdCaptcha.getData().getMd5code());
                        startActivity(in);
                        dialog.dismiss();
                    } else if (thirdCaptcha.getData().getIspassword() == 0) {
                        //不需要输入昵称，直接注册登录
                        dialog = ProgressDialog.show(ThirdRegistActivity.this, "加载中...", "请稍等...", true, false);
                        // Starts the asynchronous bindreg request; this call returns before the
                        // response arrives.
                        thirdLoginVer1();
                        dialog.dismiss();
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * 登录请求 不用输入昵称
     */
    public void thirdLoginVer1() {
        //读取保存的昵称
        final SharedPreferences sh = getSharedPreferences("nickname", Context.MODE_PRIVATE);
        // The nickname is read from the "nickname" preferences file under key "nickname",
        // defaulting to an empty string when none was saved.
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("country", "86");
        paramsUtil.put("phone", etPhoneNumber.getText().toString().trim());
        paramsUtil.put("code", etVeriCode.getText().toString().trim());
        paramsUtil.put("type", type + "");
        paramsUtil.put("openid", intent.getStringExtra("openid"));
        paramsUtil.put("timeset", thirdCaptcha.getData().getTimeset());
        paramsUtil.put("md5code", thirdCaptcha.getData().getMd5code());
        // This path skips password entry, so an empty password is sent.
        paramsUtil.put("password", "");
        Log.i("liu", sh.getString("nickname", ""));
        paramsUtil.put("nickname", sh.getString("nickname", ""));

        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);
        finalHttp.post("https://online.interface.registration.example/account/register/bindreg", params,
                new AjaxCallBack<String>(context) {

            @Override
            public void onStart() {
                super.onStart();
                Log.i("liu", "开始请求");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.i("liu", "三方登陆请求成功=====");
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    //判断是否成功
                    if (1 == jsonObject.getInt("result")) {
                        dialog.dismiss();
                        String data = jsonObject.optString("data");
                        // TypeToken carries the User type so Gson can build a User from the "data"
                        // string.
                        Type userType = new TypeToken<User>() {
                        }.getType();
                        Gson userGson = new Gson();
                        user = userGson.fromJson(data, userType);
                        // These static fields must be filled before thirdLogin2, whose chat login
                        // and later requests read them.
                        Contacts.mid = user.getMid();
                        Contacts.session_id = user.getSession_id();
                        Contacts.token_id = user.getToken_id();
                        Contacts.guide = user.getGuide();
                        Contacts.city_id = user.getCity();
                        thirdLogin2();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }


    @Override
    public void setLisener() {
        tvUserProtocol.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request/result pair 100/101 is handled; the "code" extra becomes the displayed
        // area code.
        if (100 == requestCode && 101 == resultCode) {
            areaCode = data.getStringExtra("code");
            tvAreaCode.setText(areaCode);
        }
    }

    /**
     * A single Timer thread runs every scheduled countdown task, so a second task would only start
     * after the previous loop ends.
     */
    Timer timer = new Timer();
    private TimerTask task;

    private void veriCodeCount() {
        task = new TimerTask() {
            @Override
            public void run() {
                // 60秒倒计时，每秒发送剩余秒数
                for (int i = 59; i >= 0; i--) {
                    try {
                        tvVeriCode.setClickable(false);
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = i;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        };
        // Zero delay: the task starts on the timer thread at once and the label first changes one
        // second later.
        timer.schedule(task, 0);
        etVeriCode.setHint("验证码已经发送到" + etPhoneNumber.getText().toString().trim());
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * can safely change the label.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the remaining seconds, e.g. 42 becomes "42s".
                    tvVeriCode.setText(msg.obj + "s");
                    tvVeriCode.setClickable(false);
                    break;
                case 2:
                    tvVeriCode.setText("重新获取");
                    tvVeriCode.setClickable(true);
                    break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can record the time this screen
        // is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Only the user-protocol link is registered with this listener, so every other id falls
        // through to default.
        switch (v.getId()) {
            case R.id.tvUserProtocol:
                Intent intent1 = new Intent(ctx, UserProtocolActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }

    }

}
