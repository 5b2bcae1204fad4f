/*
 * Binds FAQ questions as expandable parent rows and their answers as child rows of an expandable
 * RecyclerView, and keeps at most one question open at a time.
 */
package com.fenbevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.fenbevia.R;
import com.fenbevia.model.FaqsChildModel;
import com.fenbevia.model.FaqsModel;

import java.util.List;

/**
 * An Adapter for interacting with and displaying FaqsModel objects.
 */
public class FaqsAdapter extends ExpandableRecyclerAdapter<FaqsParentViewHolder, FaqsChildViewHolder> {

    private LayoutInflater mInflater;

    public FaqsAdapter(Context context, List<ParentListItem> itemList) {
        super(itemList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public FaqsParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        // Inflating with the parent and attachToRoot false gives the row correct layout params
        // without adding it to the parent.
        View view = mInflater.inflate(R.layout.raw_faqs, viewGroup, false);
        return new FaqsParentViewHolder(view);
    }

    @Override
    public FaqsChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View view = mInflater.inflate(R.layout.raw_faqs_child, viewGroup, false);
        return new FaqsChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(FaqsParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Items are cast directly, so the list must contain FaqsModel parents whose children are
        // FaqsChildModel objects.
        FaqsModel faqsModel = (FaqsModel) parentListItem;
        parentViewHolder.txtName.setText(faqsModel.getQuestion());
    }

    @Override
    public void onBindChildViewHolder(FaqsChildViewHolder childViewHolder, int position, Object childListItem) {
        FaqsChildModel child = (FaqsChildModel) childListItem;
        childViewHolder.txtDetail.setText(child.getAnswer());
    }

    @Override
    public void onParentListItemExpanded(int position) {
        // Expanding a question collapses all parents and then re-expands the one at this position,
        // read from the adapter's wrapped item list, so only that answer stays open.
        if (position >= 0) {
            Object parent = mItemList.get(position);
            collapseAllParents();
            expandParent(((ParentWrapper) parent).getParentListItem());

        }

    }

}
