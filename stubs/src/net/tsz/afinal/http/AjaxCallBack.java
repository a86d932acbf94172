/*
 * Stand-in for the outside library afinal (net.tsz.afinal.http.AjaxCallBack), which no registry serves.
 * Written from the app's calls: the app builds it as new AjaxCallBack<String>(Context) and overrides
 * onStart(), onSuccess(T) and onFailure(Throwable, int, String), calling super in each.
 */
package net.tsz.afinal.http;

import android.content.Context;

/**
 * Receives the outcome of a FinalHttp request. FinalHttp calls every method on the main thread:
 * onStart() before the request, then either onSuccess(body) or onFailure(...).
 */
public class AjaxCallBack<T> {
	/** The context the caller gave; it is kept only, no dialog is shown from it. */
	protected final Context context;

	public AjaxCallBack(Context context) {
		this.context = context;
	}

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/**
	 * @param t       the cause
	 * @param errorNo the HTTP status code, or 0 when no reply came (connection or I/O error)
	 * @param strMsg  the reply body for an HTTP error, else the cause's message
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
