/*
 * Pairs a FAQ question with its answer entries, so the expandable RecyclerView library can show
 * the question as a parent row with the answers as its children.
 */
package com.fenbevia.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class FaqsModel implements ParentListItem {

    private String question;
    private List<FaqsChildModel> childItemList;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setChildItemList(List<FaqsChildModel> childItemList) {
        this.childItemList = childItemList;
    }

    @Override
    public List<?> getChildItemList() {
        // Returns null until setChildItemList has been called.
        return childItemList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every question starts collapsed.
        return false;
    }
}
