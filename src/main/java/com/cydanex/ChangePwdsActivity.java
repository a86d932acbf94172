/*
 * Lets a signed-in user ask the server for a password-change verification code, then checks the
 * typed code before moving on to the next password step. onCreate fills the phone and area-code
 * labels from the local User table. Tapping the code label calls getUpdateVeriCode, and a
 * successful reply starts a countdown on a Timer thread that reports each second to the
 * main-thread handler. Tapping OK calls checkUpdateVeriCode, which passes the server's md5code and
 * timeset on to ChangePwdTwiceActivity. Both requests send the member id and session id held in
 * Contacts.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.app.AppManager;
import com.cydanex.app.CydaNexApplication;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.User;
import com.cydanex.inter.IActivity;
import com.cydanex.my.ChangePwdTwiceActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ChangePwdsActivity extends BaseActivity implements IActivity {
    private Button btnOk;
    private EditText etVeriCode;
    private TextView tvPhone;
    private TextView tvVeriCode;
    private TextView tvAreaCodeTitle;
    private TextView tvPhoneTitle;
    private RelativeLayout rlAreaCode;
    private TextView tvAreaCode;
    private int activityId = 0;
    private Context ctx;
    private PopupWindow popupWindow;
    /**
     * Opened once per activity instance from the application's dao config; onCreate reads the
     * stored User rows through it.
     */
    DbManager db = x.getDb(CydaNexApplication.getInstance().getDaoConfig());

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the MobclickAgent.onPause call in onPause.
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
        setContentView(R.layout.change_pwd_layout);
        ctx = this;
        activityId = getIntent().getIntExtra("activityId", 0);
        initTitleBar("修改密码", -1);
        initView();
        setLisener();
        try {
            // Every stored User row is copied into the two labels in turn, so with several rows
            // the last row's phone and country stay shown; a DbException only leaves the labels as
            // laid out.
            List<User> listUserInfo = db.selector(User.class).findAll();
            for (int i = 0; i < listUserInfo.size(); i++) {
                String phone = listUserInfo.get(i).getPhone();
                String country = listUserInfo.get(i).getCountry();
                tvPhone.setText(phone);
                // The country value is shown with a leading plus, e.g. a stored "44" appears as
                // "+44".
                tvAreaCode.setText("+" + country);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        rlAreaCode = (RelativeLayout) findViewById(R.id.rlAreaCode);
        tvAreaCode = (TextView) findViewById(R.id.tvAreaCode);
        tvPhone = (TextView) findViewById(R.id.etPhoneNumber);
        etVeriCode = (EditText) findViewById(R.id.etVeriCode);
        tvVeriCode = (TextView) findViewById(R.id.tvVeriCode);// 验证码
        btnOk = (Button) findViewById(R.id.btnOk);
        tvAreaCodeTitle = (TextView) findViewById(R.id.tvAreaCodeTitle);
        tvPhoneTitle = (TextView) findViewById(R.id.tvPhoneTitle);

    }

    @Override
    public void setLisener() {
        // Both taps check connectivity first and send their request only when a network is
        // available; otherwise a toast asks the user to check the network.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context)) {
                    checkUpdateVeriCode();
                } else {
                    ToastUtil.showToastbyString(context, "请检查网络");
                }
            }
        });
        tvVeriCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(context)) {
                    getUpdateVeriCode();
                } else {
                    ToastUtil.showToastbyString(context, "请检查网络");
                }
            }
        });
    }

    /**
     * Requests a new verification code: p carries the HttpParamsUtil JSON with only the member id,
     * and s carries the session id. Only a reply whose result field equals 1 starts the countdown.
     * Any other result shows the server's msg text, and a body that is not valid JSON or lacks
     * result is only logged.
     */
    private void getUpdateVeriCode() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);
        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);

        finalHttp.post("https://api.app.example/account/Password/getUpdatePwdCode", params, new AjaxCallBack<String>(ctx) {

            @Override
            public void onStart() {
                super.onStart();
                Log.w("getUpdateVeriCode", "onStart");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w("getUpdateVeriCode", "onSuccess" + t);

                try {
                    JSONObject jsonObject = new JSONObject(t);
                    if (1 == jsonObject.getInt("result")) {
                        veriCodeCount();
                    } else {
                        Toast.makeText(ctx, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        Log.w("getUpdateVeriCode:", "no equal 1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w("getUpdateVeriCode", "onFailure" + strMsg + errorNo);
            }
        });
    }

    private void checkUpdateVeriCode() {
        FinalHttp finalHttp = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil paramsUtil = new HttpParamsUtil();
        paramsUtil.put("mid", Contacts.mid);
        // The typed code is trimmed before it is sent, so stray spaces around it do not reach the
        // server.
        paramsUtil.put("code", etVeriCode.getText().toString().trim());
        params.put("p", paramsUtil.getJsonStr());
        params.put("s", Contacts.session_id);

        finalHttp.post("https://api.app.example/account/Password/checkUpdatePwdCode", params,
                new AjaxCallBack<String>(ctx) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.w("checkUpdateVeriCode", "onStart");
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Log.w("checkUpdateVeriCode", "onSuccess" + t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            if (1 == jsonObject.getInt("result")) {
                                // On success the data object must hold md5code and timeset; if
                                // either is missing, getString throws, the catch below logs it and
                                // the user stays on this screen.
                                JSONObject object = jsonObject.getJSONObject("data");
                                Intent intent = new Intent(ctx, ChangePwdTwiceActivity.class);
                                intent.putExtra("type", "phone");
                                intent.putExtra("md5code", object.getString("md5code"));
                                intent.putExtra("timeset", object.getString("timeset"));
                                // The next screen receives the same trimmed code, together with
                                // the server's md5code and timeset.
                                intent.putExtra("vericode", etVeriCode.getText().toString().trim());
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so going back
                                // from the next step does not return to code entry.
                                finish();
                            } else {
                                Toast.makeText(ChangePwdsActivity.context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                Log.w("checkUpdateVeriCode:", "no equal 1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.w("checkUpdateVeriCode", "onFailure" + strMsg + errorNo);
                    }
                });
    }

    /**
     * Created on the main thread, so messages posted from the Timer thread are handled there and
     * may touch the views. A what of 1 shows the remaining seconds and disables the label; a what
     * of 2 restores the re-fetch text and makes the label clickable again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                tvVeriCode.setText(msg.obj + "s");
                tvVeriCode.setClickable(false);
                break;
            case 2:
                tvVeriCode.setText("重新获取");
                tvVeriCode.setClickable(true);
                break;
            }
        };
    };
    private TimerTask task;
    /**
     * Remaining seconds, written by the timer thread and set to 0 by onStop to end the loop.
     */
    private int time;

    /** Counts down from 60 seconds, posting each remaining second to the handler. */
    private void veriCodeCount() {
        // Trace: time starts at 60; the check 60-- passes and leaves 59, and after one second
        // "59s" is posted. This repeats until 1-- leaves 0 and "0s" is posted; the next check sees
        // 0, posts what 2 and ends the task. The label thus shows 59s down to 0s over about 60
        // seconds.
        task = new TimerTask() {
            @Override
            public void run() {
                time = 60;
                while (true) {
                    if (time-- <= 0) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        break;
                    }

                    try {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = time;
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // A delay of 0 runs the task at once on the Timer's background thread, so the blocking
        // sleep loop never runs on the main thread.
        timer.schedule(task, 0);
        // The hint names the phone number currently shown in tvPhone.
        etVeriCode.setHint("验证码已经发送到" + tvPhone.getText().toString().trim());
    }

    Timer timer = new Timer();

    /** 显示确定popwindow */
    public void showPop(Context context, String content) {
        View contentView = View.inflate(context, R.layout.popwindow_ok, null);
        TextView tvContent = (TextView) contentView.findViewById(R.id.tvContentPop);
        tvContent.setText(content);
        contentView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;

            }
        });
        contentView.findViewById(R.id.allPop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;

            }
        });

        if (popupWindow == null || !popupWindow.isShowing()) {
            if (popupWindow != null && !popupWindow.isShowing()) {
                popupWindow.setContentView(contentView);
                popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            } else {
                popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set so that outside touches and the back key can
                // dismiss the window on older platform versions.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                popupWindow.update();
            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting time to 0 makes the countdown loop take its exit branch on the next pass, which
        // also posts what 2.
        time = 0;
        tvVeriCode.setText("获取验证码");
    }
}
