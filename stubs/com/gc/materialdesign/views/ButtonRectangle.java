// Stand-in for MaterialDesignLibrary's com.gc.materialdesign.views.ButtonRectangle (not on Maven Central): a plain Button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {
    private float mRippleSpeed = 10f;

    public ButtonRectangle(Context context) {
        super(context);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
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
