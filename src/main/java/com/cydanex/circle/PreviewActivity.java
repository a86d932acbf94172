/*
 * Shows a preview of an activity built from stored values rather than a server record. The title,
 * cover image, cost type, address, start time and capacity come from PreferencesUtil entries read
 * with "basicInfo". The organiser's avatar and nickname are fetched over the network. The
 * description rows are rebuilt from the static image and caption lists of
 * ExerciseDescriptionActivity, and the remark comes from the launching intent. onCreate must
 * create the bitmap loader and look up the views before loadData runs, because loadData and the
 * network callback both use them.
 */
package com.cydanex.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.BaseActivity;
import com.cydanex.R;
import com.cydanex.adapter.ExerciseDescriptionAdapter;
import com.cydanex.app.AppManager;
import com.cydanex.entity.Contacts;
import com.cydanex.entity.ExerciseDescription;
import com.cydanex.inter.IActivity;
import com.cydanex.utils.HttpParamsUtil;
import com.cydanex.utils.PreferencesUtil;
import com.cydanex.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动预览界面
 */
public class PreviewActivity extends BaseActivity implements IActivity {

	/**
	 * Created in onCreate and used both for the cover image and for the avatar in the getUserInfo
	 * callback.
	 */
	private FinalBitmap bitmap;
	private ExerciseDescriptionAdapter adapter;
	private ListView myListView;
	private ImageView igCover;
	private ImageView imgUserAvatar;
	private TextView tvTitle;
	private TextView tvTimeResult;
	private TextView tvCostType;
	private TextView tvAreaResult;
	private TextView tvNickName;
	private TextView tvNumber;
	private TextView tvRemark;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initTitleBar("活动详情", -1);
		// Uses the context inherited from BaseActivity. It must exist before loadData, which
		// displays the cover image at once.
		bitmap = FinalBitmap.create(context);
		initView();
		setLisener();
		loadData();
	}

	private void loadData() {
		// The stored path is appended to a fixed server prefix to form the cover image address.
		String imgUrl = PreferencesUtil.getString(context,
				"backgroundPicture", "basicInfo");
		bitmap.display(igCover,
				"http://api.app.example/" + imgUrl);
		String title = PreferencesUtil.getString(context, "title",
				"basicInfo");
		tvTitle.setText(title);
		String costType = PreferencesUtil.getString(context, "costType",
				"basicInfo");
		tvCostType.setText(costType);
		String detailsAddress = PreferencesUtil.getString(context,
				"detailsAddress", "basicInfo");
		tvAreaResult.setText(detailsAddress);
		String number = PreferencesUtil.getString(context, "number",
				"basicInfo");
		// The joined count always starts at zero, followed by a slash and the stored number. For
		// example, a stored "20" shows "0/20".
		tvNumber.setText("0" + "/" + number);

		System.out.println("acitivyt=================>" + PreferencesUtil.getString(context,  "activityStartTime", "basicInfo"));
		tvTimeResult.setText(PreferencesUtil.getString(context,  "activityStartTime", "basicInfo"));
		// The avatar and nickname fill in later, when the request's callback runs, so those views
		// stay empty until then.
		getUserInfo();
		getExerciseDescription();

		// A missing or empty remark hides the remark view instead of showing blank text.
		String remark = getIntent().getStringExtra("remark");
		if (remark == null || remark.equals("")) {
			tvRemark.setVisibility(View.GONE);
		} else {
			tvRemark.setText(remark);
		}
	}

	/**
	 * Builds one row per image by pairing listUrl.get(i) with listCutLine.get(i). Only sizes 3 to
	 * 8 set an adapter; any other size leaves the list view without one. For example, with five
	 * URLs, addBeantoList adds indices 0 to 2 and this branch adds 3 and 4, giving five rows.
	 * listCutLine needs at least as many entries as listUrl, or get throws
	 * IndexOutOfBoundsException.
	 */
	private void getExerciseDescription() {
		List<ExerciseDescription> list = new ArrayList<ExerciseDescription>();
		if (ExerciseDescriptionActivity.listUrl.size() == 3) { // 图片3张
			addBeantoList(list);
			adapter = new ExerciseDescriptionAdapter(context, list);
			myListView.setAdapter(adapter);
		} else if (ExerciseDescriptionActivity.listUrl.size() == 4) { // 图片4张
			addBeantoList(list);
			ExerciseDescription bean3 = new ExerciseDescription();
			String imgUrlFour = ExerciseDescriptionActivity.listUrl.get(3); // 第四张图片
			String cutLineFour = ExerciseDescriptionActivity.listCutLine.get(3); // 第四张图片说明
			bean3.setImgUrl(imgUrlFour);
			bean3.setDescription(cutLineFour);
			list.add(bean3);
			adapter = new ExerciseDescriptionAdapter(context, list);
			myListView.setAdapter(adapter);
		} else if (ExerciseDescriptionActivity.listUrl.size() == 5) { // 图片5张
			addBeantoList(list);
			ExerciseDescription bean3 = new ExerciseDescription();
			String imgUrlFour = ExerciseDescriptionActivity.listUrl.get(3); // 第四张图片
			String cutLineFour = ExerciseDescriptionActivity.listCutLine.get(3); // 第四张图片说明
			bean3.setImgUrl(imgUrlFour);
			bean3.setDescription(cutLineFour);
			list.add(bean3);
			ExerciseDescription bean4 = new ExerciseDescription();
			String imgUrlFive = ExerciseDescriptionActivity.listUrl.get(4); // 第五张图片
			String cutLineFive = ExerciseDescriptionActivity.listCutLine.get(4); // 第五张图片说明
			bean4.setImgUrl(imgUrlFive);
			bean4.setDescription(cutLineFive);
			list.add(bean4);
			adapter = new ExerciseDescriptionAdapter(context, list);
			myListView.setAdapter(adapter);
		} else if (ExerciseDescriptionActivity.listUrl.size() == 6) { // 图片6张
			addBeantoList(list);
			ExerciseDescription bean3 = new ExerciseDescription();
			String imgUrlFour = ExerciseDescriptionActivity.listUrl.get(3); // 第四张图片
			String cutLineFour = ExerciseDescriptionActivity.listCutLine.get(3); // 第四张图片说明
			bean3.setImgUrl(imgUrlFour);
			bean3.setDescription(cutLineFour);
			list.add(bean3);
			ExerciseDescription bean4 = new ExerciseDescription();
			String imgUrlFive = ExerciseDescriptionActivity.listUrl.get(4); // 第五张图片
			String cutLineFive = ExerciseDescriptionActivity.listCutLine.get(4); // 第五张图片说明
			bean4.setImgUrl(imgUrlFive);
			bean4.setDescription(cutLineFive);
			list.add(bean4);
			ExerciseDescription bean5 = new ExerciseDescription();
			String imgUrlSix = ExerciseDescriptionActivity.listUrl.get(5); // 第六张图片
			String cutLineSix = ExerciseDescriptionActivity.listCutLine.get(5); // 第六张图片说明
			bean5.setImgUrl(imgUrlSix);
			bean5.setDescription(cutLineSix);
			list.add(bean5);
			adapter = new ExerciseDescriptionAdapter(context, list);
			myListView.setAdapter(adapter);
		} else if (ExerciseDescriptionActivity.listUrl.size() == 7) { // 图片7张
			addBeantoList(list);
			ExerciseDescription bean3 = new ExerciseDescription();
			String imgUrlFour = ExerciseDescriptionActivity.listUrl.get(3); // 第四张图片
			String cutLineFour = ExerciseDescriptionActivity.listCutLine.get(3); // 第四张图片说明
			bean3.setImgUrl(imgUrlFour);
			bean3.setDescription(cutLineFour);
			list.add(bean3);
			ExerciseDescription bean4 = new ExerciseDescription();
			String imgUrlFive = ExerciseDescriptionActivity.listUrl.get(4); // 第五张图片
			String cutLineFive = ExerciseDescriptionActivity.listCutLine.get(4); // 第五张图片说明
			bean4.setImgUrl(imgUrlFive);
			bean4.setDescription(cutLineFive);
			list.add(bean4);
			ExerciseDescription bean5 = new ExerciseDescription();
			String imgUrlSix = ExerciseDescriptionActivity.listUrl.get(5); // 第六张图片
			String cutLineSix = ExerciseDescriptionActivity.listCutLine.get(5); // 第六张图片说明
			bean5.setImgUrl(imgUrlSix);
			bean5.setDescription(cutLineSix);
			list.add(bean5);
			ExerciseDescription bean6 = new ExerciseDescription();
			String imgUrlSeven = ExerciseDescriptionActivity.listUrl.get(6); // 第七张图片
			String cutLineSeven = ExerciseDescriptionActivity.listCutLine.get(6); // 第七张图片说明
			bean6.setImgUrl(imgUrlSeven);
			bean6.setDescription(cutLineSeven);
			list.add(bean6);
			adapter = new ExerciseDescriptionAdapter(context, list);
			myListView.setAdapter(adapter);
		} else if (ExerciseDescriptionActivity.listUrl.size() == 8) { // 图片8张
			addBeantoList(list);
			ExerciseDescription bean3 = new ExerciseDescription();
			String imgUrlFour = ExerciseDescriptionActivity.listUrl.get(3); // 第四张图片
			String cutLineFour = ExerciseDescriptionActivity.listCutLine.get(3); // 第四张图片说明
			bean3.setImgUrl(imgUrlFour);
			bean3.setDescription(cutLineFour);
			list.add(bean3);
			ExerciseDescription bean4 = new ExerciseDescription();
			String imgUrlFive = ExerciseDescriptionActivity.listUrl.get(4); // 第五张图片
			String cutLineFive = ExerciseDescriptionActivity.listCutLine.get(4); // 第五张图片说明
			bean4.setImgUrl(imgUrlFive);
			bean4.setDescription(cutLineFive);
			list.add(bean4);
			ExerciseDescription bean5 = new ExerciseDescription();
			String imgUrlSix = ExerciseDescriptionActivity.listUrl.get(5); // 第六张图片
			String cutLineSix = ExerciseDescriptionActivity.listCutLine.get(5); // 第六张图片说明
			bean5.setImgUrl(imgUrlSix);
			bean5.setDescription(cutLineSix);
			list.add(bean5);
			ExerciseDescription bean6 = new ExerciseDescription();
			String imgUrlSeven = ExerciseDescriptionActivity.listUrl.get(6); // 第七张图片
			String cutLineSeven = ExerciseDescriptionActivity.listCutLine.get(6); // 第七张图片说明
			bean6.setImgUrl(imgUrlSeven);
			bean6.setDescription(cutLineSeven);
			list.add(bean6);
			ExerciseDescription bean7 = new ExerciseDescription();
			String imgUrlEight = ExerciseDescriptionActivity.listUrl.get(7); // 第八张图片
			String cutLineEight = ExerciseDescriptionActivity.listCutLine.get(7); // 第八张图片说明
			bean7.setImgUrl(imgUrlEight);
			bean7.setDescription(cutLineEight);
			list.add(bean7);
			adapter = new ExerciseDescriptionAdapter(context, list);
			myListView.setAdapter(adapter);
		}
	}

	/**
	 * 添加显示的内容
	 * 
	 * @param list
	 */
	private void addBeantoList(List<ExerciseDescription> list) {
		// Appends rows for indices 0, 1 and 2 in order. Every branch above calls it first, so both
		// static lists must hold at least three entries.
		ExerciseDescription bean = new ExerciseDescription();
		String imgUrlOne = ExerciseDescriptionActivity.listUrl.get(0); // 第一张图片
		String cutLineOne = ExerciseDescriptionActivity.listCutLine.get(0); // 第一张图片说明
		bean.setImgUrl(imgUrlOne);
		bean.setDescription(cutLineOne);
		list.add(bean);
		ExerciseDescription bean1 = new ExerciseDescription();
		String imgUrlTwo = ExerciseDescriptionActivity.listUrl.get(1); // 第二张图片
		String cutLineTwo = ExerciseDescriptionActivity.listCutLine.get(1); // 第二张图片说明
		bean1.setImgUrl(imgUrlTwo);
		bean1.setDescription(cutLineTwo);
		list.add(bean1);
		ExerciseDescription bean2 = new ExerciseDescription();
		String imgUrlThree = ExerciseDescriptionActivity.listUrl.get(2); // 第三张图片
		String cutLineThree = ExerciseDescriptionActivity.listCutLine.get(2); // 第三张图片说明
		bean2.setImgUrl(imgUrlThree);
		bean2.setDescription(cutLineThree);
		list.add(bean2);
	}

	/**
	 * 获取个人信息
	 */
	private void getUserInfo() {
		// Posts p, a JSON string holding only mid, and s, the session id. The reply fills the
		// organiser's avatar and nickname.
		FinalHttp finalHttp = AppManager.getFianlHttp();
		AjaxParams params = AppManager.getAjaxParams();
		HttpParamsUtil paramsUtil = new HttpParamsUtil();
		paramsUtil.put("mid", Contacts.mid);
		params.put("p", paramsUtil.getJsonStr());
		params.put("s", Contacts.session_id);
		finalHttp
				.post("https://api.app.example/account/User/getUserInfo",
						params, new AjaxCallBack<String>(context) {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String response) {
								// Calls the base handler before the reply is parsed.
								super.onSuccess(response);
								System.out.println(response);
								try {
									JSONObject jo = new JSONObject(response);
									// Here result is read as a string and compared with "1". Any
									// other value shows the server's msg in a toast instead of
									// updating the views.
									if (jo.getString("result").equals("1")) {
										JSONObject joData = jo
												.getJSONObject("data");
										// The photo path gets the same server prefix as the cover
										// image before FinalBitmap loads it into the avatar view.
										String photo = joData
												.getString("photo");
										bitmap.display(
												imgUserAvatar,
												"http://api.app.example/"
														+ photo);

										String nickName = joData
												.getString("nickname");
										tvNickName.setText(nickName);
									} else {
										ToastUtil.showToastbyString(context,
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
							}
						});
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
	public void initView() {
		myListView = (ListView) findViewById(R.id.myListView);
		igCover = (ImageView) findViewById(R.id.igCover);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCostType = (TextView) findViewById(R.id.tvCostType);
		tvAreaResult = (TextView) findViewById(R.id.tvAreaResult);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		tvTimeResult = (TextView) findViewById(R.id.tvTimeResult);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
	}

	/**
	 * The preview has no listeners to register, so this is empty.
	 */
	@Override
	public void setLisener() {
	}

}
