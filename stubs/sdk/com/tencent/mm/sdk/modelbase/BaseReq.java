/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq), which is not rebuilt here.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
