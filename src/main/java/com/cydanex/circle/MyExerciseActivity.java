/*
 * Shows the user's activity lists as three tabs (signed up, collected, released) whose fragments
 * share the flContent container. onCreate shows the sign-up fragment with a replace and starts its
 * list request. Tab taps recolour the labels, reload the matching list and call switchFragment,
 * which hides and shows fragments and records the current one in the static
 * Contacts.SAVEFRAFMENT_MY. Each list request is a POST whose callback parses the reply with Gson
 * and writes the list, adapter and click handling into static fields of ApplyFragment or
 * CollectionFragment, so those fragments' views must exist by the time a reply arrives.
 */
package com.cydanex.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.MyActivityAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.MyActivity;
import com.cydanex.fragment.myActivity.ApplyFragment;
import com.cydanex.fragment.myActivity.CollectionFragment;
import com.cydanex.fragment.myActivity.ReleaseFragment;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动
 */
public class MyExerciseActivity extends BaseActivity implements IActivity,
		OnClickListener {
	/**
	 * Each tab fragment is created once and reused, so switching back to a tab shows the same
	 * instance rather than building a new one.
	 */
	private ApplyFragment applyFragment;
	private CollectionFragment collectionFragment;
	private ReleaseFragment releaseFragment;
	private Fragment curFragment;
	private LinearLayout llApply;
	private LinearLayout llCollection;
	private LinearLayout llRelease;
	private TextView tvApply;
	private TextView tvCollection;
	private TextView tvRelease;
	/**
	 * Set in onCreate; the request callbacks and item click handlers use it for toasts, adapters
	 * and intents.
	 */
	private Context context;

	/**
	 * Runs before onCreate, so all three fragments exist before any transaction; curFragment stays
	 * null until onCreate picks the first tab.
	 */
	public MyExerciseActivity() {
		applyFragment = new ApplyFragment();
		collectionFragment = new CollectionFragment();
		releaseFragment = new ReleaseFragment();
		curFragment = null;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_exercise);
		initTitleBar("活动", -1);
		context = this;
		initView();
		setLisener();

		// The release tab is hidden only when the stored userGrade string equals "0"; any other
		// stored value leaves it visible and clickable.
		if (PreferencesUtil
				.getString(context, "userGrade", "userGrade")
				.equals("0")) {
			llRelease.setVisibility(View.GONE);
		}
		// The sign-up tab is always the first one shown.
		curFragment = applyFragment;
		setCurFragment();
	}

	/**
	 * 设置界面
	 * 
	 */
	private void setCurFragment() {
		// replace clears whatever flContent held. It must run before any switchFragment call,
		// which only hides and adds.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.flContent, curFragment);
		// Starts the sign-up list request. Its reply is handled later in the callback, after this
		// transaction has been committed.
		applyLoadData();
		ft.commitAllowingStateLoss();
		// Recording the shown fragment here lets switchFragment know which one to hide on the
		// first tab change.
		Contacts.SAVEFRAFMENT_MY = curFragment;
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
	public void setLisener() {
		llApply.setOnClickListener(this);
		llCollection.setOnClickListener(this);
		llRelease.setOnClickListener(this);
	}

	@Override
	public void initView() {
		llApply = (LinearLayout) findViewById(R.id.llApply);
		llCollection = (LinearLayout) findViewById(R.id.llCollection);
		llRelease = (LinearLayout) findViewById(R.id.llRelease);
		tvApply = (TextView) findViewById(R.id.tvApply);
		tvCollection = (TextView) findViewById(R.id.tvCollection);
		tvRelease = (TextView) findViewById(R.id.tvRelease);

	}

	@Override
	public void onClick(View view) {
		// Each tab paints its own label activity_purple and the other two text_edittext, then
		// reloads its list before switching.
		switch (view.getId()) {
		case R.id.llApply:
			tvApply.setTextColor(getResources().getColor(
					R.color.activity_purple));
			tvCollection.setTextColor(getResources().getColor(
					R.color.text_edittext));
			tvRelease.setTextColor(getResources().getColor(
					R.color.text_edittext));

			// The list is requested again on every tap, so returning to this tab refreshes it.
			applyLoadData();
			switchFragment(applyFragment);
			break;
		case R.id.llCollection:
			tvApply.setTextColor(getResources().getColor(
					R.color.text_edittext));
			tvRelease.setTextColor(getResources().getColor(
					R.color.text_edittext));
			tvCollection.setTextColor(getResources().getColor(
					R.color.activity_purple));

			loadData();
			switchFragment(collectionFragment);
			break;
		case R.id.llRelease:
			tvApply.setTextColor(getResources().getColor(
					R.color.text_edittext));
			tvCollection.setTextColor(getResources().getColor(
					R.color.text_edittext));
			tvRelease.setTextColor(getResources().getColor(
					R.color.activity_purple));
			// The release tab switches fragments without starting any request from this class.
			switchFragment(releaseFragment);
		default:
			break;
		}
	}

	/**
	 * 我的报名活动列表
	 */
	public void applyLoadData() {
		// Posts p, a JSON string of mid, page "1" and limit "50", plus s, the session id. Only the
		// first page of at most 50 entries is requested.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("page", "1");
		paramsUtil.put("limit", "50");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.app.example/activity/signactivitylist",
						params, new AjaxCallBack<String>(context) {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String response) {
								System.out.println("result=====================>"
										+ response);
								try {
									JSONObject jo = new JSONObject(response);
									// Only a result of 1 updates the fragment. Any other value is
									// ignored without a message, and a missing or non-numeric
									// field ends up in the JSONException log.
									if (jo.getInt("result") == 1) {

										String list = jo.getJSONObject("data")
												.optString("list");
										Type listType = new TypeToken<List<MyActivity>>() {
										}.getType();
										Gson gson = new Gson();
										List<MyActivity> listMyActivity = gson
												.fromJson(list, listType);
										// The list is stored on the fragment class even when it is
										// empty, so ApplyFragment always holds the latest reply.
										ApplyFragment.listMyActivity = listMyActivity;
										// With an empty list only a toast appears, and the list
										// view keeps whatever adapter it had before.
										if (listMyActivity.size() == 0) {
											ToastUtil
													.showToastbyString(context,
															"您还没有报名的活动，快去美圈报名吧");
										} else {
											// A new adapter and click listener are installed on
											// every non-empty reply.
											ApplyFragment.adapter = new MyActivityAdapter(
													context, listMyActivity);
											ApplyFragment.myListView
													.setAdapter(ApplyFragment.adapter);
											ApplyFragment.myListView
													.setOnItemClickListener(new OnItemClickListener() {
														@Override
														public void onItemClick(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															// Opens the details screen with the tapped row's
															// aid, its position and the fixed flag "123", taking
															// the item from the current static adapter.
															Intent intent = new Intent(
																	context,
																	ExerciseDetailsActivity.class);
															intent.putExtra(
																	"aid",
																	((MyActivity) ApplyFragment.adapter
																			.getItem(position))
																			.getAid());
															intent.putExtra(
																	"position",
																	position);
															intent.putExtra(
																	"flag",
																	"123");
															startActivity(intent);
														}
													});
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
	}

	/**
	 * 我的收藏活动列表
	 */
	private void loadData() {
		// Follows the same steps as applyLoadData but uses the collection endpoint and fills
		// CollectionFragment's static fields.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("page", "1");
		paramsUtil.put("limit", "50");
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.app.example/activity/collectionactivitylist",
						params, new AjaxCallBack<String>(context) {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String response) {
								System.out.println("result=====================>"
										+ response);
								System.out.println("我的报名活动列表");
								try {
									JSONObject jo = new JSONObject(response);
									if (jo.getInt("result") == 1) {

										String list = jo.getJSONObject("data")
												.optString("list");
										Type listType = new TypeToken<List<MyActivity>>() {
										}.getType();
										Gson gson = new Gson();
										List<MyActivity> listMyActivity = gson
												.fromJson(list, listType);
										// Stored even when empty, so CollectionFragment reflects
										// the latest reply.
										CollectionFragment.listMyActivity = listMyActivity;
										if (listMyActivity.size() == 0) {
											ToastUtil
													.showToastbyString(context,
															"您还没有收藏的活动，快去美圈收藏吧");
										} else {
											CollectionFragment.adapter = new MyActivityAdapter(
													context, listMyActivity);
											CollectionFragment.myListView
													.setAdapter(CollectionFragment.adapter);
											CollectionFragment.myListView
													.setOnItemClickListener(new OnItemClickListener() {
														@Override
														public void onItemClick(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															// Sends the same extras as the sign-up list: flag
															// "123", position and the row's aid.
															Intent intent = new Intent(
																	context,
																	ExerciseDetailsActivity.class);
															intent.putExtra(
																	"flag",
																	"123");
															intent.putExtra(
																	"position",
																	position);
															intent.putExtra(
																	"aid",
																	((MyActivity) CollectionFragment.adapter
																			.getItem(position))
																			.getAid());
															startActivity(intent);
														}
													});
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
	}

	/**
	 * The back key finishes the activity at once and returns true, so the back-stack entries added
	 * by switchFragment are never popped one by one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	/**
	 * Does nothing when frg is already current. Otherwise it hides the current fragment and either
	 * adds frg on its first visit or shows it. For example, the first tap on the collection tab
	 * adds CollectionFragment, and a later tap only shows it again.
	 */
	private void switchFragment(Fragment frg) {
		if (frg == Contacts.SAVEFRAFMENT_MY) {
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!frg.isAdded()) {
			ft.hide(Contacts.SAVEFRAFMENT_MY).add(R.id.flContent, frg);
		} else {
			ft.hide(Contacts.SAVEFRAFMENT_MY).show(frg);
		}
		ft.addToBackStack(null);
		ft.commit();
		// Must be updated after the commit call so the next switch hides this fragment.
		Contacts.SAVEFRAFMENT_MY = frg;
	}

}
