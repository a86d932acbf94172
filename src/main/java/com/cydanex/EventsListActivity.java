/*
 * Lists the events of one category, picked by the int extra "type" (1 to 5), each with its own
 * banner image and title. onCreate sets up the header, then calls loadData once if a network is
 * available. On a successful reply the returned list is kept in a field and handed to the adapter,
 * or an empty-state text is shown instead. Tapping a row opens the detail screen with that row's
 * aid.
 */
package com.cydanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydanex.adapter.EventsListAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.circle.ExerciseDetailsActivity;
import com.cydanex.entity.ActivityTypeList;
import com.cydanex.entity.Contacts;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.ProgressDialogUtils;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class EventsListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView eventsList_tv;
	private ListView eventsList_lv;
	private ImageView eventsList_iv;
	private Intent intent;
	private int type;
	private Context context;
	private List<ActivityTypeList.ActivityTypeListData.ActivityTypeListDataList> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_list);
		context = this;
		initView();
		intent = getIntent();
		// Any other type, including the -1 default when the extra is missing, leaves the image and
		// title unset, and the request still sends that value.
		type = intent.getIntExtra("type", -1);
		switch (type) {
		case 1:
			eventsList_iv.setImageResource(R.drawable.damanyou);
			initTitleBar("漫游", -1);
			break;
		case 2:
			eventsList_iv.setImageResource(R.drawable.dajiaqing);
			initTitleBar("嘉庆", -1);
			break;
		case 3:
			eventsList_iv.setImageResource(R.drawable.dashangshi);
			initTitleBar("尚识", -1);
			break;
		case 4:
			eventsList_iv.setImageResource(R.drawable.dazhiyan);
			initTitleBar("知颜", -1);
			break;
		case 5:
			eventsList_iv.setImageResource(R.drawable.daweiwu);
			initTitleBar("唯物", -1);
			break;
		default:
			break;
		}

		eventsList_lv.setOnItemClickListener(this);

		// Without a network nothing is requested, so list stays null and the list view stays
		// empty.
		if (Utils.isNetworkAvailable(context)) {
			loadData();
		} else
			ToastUtil.showToastbyString(context, "请检查网络");
	}

	private void loadData() {
		// 1 漫游 2 嘉庆 3 尚识 4 知颜 5 唯物
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		// type 类型 minAid 活动ID mid 会员id
		paramsUtil.put("type", type + "");
		// minAid "0" and a fixed city code are sent on every request; loadData is called only from
		// onCreate, so the screen loads a single page.
		paramsUtil.put("minAid", "0");
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("city", "1101");

		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post(
				"https://api.events.example/activity/activitytypelist",
				params, new AjaxCallBack<String>(context) {
					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtils.showDialog(context);
					}

					@Override
					public void onSuccess(String t) {
						Log.i("liu", "活动列表======" + t);
						super.onSuccess(t);
						Gson gson = new Gson();
						ActivityTypeList atl = gson.fromJson(t,
								ActivityTypeList.class);
						ProgressDialogUtils.dismissDialog();
						// A null parse gets the same failure toast as a non-1 result code.
						if (atl == null) {
							ToastUtil.showToastbyString(context, "加载失败");
							return;
						}

						Log.i("liu","解析之后的====="+ atl.getResult() + "-----" + atl.getMsg());
						// The loading dialog is dismissed before the result code is checked. When
						// result is not 1, a notice is shown and the list is kept.
						if (1 == atl.getResult()) {
							// list is read only after the result code is checked.
							list = atl.getData() != null ? atl.getData().getList() : null;
							// eventsList_tv is shown only for an empty or missing list and hidden
							// once rows are set; when loading fails, neither view changes.
							if (list != null && list.size() != 0) {
								eventsList_tv.setVisibility(View.INVISIBLE);
								eventsList_lv.setAdapter(new EventsListAdapter(
										context, list));
							} else
								eventsList_tv.setVisibility(View.VISIBLE);
						} else
							ToastUtil.showToastbyString(context, "加载失败");
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The dialog opened in onStart is closed here as well when the request
						// itself fails.
						ProgressDialogUtils.dismissDialog();
						ToastUtil.showToastbyString(context, "加载失败");
					}

				});
	}

	private void initView() {
		eventsList_iv = (ImageView) findViewById(R.id.eventsList_iv);
		eventsList_lv = (ListView) findViewById(R.id.eventsList_lv);
		eventsList_tv = (TextView) findViewById(R.id.eventsList_tv);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, which lines up with the rows because the adapter was
		// built from the same list; aid is passed as a string together with flag "123".
		Intent in = new Intent(EventsListActivity.this,
				ExerciseDetailsActivity.class);
		Log.i("liu","列表里的aid======"+list.get(position).getAid());
		in.putExtra("aid", list.get(position).getAid() + "");
		in.putExtra("flag", "123");
		startActivity(in);
	}

}
