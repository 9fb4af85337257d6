/*
 * Small own replacement for afinal's net.tsz.afinal.http.AjaxCallBack (afinal is not served anywhere).
 * FinalHttp calls these on the main thread; each does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
