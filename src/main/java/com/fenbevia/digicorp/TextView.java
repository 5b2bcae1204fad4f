/*
 * A TextView that gets the app typeface from AppFont as soon as it is inflated from XML.
 */
package com.fenbevia.digicorp;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppFont.apply(this);
    }
}
