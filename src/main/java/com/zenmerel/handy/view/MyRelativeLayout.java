/*
 * Adds no behaviour to RelativeLayout: each constructor passes its arguments straight to the
 * parent, and the (Context, AttributeSet) form is the one XML inflation calls.
 */
package com.zenmerel.handy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Plain RelativeLayout used for the charge amount cards.
 */
public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
