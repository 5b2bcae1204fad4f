/*
 * A Button that gets the app typeface from AppFont as soon as it is inflated from XML.
 */
package com.fenbevia.digicorp;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppFont.apply(this);
    }
}
