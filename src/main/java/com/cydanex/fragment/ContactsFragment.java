/*
 * Hosts a three-page contacts screen: a ViewPager whose pages are Friend, MyGroup and StarFriend,
 * switched by swiping or by tapping the tab rows rl1 to rl3. Each page selection recolours the tab
 * labels, clears the search box, points the shared static curFragment at that page, and broadcasts
 * an intent asking the host to show or hide its add-friend icon. The search row turns into an
 * EditText on first tap, and every keystroke is routed to filterData on whichever page curFragment
 * currently holds. The refresh methods broadcast apply-count notices whose action and "data" extra
 * are the same flag string.
 */
package com.cydanex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanex.R;
import com.cydanex.entity.FriendApplyModel;
import com.cydanex.fragment.contacts.Friend;
import com.cydanex.fragment.contacts.MyGroup;
import com.cydanex.fragment.contacts.StarFriend;
import com.cydanex.utils.Debuger;
import com.cydanex.utils.ToastUtil;
import com.cydanex.utils.Utils;

import java.util.List;

/**
 * 朋友
 * 
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener {
	LayoutInflater mInflater;
	private View view;
	private int mWidth;
	private RelativeLayout rl1, rl2, rl3, rlSearchFriend;
	private TextView tv1, tv2, tv3, tvSearchText;
	private EditText etSearchKey;
	private ViewPager pager;
	private StarFriend starFriend;
	private Friend friend;
	private MyGroup myGroup;
	private List<FriendApplyModel> friendApplyList;
	/**
	 * Set once to true and never reset, so the search box stays visible after its first tap.
	 */
	private boolean isSearch = false;// 判断是否在搜索状态
	private int curPager = 0;// 当前viewPager的位置
	/**
	 * The action strings below double as the "data" extra, so receivers can match on either one.
	 */
	private String plusInvisible = "plusinvisible";// 让右上角加好友的图标不可见
	private String plusvisible = "plusvisible";// 让右上角加好友的图标可见
	private String mainAcitivityFlag = "mainAcitivityFlag";// mainAcitivityFlag
															// 通信
	private String friendFlag = "friendapply";// 好友申请的flag
	private String groupFlag = "groupapply";// 群聊申请的flag

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debuger.log_e("ContactsFragment", "onCreateView");
		// initView and setLisener both read the field set here, so this assignment must come
		// first.
		view = inflater.inflate(R.layout.fragment_contacts_layout, null);
		initView();

		// Without a network this only shows a toast; the unconditional initData after it still
		// runs either way.
		if (Utils.isNetworkAvailable(getContext())) {
			initData();
		} else {
			ToastUtil.showToastbyString(getActivity(), "请检查网络");
		}
		initData();
		setLisener();
		return view;
	}

	public void initData() {
		// Takes the screen width in pixels from the first element of the array that Utils.windowXY
		// returns.
		mWidth = Utils.windowXY(getActivity())[0];
	}

	/*************
	 * 配置组件
	 ************/

	protected void initView() {
		// Creating Friend and MyGroup here means the null checks in the refresh methods pass
		// before the adapter builds any page; getItem later replaces these references with the
		// instances actually shown.
		myGroup = new MyGroup();
		rlSearchFriend = (RelativeLayout) view.findViewById(R.id.rlSearchFriend);
		tvSearchText = (TextView) view.findViewById(R.id.tvSearchText);
		etSearchKey = (EditText) view.findViewById(R.id.etSearchKey);

		rl1 = (RelativeLayout) view.findViewById(R.id.rl1);
		tv1 = (TextView) view.findViewById(R.id.tv1);

		rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
		tv3 = (TextView) view.findViewById(R.id.tv3);
		pager = (ViewPager) view.findViewById(R.id.pagerContacts);
		friend = new Friend();
		// Seeds curFragment with page 0, because onPageSelected does not fire for the initial
		// item.
		curFragment = (BaseFragment) friend;
		System.out.println("curFragment====================>" + curFragment);
		pager.setAdapter(new ChatPagerAdapter(getChildFragmentManager()));
		pager.setCurrentItem(0);

		// This listener is built before initData runs, so its width field is computed from mWidth
		// while mWidth is still 0.
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);

	}

	private void setLisener() {
		rlSearchFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first tap changes anything; later taps leave the EditText as it is.
				if (!isSearch) {
					tvSearchText.setVisibility(View.GONE);
					etSearchKey.setVisibility(View.VISIBLE);
					isSearch = true;
				}
			}
		});

		etSearchKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Dispatch is by the runtime type of curFragment, so at most one page filters the
				// text; starFriend is only non-null once the adapter has created page 2.
				if (curFragment instanceof Friend) {
					friend.filterData(s.toString());
				}
				if (curFragment instanceof MyGroup) {
					myGroup.filterData(s.toString());
				}
				if (curFragment instanceof StarFriend) {
					starFriend.filterData(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initTopTabBackground() {// 初始化未选中头部的背景颜色
		rl1.setBackgroundColor(getActivity().getResources().getColor(R.color.topBar_ffffff));
		rl2.setBackgroundColor(getActivity().getResources().getColor(R.color.topBar_ffffff));
		rl3.setBackgroundColor(getActivity().getResources().getColor(R.color.topBar_ffffff));
	}

	@Override
	public void onClick(View v) {

		// setCurrentItem triggers onPageSelected only when the index differs from the current
		// page, so tapping the active tab does no restyling or broadcasting.
		switch (v.getId()) {
		case R.id.rl1:
			pager.setCurrentItem(0);
			break;
		case R.id.rl2:
			pager.setCurrentItem(1);
			break;
		case R.id.rl3:
			pager.setCurrentItem(2);
			break;

		default:
			break;

		}

	}

	@Override
	protected void lazyLoad() {
	}

	/**
	 * 适配器
	 * 
	 * 
	 */
	class ChatPagerAdapter extends FragmentStatePagerAdapter {
		public ChatPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * Each call builds a new page and overwrites the matching field, so friend, myGroup and
		 * starFriend always point at the page most recently created. FragmentStatePagerAdapter can
		 * call this again for a page it destroyed earlier. Any index outside 0 to 2 returns null.
		 */
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				friend = new Friend();
				fragment = (BaseFragment) friend;
				break;
			case 1:

				myGroup = new MyGroup();
				fragment = (BaseFragment) myGroup;
				break;
			case 2:
				starFriend = new StarFriend();
				fragment = (BaseFragment) starFriend;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must stay in step with the cases in getItem; a count above 3 would make getItem
			// return null.
			return 3;
		}

	}

	/**
	 * viewpager的切换监听器
	 * 
	 * 
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = mWidth / 3;
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int pageNum, float percent, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				// One side of this OR is always true, so the box is cleared on every page change;
				// this also fires onTextChanged with an empty string against the previous
				// curFragment.
				if (!(etSearchKey.getText().toString().equals("")) ||

				!(etSearchKey.getText().toString() == null)) {
					etSearchKey.setText("");
				}

				tv1.setTextColor(getActivity().getResources().getColor(R.color.activity_purple));
				tv2.setTextColor(getActivity().getResources().getColor(R.color.text_text_content));
				tv3.setTextColor(getActivity().getResources().getColor(R.color.text_text_content));
				// Switching curFragment here redirects later search input to this page's
				// filterData.
				ContactsFragment.curFragment = friend;
				// Pages 0 and 1 send the "plusvisible" action, while page 2 sends "plusinvisible";
				// the receiver on the host side decides what the icon does.
				Intent plusvisible_intent = new Intent();
				plusvisible_intent.putExtra("data", plusvisible);
				plusvisible_intent.setAction(ContactsFragment.this.plusvisible);
				// 发送广播
				getActivity().sendBroadcast(plusvisible_intent);
				Debuger.log_w("friend----");
				break;
			case 1:
				if (!(etSearchKey.getText().toString().equals("")) ||

				!(etSearchKey.getText().toString() == null)) {
					etSearchKey.setText("");
				}

				tv1.setTextColor(getActivity().getResources().getColor(R.color.text_text_content));
				tv2.setTextColor(getActivity().getResources().getColor(R.color.activity_purple));
				tv3.setTextColor(getActivity().getResources().getColor(R.color.text_text_content));
				ContactsFragment.curFragment = myGroup;
				Intent plusvisible_intent_2 = new Intent();
				plusvisible_intent_2.putExtra("data", plusvisible);
				plusvisible_intent_2.setAction(ContactsFragment.this.plusvisible);
				// 发送广播
				getActivity().sendBroadcast(plusvisible_intent_2);

				Debuger.log_w("myGroup----");
				break;
			case 2:
				if (!(etSearchKey.getText().toString().equals("")) ||

				!(etSearchKey.getText().toString() == null)) {
					etSearchKey.setText("");
				}

				tv1.setTextColor(getActivity().getResources().getColor(R.color.text_text_content));
				tv2.setTextColor(getActivity().getResources().getColor(R.color.text_text_content));
				tv3.setTextColor(getActivity().getResources().getColor(R.color.activity_purple));
				ContactsFragment.curFragment = starFriend;
				Intent intent = new Intent();
				intent.putExtra("data", plusInvisible);
				intent.setAction(plusInvisible);
				// 发送广播
				ContactsFragment.this.getActivity().sendBroadcast(intent);

				Debuger.log_w("starFriend----");
				break;
			}
			// Records the last selected index; nothing in this class reads it back.
			curPager = position;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 通知朋友申请数量
	 */
	public void refreshFriendApplyNum() {

		// Only broadcasts when a Friend instance exists; the action and the "data" extra are both
		// "friendapply".
		if (friend == null) {
			System.out.println("myGroup===============>空");
		} else {
			Intent intent = new Intent();
			intent.putExtra("data", friendFlag);
			intent.setAction(friendFlag);
			// 发送广播
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * 通知群聊申请数量
	 */
	public void refreshGroupApplyNum() {
		// Same pattern as the friend notice, but gated on myGroup and using the "groupapply" flag.
		if (myGroup == null) {
			System.out.println("myGroup===============>空");
		} else {
			Intent intent = new Intent();
			intent.putExtra("data", groupFlag);
			intent.setAction(groupFlag);
			// 发送广播
			getActivity().sendBroadcast(intent);
		}
	}
}
