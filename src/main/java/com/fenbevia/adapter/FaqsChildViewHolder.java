package com.fenbevia.adapter;

import android.view.View;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;

/**
 * A ChildViewHolder for interacting with and configuring FAQ answer items.
 */
public class FaqsChildViewHolder extends ChildViewHolder {

    public TextView txtDetail;

    public FaqsChildViewHolder(View itemView) {
        super(itemView);

        txtDetail = (TextView) itemView.findViewById(R.id.faq_child_txt_name);
    }
}
