/*
 * Reports whether a list, web or scroll view sits at its top; each check treats a null view as
 * being at the top.
 */
package com.jalnotra.utils.dragtoplayout;

import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class AttachUtil {

    public static boolean isAdapterViewAttach(AbsListView listView) {
        if (listView == null) return true;
        // An empty list counts as at the top, as does one whose first visible child's top edge is
        // not above the list's top.
        return listView.getChildCount() <= 0 || listView.getChildAt(0).getTop() >= 0;
    }

    public static boolean isWebViewAttach(WebView webView) {
        if (webView == null) return true;
        return webView.getScrollY() <= 0;
    }

    public static boolean isScrollViewAttach(ScrollView scrollView) {
        if (scrollView == null) return true;
        return scrollView.getScrollY() <= 0;
    }

}
