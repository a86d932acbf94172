/*
 * Runs the first step of phone-number registration: the user asks for an SMS code, types it in,
 * and the server checks it before the next step opens. getVeriCode posts the country and phone
 * number. On success, veriCodeCount starts a 60-second countdown on a timer thread, and it sends
 * ticks to handler, which updates the code label on the main thread. checkVeriCode posts the
 * country, phone and code. When the server accepts them, it passes the server's reply and the
 * user's entries to RegistTwiceActivity and closes this screen. The country value is always read
 * from the area-code label.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.inter.IActivity;
import com.cydanex.my.UserProtocolActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements IActivity, OnClickListener {

    /**
     * This activity itself, used as the context for toasts, HTTP callbacks and intents.
     */
    private Context ctx;
    private TextView tvAreaCode;
    private RelativeLayout rlArea;
    private EditText etPhoneNumber, etVeriCode;
    private TextView tvVeriCode;
    private Button btnNextRegist;
    String s;
    /**
     * onActivityResult updates this field and the label together, but both requests read the label
     * text, not this field.
     */
    private String areaCode = "86";
    /**
     * One Timer means one background thread, so countdowns scheduled on it run one after another,
     * never at the same time.
     */
    Timer timer = new Timer();
    private TimerTask task;
    private TextView tvUserProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_layout);
        ctx = this;
        initTitleBar("注册", -1);
        initView();
        setLisener();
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
        rlArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.showToastbyString(ctx, "目前仅支持大陆的区号");
            }
        });
        btnNextRegist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the check, so input of only spaces counts as
                // empty. The phone is checked first, so one tap shows at most one toast.
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(ctx, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etVeriCode.getText().toString().trim())) {
                    Toast.makeText(ctx, "验证码不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    // The network is checked only after both fields pass, so an offline user with
                    // an empty field sees the empty-field toast instead.
                    if (Utils.isNetworkAvailable(context)) {
                        checkVeriCode();
                    } else {
                        ToastUtil.showToastbyString(context, "请检查网络");
                    }
                }
            }
        });
        tvVeriCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    Toast.makeText(ctx, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    // A request goes out only while the label shows one of the two idle texts.
                    // During the countdown it reads like "42s", so taps do nothing there, whatever
                    // its clickable state.
                    if (tvVeriCode.getText().equals("获取验证码") || tvVeriCode.getText().equals("重新获取"))
                        getVeriCode();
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
        // Only request code 100 together with result code 101 is acted on. The "code" extra then
        // replaces both the stored area code and the visible label.
        if (100 == requestCode) {
            if (101 == resultCode) {
                areaCode = data.getStringExtra("code");
                tvAreaCode.setText(areaCode);
            }
        }
    }

    /**
     * Packs country and phone into a JSON string under "p" and adds the session id under "s". Only
     * a result of "1" starts the countdown. Any other result shows the server's msg, while parse
     * errors and network failures are only logged.
     */
    public void getVeriCode() {
        FinalHttp fh = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil p = new HttpParamsUtil();
        p.put("country", tvAreaCode.getText().toString().trim());
        p.put("phone", etPhoneNumber.getText().toString().trim());
        params.put("p", p.getJsonStr());
        params.put("s", Contacts.session_id);
        fh.post("https://online.interface.example/account/register/getCode", params, new AjaxCallBack<String>(ctx) {

            @Override
            public void onStart() {
                super.onStart();
                Log.w("TestVeriCode", "onStart");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w("TestVeriCode", "onSuccess" + t);
                try {
                    JSONObject jo = new JSONObject(t);
                    // JSONObject.getString turns a numeric 1 into "1", so the match works whether
                    // the server sends the result as a number or a string.
                    if ("1".equals(jo.getString("result"))) {
                        veriCodeCount();
                    } else {
                        Toast.makeText(ctx, jo.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w("TestVeriCode", "onFailure" + strMsg + errorNo);
            }
        });
    }

    // 60-second countdown before the code can be requested again
    private void veriCodeCount() {
        task = new TimerTask() {
            @Override
            public void run() {
                // Trace: the first check is 60 > 0, eTime becomes 59, then a one-second sleep and
                // the value 59 is sent. The last pass checks 1 > 0 and sends 0, then 0 > 0 fails.
                // That gives 60 ticks, "59s" down to "0s", followed by the what=2 message.
                int eTime = 60;
                while (eTime-- > 0) {
                    try {
                        tvVeriCode.setClickable(false);
                        Thread.sleep(1000);
                        Message m = new Message();
                        m.what = 1;
                        m.obj = eTime;
                        // This runs on the timer thread, so the label text is changed only by
                        // handler, not here.
                        handler.sendMessage(m);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message m = new Message();
                m.what = 2;
                handler.sendMessage(m);

            }
        };
        // A delay of 0 starts the countdown at once on the timer thread. The hint below is set
        // straight away on the UI thread, naming the trimmed phone number.
        timer.schedule(task, 0);
        etVeriCode.setHint("验证码已经发送到" + etPhoneNumber.getText().toString().trim());
    }

    /**
     * Built in a field initializer while the activity is created, so it uses the main thread's
     * looper. what=1 shows the seconds left and keeps the label disabled. what=2 restores the
     * retry text and re-enables it. Any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
        }
    };

    /**
     * Sends country, phone and the entered code inside "p", with "s" set to an empty string. A
     * result of 1 opens the second step, other results toast the server's msg, and parse errors or
     * network failures are only logged.
     */
    private void checkVeriCode() {
        FinalHttp fh = AppManager.getFianlHttp();
        AjaxParams params = AppManager.getAjaxParams();
        HttpParamsUtil p = new HttpParamsUtil();
        p.put("country", tvAreaCode.getText().toString().trim());
        p.put("phone", etPhoneNumber.getText().toString().trim());
        p.put("code", etVeriCode.getText().toString().trim());
        params.put("p", p.getJsonStr());
        params.put("s", "");
        fh.post("https://online.interface.example/account/register/checkCode", params, new AjaxCallBack<String>(ctx) {

            @Override
            public void onStart() {
                super.onStart();
                Log.w("TestVeriCode", "onStart");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.w("TestVeriCode", "onSuccess" + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // getInt accepts either a numeric 1 or the string "1".
                    if (1 == jsonObject.getInt("result")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Intent intent = new Intent(RegistActivity.this, RegistTwiceActivity.class);
                        // md5code and timeset come from the server's data object. The code,
                        // country and phone are read from the inputs again when the response
                        // arrives, so they reflect any edits made while the request was pending.
                        intent.putExtra("md5code", object.getString("md5code"));
                        intent.putExtra("timeset", object.getString("timeset"));
                        intent.putExtra("vericode", etVeriCode.getText().toString().trim());
                        intent.putExtra("country", tvAreaCode.getText().toString().trim());
                        intent.putExtra("phone", etPhoneNumber.getText().toString().trim());
                        startActivity(intent);
                        // Finishing takes this screen off the back stack, so Back from the second
                        // step does not return here.
                        finish();
                    } else {
                        Log.w("RegistActivity:", "no equal 1");
                        ToastUtil.showToastbyString(ctx, jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.w("TestVeriCode", "onFailure" + strMsg + errorNo);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking. Each onResume call is paired with the onPause call
        // below.
        MobclickAgent.onResume(RegistActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(RegistActivity.this);
    }

    @Override
    public void onClick(View view) {
        // setLisener attaches this listener only to the protocol link. The other views use their
        // own anonymous listeners set in initView.
        switch (view.getId()) {
            case R.id.tvUserProtocol:
                Intent intent = new Intent(ctx, UserProtocolActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
