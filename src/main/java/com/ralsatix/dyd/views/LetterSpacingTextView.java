package com.ralsatix.dyd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose letter spacing is given in pixels, as read from a dimension resource.
 */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param spacing extra space between letters in pixels; TextView itself takes ems, so it
     *                is converted with the current text size.
     */
    @Override
    public void setLetterSpacing(float spacing) {
        super.setLetterSpacing(spacing / getTextSize());
    }
}
