/*
 * Builds the personal tab: it inflates its layout, looks up four row views and opens the profile,
 * my-activities, settings or help screen when a row is tapped. onCreateView calls initView before
 * setLisener because the listeners are attached to the views that initView finds.
 */
package com.cydanex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.circle.MyExerciseActivity;
import com.cydanex.inter.IActivity;
import com.cydanex.my.HelpCenterActivity;
import com.cydanex.my.MySettingActivity;
import com.cydanex.my.PersonalInfoActivity;
import com.cydanex.utils.Debuger;

import net.tsz.afinal.FinalBitmap;

public class PersonalFragment extends BaseFragment implements IActivity{
	private View view;
	private LinearLayout llPersonalInfo;
	private FrameLayout frameLayout;
	private LinearLayout llMyActivity;
	private LinearLayout llMyCollection;
	private LinearLayout llSetting;
	private LinearLayout llBlackList;
	private LinearLayout llHelpCenter;
	private LinearLayout llServiceCenter;
	private ImageView imgUserAvatar;
	private TextView tvNickName;
	private TextView tvMid;
	private String nickName;
	private String mid;
	private String sign;
	private String photo;
	private String gender;
	private String province;
	private String city;
	private FinalBitmap mbitmap;
	private String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debuger.log_e("PersonalFragment", "onCreateView");
		// Inflated without a parent and kept in the field so that initView can search it.
		view = inflater.inflate(R.layout.fragment_personal_layout, null);
		mbitmap = FinalBitmap.create(getContext());
		initView();
		setLisener();
		return view;
	}

	

	@Override
	protected void lazyLoad() {
		
	}



	/**
	 * Looks up only the four rows that setLisener wires; the other view fields are not assigned
	 * here.
	 */
	@Override
	public void initView() {
		llPersonalInfo = (LinearLayout) view.findViewById(R.id.llPersonalInfo);
		llMyActivity = (LinearLayout) view.findViewById(R.id.llMyActivity);
		llSetting = (LinearLayout) view.findViewById(R.id.llSetting);
		llHelpCenter = (LinearLayout) view.findViewById(R.id.llHelpCenter);
		
	}

	/**
	 * Each row starts its screen with a new Intent carrying no extras and asks for no result;
	 * llMyActivity builds its Intent from getContext, the others from getActivity.
	 */
	@Override
	public void setLisener() {
		llPersonalInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PersonalInfoActivity.class);
				startActivity(intent);
			}
		});
		llMyActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						MyExerciseActivity.class);
				startActivity(intent);
			}
		});
		llSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MySettingActivity.class);
				startActivity(intent);
			}
		});
		llHelpCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						HelpCenterActivity.class);
				startActivity(intent);
			}
		});
		
	}


}
