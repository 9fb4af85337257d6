/*
 * Declares two ways for an implementer to receive an empty view: setEmptyView and
 * setEmptyViewInternal.
 */
package com.jalnotra.utils.pulllistview.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
