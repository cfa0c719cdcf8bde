package com.zenmerel.handy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenmerel.handy.event.SoftKeyboardEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 软键盘显隐感知LinearLayout
 */

public class SoftKeyboardLinearLayout extends LinearLayout {

    public SoftKeyboardLinearLayout(Context context)
    {
        super(context);
    }

    public SoftKeyboardLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SoftKeyboardLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Compares the height from the last layout with the height now offered; a smaller offer is
        // read as the keyboard opening, a larger one as it closing. On the first pass getHeight()
        // is 0, so "hidden" is posted.
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        if (actualHeight > proposedheight) {
            //键盘显示
            sendEvent(true);
        } else if (actualHeight < proposedheight) {
            //键盘隐藏
            sendEvent(false);
        }
        // Runs after the comparison; a pass at an unchanged height posts nothing, so the last
        // event posted still holds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Posts on the default EventBus, so any subscriber there receives it.
     */
    private void sendEvent(boolean isShow) {
        SoftKeyboardEvent event = new SoftKeyboardEvent();
        event.isKeyboardShown = isShow;
        EventBus.getDefault().post(event);
    }
}
