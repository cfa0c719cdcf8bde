// Stand-in for MaterialDesignLibrary's com.gc.materialdesign.views.ButtonFloat (not on Maven Central): a plain ImageButton.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonFloat extends ImageButton {
    private float mRippleSpeed = 10f;

    public ButtonFloat(Context context) {
        super(context);
    }

    public ButtonFloat(Context context, AttributeSet attrs) {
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
