/*
 * Shows the detail screen for one event. onCreateView inflates the layout and binds the views and
 * listeners. If a network is available, it posts the member id, the stored event id and the
 * session to the activityinfo endpoint, and addData fills the screen from the reply. Taps on the
 * buttons send further posts with the same parameters: add a collection entry, remove one, or
 * cancel a sign-up. The constructor's position and flag decide whether a successful cancel or
 * un-collect also removes a row from ApplyFragment's or CollectionFragment's static list before
 * the host activity finishes.
 */
package com.cydanex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydanex.EditsignActivity;
import com.cydanex.EventRegistrationActivity;
import com.cydanex.R;
import com.cydanex.adapter.ExerciseDescriptionAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.circle.ExerciseDetailsActivity;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.EditSigna;
import com.cydanex.entity.ExerciseDescription;
import com.cydanex.fragment.myActivity.ApplyFragment;
import com.cydanex.fragment.myActivity.CollectionFragment;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ProgressDialogUtils;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ListView myListView;
	private TextView tvAreaResult;
	private TextView tvTimeResult;
	private TextView tvTitle;
	private TextView tvNumber;
	private TextView tvRemark;
	private TextView tvRegEnd;
	private TextView tvNickName;
	private ImageView imgUserAvatar;
	private ImageView imgCover;
	private TextView tvCostType;
	private Button btnCollect;
	private Button btnUnsubscribe;
	private Button btnAmendApply;
	private FinalBitmap bitmap;
	private ExerciseDescriptionAdapter adapter;
	private ImageView imgActivityType;
	/**
	 * Row index of this event in the list that opened the screen; -1 means no row is removed after
	 * a cancel or un-collect, and the no-argument constructor leaves it at 0.
	 */
	private int position;
	/**
	 * Caller tag; the value "myActivity" stops the list-row removal in delSign and
	 * delectCollection, and it must be non-null when either succeeds because both call equals on
	 * it.
	 */
	private String flag;

	public DetailsFragment() {

	}

	/**
	 * Used by hosts that list events, so that a later cancel or un-collect can drop the matching
	 * row at index position.
	 */
	public DetailsFragment(int position, String flag) {
		this.position = position;
		this.flag = flag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debuger.log_e("CircleFragment", "onCreateView");
		// Inflated without a parent; the result is kept in the field so that initView can look up
		// its children.
		view = inflater.inflate(R.layout.fragment_details, null);
		bitmap = FinalBitmap.create(getActivity());
		getActivity().getIntent();
		initView();
		setLisener();
		// Without a network no request is sent and the screen keeps its layout defaults, with only
		// a toast shown.
		if (Utils.isNetworkAvailable(getActivity())) {
			loadData();
		} else {
			ToastUtil.showToastbyString(getActivity(), "请检查网络");
		}
		Log.i("liu", "flag========" + flag);
		btnAmendApply.setOnClickListener(this);
		return view;
	}

	private void setLisener() {
		btnCollect.setOnClickListener(this);
		btnUnsubscribe.setOnClickListener(this);

	}

	/**
	 * Requests the event details. The body carries mid and aid as one JSON string under "p" and
	 * the session id under "s". aid is read through PreferencesUtil, not passed to the fragment.
	 */
	private void loadData() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("aid",
				PreferencesUtil.getString(getContext(), "aid", "circle_aid"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/activity/activityinfo", params,
				new AjaxCallBack<String>(getContext()) {

					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtils.showDialog(DetailsFragment.this.getContext());
					}

					@Override
					public void onSuccess(String t) {
						Log.i("liu", "我的发布详情=======" + t);
						System.out.println(t);
						JSONObject jo;
						try {
							jo = new JSONObject(t);
							// result is compared as the string "1"; any other value shows the
							// server's msg in a toast, and the progress dialog is dismissed in
							// both branches.
							if (jo.getString("result").equals("1")) {
								ProgressDialogUtils.dismissDialog();
								JSONObject joData = jo.getJSONObject("data");
								addData(joData);
							} else {
								ProgressDialogUtils.dismissDialog();
								ToastUtil.showToastbyString(DetailsFragment.this.getContext(),
										jo.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ProgressDialogUtils.dismissDialog();
						System.out.println("strMsg=================>" + strMsg);
					}
				});

	}

	/**
	 * Maps the reply onto the views. Every field is read with getString, so a missing key throws
	 * JSONException back to onSuccess, which only prints it, and the views after that point stay
	 * unset.
	 */
	@SuppressLint("NewApi")
	protected void addData(JSONObject joData) throws JSONException {

		// Registration state picks the action buttons. isRegEnd "1" shows the closed notice. "0"
		// with role equal to num shows the notice with the full text. Otherwise, only when
		// ExerciseDetailsActivity.isHuiYuan is false, isSign picks which buttons appear.
		if (joData.getString("isRegEnd").equals("1")) {
			tvRegEnd.setVisibility(View.VISIBLE);
		} else if (joData.getString("isRegEnd").equals("0")) {
			// role and num are compared as strings, so "20" and "20" count as full while "20" and
			// "020" do not.
			if (joData.getString("role").equals(joData.getString("num"))) {
				tvRegEnd.setVisibility(View.VISIBLE);
				tvRegEnd.setText("报名已满");
			} else {
				if (!ExerciseDetailsActivity.isHuiYuan) {

					if (joData.getString("isSign").equals("0")) {
						btnAmendApply.setVisibility(View.VISIBLE);
						btnAmendApply.setText("我要报名");
					} else if (joData.getString("isSign").equals("1")) {
						btnAmendApply.setVisibility(View.VISIBLE);
						btnUnsubscribe.setVisibility(View.VISIBLE);
					}

				}
			}
		}
		// The collected state lives in the button's selected flag, which onClick reads to decide
		// between adding and removing.
		if (joData.getString("isCollection").equals("1")) {
			btnCollect.setSelected(true);
			btnCollect.setTextColor(getResources().getColor(
					R.color.activity_purple));
			btnCollect.setText("已收藏");
		}
		// Image paths in the reply are relative and are prefixed with the server root before
		// display.
		bitmap.display(imgCover, "http://online.interface.example/" + joData.getString("img"));
		String isMoney = joData.getString("isMoney");
		if (isMoney.equals("0")) {
			tvCostType.setText("免费");
		} else if (isMoney.equals("1")) {
			tvCostType.setText("AA制");
		}
		// type "1" to "5" picks the category drawable; any other value leaves the background
		// unchanged.
		String type = joData.getString("type");
		if (type.equals("1")) {
			imgActivityType.setBackground(getResources().getDrawable(
					R.drawable.circle_roam));
		} else if (type.equals("2")) {
			imgActivityType.setBackground(getResources().getDrawable(
					R.drawable.circle_happy));
		} else if (type.equals("3")) {
			imgActivityType.setBackground(getResources().getDrawable(
					R.drawable.circle_knowledge));
		} else if (type.equals("4")) {
			imgActivityType.setBackground(getResources().getDrawable(
					R.drawable.circle_color));
		} else if (type.equals("5")) {
			imgActivityType.setBackground(getResources().getDrawable(
					R.drawable.circle_materialistic));
		}
		// For example, role "12" and num "20" display as "12/20人".
		tvNumber.setText(joData.getString("role") + "/"
				+ joData.getString("num") + "人");
		tvAreaResult.setText(joData.getString("address"));
		tvTimeResult.setText(joData.getString("activityTime"));
		tvTitle.setText(joData.getString("title"));
		tvNickName.setText(joData.getString("nickname"));
		bitmap.display(imgUserAvatar,
				"http://online.interface.example/" + joData.getString("photo"));
		// Each infos entry becomes one ExerciseDescription holding its img and info, and a new
		// adapter replaces the old one on every call.
		JSONArray joInfos = joData.getJSONArray("infos");
		List<ExerciseDescription> list = new ArrayList<ExerciseDescription>();
		for (int i = 0; i < joInfos.length(); i++) {
			ExerciseDescription bean = new ExerciseDescription();

			String img = joInfos.getJSONObject(i).getString("img");
			String info = joInfos.getJSONObject(i).getString("info");
			bean.setDescription(info);
			bean.setImgUrl(img);
			list.add(bean);
		}
		adapter = new ExerciseDescriptionAdapter(getContext(), list);
		myListView.setAdapter(adapter);
		// An empty remark hides the view instead of showing blank text.
		if (!joData.getString("remark").equals("")
				&& !joData.getString("remark").equals(null)) {
			tvRemark.setText(joData.getString("remark"));
		} else {
			tvRemark.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after the layout is inflated and before setLisener and loadData, which use these
	 * fields.
	 */
	private void initView() {
		myListView = (ListView) view.findViewById(R.id.myListView);
		imgCover = (ImageView) view.findViewById(R.id.imgCover);
		imgUserAvatar = (ImageView) view.findViewById(R.id.imgUserAvatar);
		tvCostType = (TextView) view.findViewById(R.id.tvCostType);
		tvAreaResult = (TextView) view.findViewById(R.id.tvAreaResult);
		tvTimeResult = (TextView) view.findViewById(R.id.tvTimeResult);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvRemark = (TextView) view.findViewById(R.id.tvRemark);
		tvRegEnd = (TextView) view.findViewById(R.id.tvRegEnd);
		tvNickName = (TextView) view.findViewById(R.id.tvNickName);
		tvNumber = (TextView) view.findViewById(R.id.tvNumber);
		btnCollect = (Button) view.findViewById(R.id.btnCollect);
		btnAmendApply = (Button) view.findViewById(R.id.btnAmendApply);
		btnUnsubscribe = (Button) view.findViewById(R.id.btnUnsubscribe);
		imgActivityType = (ImageView) view.findViewById(R.id.imgActivityType);
		btnAmendApply = (Button) view.findViewById(R.id.btnAmendApply);
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * Request code 1 comes from the sign-up started in onClick. The outcome is read from the
	 * static EventRegistrationActivity.resultFlag, not from resultCode or data. The value 2
	 * switches the button to the amend label and shows the cancel button.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("liu", requestCode + "=====");
		switch (requestCode) {
		case 1:
			Log.i("liu", requestCode + "=======requestCode");
			Log.i("liu", EventRegistrationActivity.resultFlag + "=======a");
			if (EventRegistrationActivity.resultFlag == 2) {
				btnAmendApply.setText("修改报名");
				btnAmendApply.setVisibility(View.VISIBLE);
				btnUnsubscribe.setVisibility(View.VISIBLE);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnCollect:

			// Selected means collected. Removal resets the button's look at once, before the
			// server answers. Adding changes the look only in addCollection's success callback.
			if (view.isSelected()) {

				view.setSelected(false);
				btnCollect.setTextColor(getResources().getColor(R.color.black));
				btnCollect.setText("收藏");
				delectCollection();

			} else if (!view.isSelected()) {
				addCollection();

			}
			break;
		case R.id.btnAmendApply:
			// The action depends on the button's current label. The sign-up label opens
			// registration for a result with code 1, handled in onActivityResult. The amend label
			// opens the edit screen without expecting a result.
			if (btnAmendApply.getText().toString().equals("我要报名")) {
				Intent intent = new Intent(getActivity(),
						EventRegistrationActivity.class);
				startActivityForResult(intent, 1);
			} else if (btnAmendApply.getText().toString().equals("修改报名")) {
				Intent intent = new Intent(getActivity(),
						EditsignActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btnUnsubscribe:
			delSign();
			break;

		default:
			break;
		}
	}

	/**
	 * Cancels the user's sign-up with the same mid, aid and session parameters as loadData. The
	 * reply is parsed with Gson into EditSigna, whose result is numeric rather than a string.
	 */
	private void delSign() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		paramsUtil.put("aid",
				PreferencesUtil.getString(getContext(), "aid", "circle_aid"));
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/activity/delsignactivity", params,
				new AjaxCallBack<String>(getContext()) {
					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtils.showDialog(DetailsFragment.this.getContext());
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.i("liu", "删除报名活动======" + t);
						Gson gson = new Gson();
						EditSigna es = gson.fromJson(t, EditSigna.class);
						if (es.getResult() == 1) {
							ProgressDialogUtils.dismissDialog();
							// A row is removed only when flag is not "myActivity", position is not
							// -1 and the fragment saved in Contacts.SAVEFRAFMENT_MY is an
							// ApplyFragment. Either way the host activity then finishes.
							if (!flag.equals("myActivity")&&position!=-1&&Contacts.SAVEFRAFMENT_MY instanceof ApplyFragment) {
								ApplyFragment.listMyActivity.remove(position);
								ApplyFragment.adapter.notifyDataSetChanged();
							}
							getActivity().finish();
						} else {
							ProgressDialogUtils.dismissDialog();
							ToastUtil.showToastbyString(DetailsFragment.this.getContext(),
									es.getMsg());
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ProgressDialogUtils.dismissDialog();
					}
				});

	}

	/**
	 * Removes the event from the user's collection. The button was already reset in onClick, and
	 * no progress dialog is shown for this request.
	 */
	private void delectCollection() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);

		paramsUtil.put("aid",
				PreferencesUtil.getString(getContext(), "aid", "circle_aid"));

		params.put("p", paramsUtil.getJsonStr());

		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/activity/delcollectionactivity",
				params, new AjaxCallBack<String>(getContext()) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						System.out.println("result=====================>" + t);
						JSONObject jo;
						try {
							jo = new JSONObject(t);

							if (jo.getString("result").equals("1")) {
								Log.i("liu", position + "详情页面的position");
								// Removal from CollectionFragment's list also requires the list to
								// be non-null and non-empty, on top of the same flag, position and
								// saved-fragment checks as delSign.
								if (CollectionFragment.listMyActivity != null
										&& CollectionFragment.listMyActivity
												.size() != 0&&!flag.equals("myActivity")&&position!=-1&&Contacts.SAVEFRAFMENT_MY instanceof CollectionFragment) {
									CollectionFragment.listMyActivity
											.remove(position);
									CollectionFragment.adapter
											.notifyDataSetChanged();
								}
								// A successful un-collect always closes the host activity, whether
								// or not a list row was removed.
								getActivity().finish();
							} else {
								ToastUtil.showToastbyString(DetailsFragment.this.getContext(),
										jo.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						System.out.println("strMsg=================>" + strMsg);
					}
				});
	}

	/**
	 * Adds the event to the collection. The button turns selected only when the server returns
	 * result "1", so a rejected or failed request leaves it unselected.
	 */
	private void addCollection() {
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);

		paramsUtil.put("aid",
				PreferencesUtil.getString(getContext(), "aid", "circle_aid"));

		params.put("p", paramsUtil.getJsonStr());

		params.put("s", Contacts.session_id);
		finalHttp.post("https://online.interface.example/activity/addcollectionactivity",
				params, new AjaxCallBack<String>(getContext()) {
					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtils.showDialog(DetailsFragment.this.getContext());
					}

					@Override
					public void onSuccess(String t) {
						System.out.println("result=====================>" + t);
						JSONObject jo;
						try {
							jo = new JSONObject(t);

							if (jo.getString("result").equals("1")) {
								ProgressDialogUtils.dismissDialog();
								btnCollect.setSelected(true);
								btnCollect.setTextColor(DetailsFragment.this.getResources().getColor(
										R.color.activity_purple));
								btnCollect.setText("已收藏");
							} else {
								ProgressDialogUtils.dismissDialog();
								ToastUtil.showToastbyString(DetailsFragment.this.getContext(),
										jo.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ProgressDialogUtils.dismissDialog();
						System.out.println("strMsg=================>" + strMsg);
					}
				});
	}
}
