/*
 * Base fragment that calls lazyLoad each time the page becomes visible to the user, so a subclass
 * that loads only once must guard it itself.
 */
package com.cydanex.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment基类，页面对用户可见时调用lazyLoad()
 */
public class BaseFragment extends Fragment {
	/** 当前显示的Fragment(通讯录里的好友/群组/星标好友) */
	public static Fragment curFragment;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * 懒加载，页面可见时调用
	 */
	protected void lazyLoad() {
	}
}
