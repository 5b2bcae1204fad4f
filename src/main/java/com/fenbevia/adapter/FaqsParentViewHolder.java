/*
 * Holds the question text and expand arrow of an FAQ row, and turns the arrow to match the row's
 * expanded state.
 */
package com.fenbevia.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;

/**
 * A ParentViewHolder for interacting with and configuring FAQ question items.
 */

public class FaqsParentViewHolder extends ParentViewHolder {

    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    /**
     * View.setRotation exists only from API 11, so on older devices the arrow keeps its
     * orientation.
     */
    private static final boolean HONEYCOMB_AND_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public TextView txtName;
    public ImageView imgArrow;


    public FaqsParentViewHolder(View itemView) {
        super(itemView);

        txtName = (TextView) itemView.findViewById(R.id.faq_txt_name);
        imgArrow = (ImageView) itemView.findViewById(R.id.parent_list_item_expand_arrow);
    }

    @SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (HONEYCOMB_AND_ABOVE) {
            // Expanded rows show the arrow turned 180 degrees; collapsed rows return it to 0.
            if (expanded) {
                imgArrow.setRotation(ROTATED_POSITION);
            } else {
                imgArrow.setRotation(INITIAL_POSITION);
            }
        }
    }
}
