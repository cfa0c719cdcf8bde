// Stand-in for MaterialDesignLibrary's com.gc.materialdesign.views.LayoutRipple (not on Maven Central): a plain RelativeLayout.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {
    private float mRippleSpeed = 10f;

    public LayoutRipple(Context context) {
        super(context);
    }

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored here; MaterialDesignLibrary paces its touch ripple with it.
     */
    public void setRippleSpeed(float rippleSpeed) {
        mRippleSpeed = rippleSpeed;
    }

    public float getRippleSpeed() {
        return mRippleSpeed;
    }
}
