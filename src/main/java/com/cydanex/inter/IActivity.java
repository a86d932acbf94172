/*
 * Contract for screens that bind their views and register listeners separately.
 */
package com.cydanex.inter;

public interface IActivity {
	/**
	 * 初始化控件
	 */
	public void initView();
	
	/**
	 * 初始化控件的监听事件
	 */
	public void setLisener();
}
