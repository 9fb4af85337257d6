/*
 * Holds the view an indicator draws into and passes its size and redraw requests through to it,
 * leaving animation setup and drawing to subclasses; without a target the size reads as zero and
 * redraw requests are dropped.
 */
package com.jalnotra.utils.loadingview.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Base controller for drawing an indicator on a Canvas.
 */
public abstract class BaseIndicatorController {

    private View mTarget;

    public void setTarget(View target) {
        mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    public int getWidth() {
        return mTarget == null ? 0 : mTarget.getWidth();
    }

    public int getHeight() {
        return mTarget == null ? 0 : mTarget.getHeight();
    }

    /**
     * View.postInvalidate may be called from a thread other than the UI thread.
     */
    public void postInvalidate() {
        if(mTarget != null) {
            mTarget.postInvalidate();
        }
    }

    abstract public void createAnimation();

    abstract public void draw(Canvas canvas, Paint paint);

}
