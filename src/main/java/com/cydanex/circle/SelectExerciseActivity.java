/*
 * Implements a keyword search screen for activities. The keyword box stays hidden behind a prompt
 * until the search row is tapped. After that, every text change posts the current keyword to the
 * server and rebuilds the list from the reply. Each request wraps "minAid", "mid" and the keyword
 * into a JSON string under "p" and sends the session id under "s". The reply's data.list is parsed
 * with Gson into MyActivity items, and tapping one opens ExerciseDetailsActivity for that item's
 * aid.
 */
package com.cydanex.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.MyActivityAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.MyActivity;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 查找美惠活动
 * 
 * @encoding UTF-8
 */
public class SelectExerciseActivity extends BaseActivity implements IActivity, View.OnClickListener, TextWatcher {
	// 列表
	private ListView lvSelectActivity;
	// 搜索好友
	private RelativeLayout rlSearchFriend;
	// 搜索关键字输入框
	private EditText etSearchKey;
	// 提示text
	private TextView tvSearchText;
	// 我的活动适配器
	private MyActivityAdapter adapter;
	/*
	 * (非 Javadoc) 方法介绍:在活动的生命周期内，只会调用一次 参数: @param savedInstanceState
	 * 参数: @see com.cydanex.BaseActivity#onCreate(android.os.Bundle) 返回类型: void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		initTitleBar("搜索", -1);
		// initView must run before setLisener, because setLisener uses rlSearchFriend, which is
		// only assigned inside initView.
		initView();
		setLisener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause closes it, so the two calls must
		// stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/*
	 * (非 Javadoc) 方法介绍:初始化view 参数: @see
	 * com.cydanex.inter.IActivity#initView() 返回类型: void
	 */
	@Override
	public void initView() {
		lvSelectActivity = (ListView) findViewById(R.id.lvSelectActivity);
		rlSearchFriend = (RelativeLayout) findViewById(R.id.rlSearchFriend);
		etSearchKey = (EditText) findViewById(R.id.etSearchKey);
		tvSearchText = (TextView) findViewById(R.id.tvSearchText);
		// This anonymous watcher drives the search; the activity's own TextWatcher methods further
		// down are not the ones registered on the box.
		etSearchKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptied text detaches the adapter so old results disappear without a request.
				// Any other change fires one request, so typing "abc" sends three, for "a", "ab"
				// and "abc", and each reply that arrives replaces the list.
				if (etSearchKey.getText().toString().equals("") || etSearchKey.getText().toString().equals(null)) {
					lvSelectActivity.setAdapter(null);
				} else {
					loadDataResult();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/*
	 * (非 Javadoc) 方法介绍:设置点击事件 返回类型: void
	 */
	@Override
	public void setLisener() {
		rlSearchFriend.setOnClickListener(this);
	}

	/*
	 * (非 Javadoc) 方法介绍:点击事件 参数: @param v 参数: @see
	 * android.view.View.OnClickListener#onClick(android.view.View) 返回类型: void
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlSearchFriend:
			// Tapping the search row swaps the static prompt for the editable keyword box; before
			// that the box cannot be typed into.
			etSearchKey.setVisibility(View.VISIBLE);
			tvSearchText.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int,
	 * int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	/***
	 * 加载数据
	 */
	private void loadDataResult() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// "minAid" is sent as "0" on every search, and the keyword is taken from the box at call
		// time, not from the watcher's arguments.
		paramsUtil.put("minAid", "0");
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("keyword", etSearchKey.getText().toString());
		// The three values travel as one JSON string under "p"; the session id goes separately
		// under "s".
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/activity/activitysearch", params, new AjaxCallBack<String>(context) {
			@Override
			public void onStart() { // 开始http请求的时候回调
				super.onStart();
			}
			@Override
			public void onSuccess(String result) {
				System.out.println("result=====================>"+result);
				List<MyActivity> listMyActivity=new ArrayList<MyActivity>();
				try {
					JSONObject jo = new JSONObject(result);
					// Only "result" equal to 1 is handled as success; any other value shows the
					// server's "msg". A missing key throws JSONException, which the catch below
					// only prints, leaving the list as it was.
					if(jo.getInt("result")==1){
						JSONObject data = jo.getJSONObject("data");
						String list = data.optString("list");
						Type listType = new TypeToken<List<MyActivity>>() {
						}.getType();
						Gson gson = new Gson();
						listMyActivity = gson.fromJson(list, listType);
						// An empty list shows a toast and clears the view, so results from an
						// earlier keyword do not linger.
						if(listMyActivity.size()==0){
							ToastUtil.showToastbyString(context, "没有符合条件的活动");
							lvSelectActivity.setAdapter(null);
						}else{
							adapter=new MyActivityAdapter(context, listMyActivity);
							lvSelectActivity.setAdapter(adapter);
							// The click handler reads from the adapter field when the click
							// happens, so it always uses the list from the most recent successful
							// reply.
							lvSelectActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent(
											context,
											ExerciseDetailsActivity.class);
									// Passes the clicked item's aid, plus a "flag" extra whose
									// value is the literal "flag".
									intent.putExtra("aid", ((MyActivity) adapter.getItem(position)).getAid());
									intent.putExtra("flag", "flag");
									startActivity(intent);
								}
							});
						}
					}else{
						ToastUtil.showToastbyString(context, jo.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure only the base callback runs; no toast is shown and the current list
				// is kept.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
