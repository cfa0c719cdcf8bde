package com.zenmerel.handy.utils;

import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Small helpers for input fields: length limit, mobile number check and scrolling inside a
 * scrolling parent.
 */
public class EditTextUtils {

    /**
     * 11 digits starting with 1 and a second digit from 3 to 9, e.g. "13812345678".
     */
    private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Replaces any filters the field already had with a single length limit.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * True for an 11-digit mainland mobile number; null, spaces or any other character give false.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE_NUMBER_PATTERN.matcher(phoneNumber).matches();
    }

    /**
     * Lets a multi-line field scroll its own text inside a ScrollView: while the field can scroll,
     * its parents are asked not to take the touch, until the finger is lifted.
     */
    public static void stopParentScroll(EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A field whose text fits has nothing to scroll, so the parent keeps the gesture.
                if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                    // The mask strips the pointer index, so multi-touch actions compare correctly.
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    // Released on up or cancel, so the parent can intercept the next gesture.
                    boolean disallow = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
                    if (v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(disallow);
                    }
                }
                // The field still handles the touch itself (cursor, selection, scrolling).
                return false;
            }
        });
    }
}
