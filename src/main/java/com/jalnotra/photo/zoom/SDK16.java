/*
 * Runs a task on a view's next animation frame through the API 16 call.
 */
package com.jalnotra.photo.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
