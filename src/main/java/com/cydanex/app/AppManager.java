/*
 * Process-wide holder for the list of open activities plus one shared FinalHttp and one shared
 * AjaxParams, each created on first request.
 */
package com.cydanex.app;

import android.app.Activity;

import com.cydanex.LoginActivity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class AppManager implements Serializable {
	private static final long serialVersionUID = 1L;
	private static AppManager instance;
	private List<Activity> mList = new LinkedList<Activity>();
	private static FinalHttp finalHttp = null;
	private static AjaxParams params = null;
	/** 自己的应用使用的FinalHttp */
	public static FinalHttp getFianlHttp() {
		if (finalHttp != null) {
			return finalHttp;
		} else {
			finalHttp = new FinalHttp();
			return finalHttp;
		}
	}
	
	/**
	 * Every call clears and returns the same object, so a second caller wipes parameters the first
	 * has not yet sent.
	 */
	public static AjaxParams getAjaxParams(){
		if (params != null) {
			params.removeAll();
			return params;
		} else {
			params = new AjaxParams();
			return params;
		}
	}
	
	public synchronized static AppManager getInstance2() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Drops null or finishing entries before adding, and never records a LoginActivity.
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = mList.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a == null || a.isFinishing()) {
				it.remove();
			}
		}
		if (!(activity instanceof LoginActivity)) {
			mList.add(activity);
		}
	}

	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Placed in finally so the process ends even if finishing an activity throws.
			System.exit(0);
		}
	}
}
