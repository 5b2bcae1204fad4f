package com.fenbevia.digicorp;

import android.graphics.Typeface;

import com.fenbevia.R;

// Sets the app font (the asset named by R.string.roboto_regular) on the widgets of this package.
class AppFont {

    private static Typeface typeface;

    static void apply(android.widget.TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), view.getContext().getString(R.string.roboto_regular));
        }
        view.setTypeface(typeface);
    }
}
