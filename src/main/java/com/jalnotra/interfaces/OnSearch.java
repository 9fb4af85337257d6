/*
 * Callback contract whose single method, onSearch, receives a View.
 */
package com.jalnotra.interfaces;

import android.view.View;

public interface OnSearch {
    void onSearch( View view );
}
