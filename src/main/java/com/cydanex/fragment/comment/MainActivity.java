/*
 * Posts a comment on an activity and closes the screen once the server accepts it. A click checks
 * the trimmed text, then network availability, and only then calls addComment, which sends the
 * user mid, the stored activity id and the text as one JSON parameter together with the session.
 * On result "1" it broadcasts commentStatus so a listening comment list can refresh, then
 * finishes. Other results show the server msg, while transport failures are only printed.
 */
package com.cydanex.fragment.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.api.AppConfig;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表活动评论（活动 id 取自 prefs circle_aid/aid），成功后通知评论列表加载新评论
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private EditText etComment;
	private Button btnSend;
	/**
	 * Used as both the broadcast action and the value of the "data" extra, so receivers must
	 * register for exactly this action string.
	 */
	private String commentStatus = "commentStatus";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initTitleBar("发表评论", -1);
		etComment = (EditText) findViewById(R.id.etComment);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
	}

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

	@Override
	public void onClick(View v) {
		// Trimmed first, so input of only spaces counts as empty and is rejected without a
		// request.
		String content = etComment.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToastbyString(context, "评论内容不能为空");
		} else if (Utils.isNetworkAvailable(context)) {
			addComment(content);
		} else {
			ToastUtil.showToastbyString(context, "请检查网络");
		}
	}

	private void addComment(String content) {
		// Takes the HTTP client and a params object from AppManager and fills the params for this
		// request only.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		// Reads the activity id from shared preferences; if nothing was saved, the value passed as
		// the default is sent.
		paramsUtil.put("aid", PreferencesUtil.getString(context, "aid", "circle_aid"));
		paramsUtil.put("data", content);
		// The payload goes as JSON text in "p" and the session in "s"; paramsUtil must be fully
		// filled before getJsonStr is called.
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(AppConfig.BASE_URL + AppConfig.ADDCOMMENT, params, new AjaxCallBack<String>(context) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jo = new JSONObject(t);
					// Only the string "1" counts as success; a missing result or msg key throws
					// JSONException, which is caught and printed, so the user then sees no
					// message.
					if (jo.getString("result").equals("1")) {
						ToastUtil.showToastbyString(context, "评论成功");
						Intent intent = new Intent();
						intent.putExtra("data", commentStatus);
						intent.setAction(commentStatus);
						// The broadcast is sent before finish so a listening list can reload while
						// this screen closes.
						sendBroadcast(intent);
						finish();
					} else {
						ToastUtil.showToastbyString(context, jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure is only printed to stdout; the user gets no toast and the screen stays
				// open.
				System.out.println("strMsg=================>" + strMsg);
			}
		});
	}
}
