/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth.IUiListener), which is not rebuilt here.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
