/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth.UiError), which is not rebuilt here.
 */
package com.tencent.tauth;

public class UiError {

	public String errorDetail;
}
