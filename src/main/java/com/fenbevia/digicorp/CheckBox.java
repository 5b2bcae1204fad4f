/*
 * A CheckBox that gets the app typeface from AppFont as soon as it is inflated from XML.
 */
package com.fenbevia.digicorp;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppFont.apply(this);
    }
}
