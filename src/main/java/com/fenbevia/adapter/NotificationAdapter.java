/*
 * Feeds an ExpandableListView from two parallel lists. headers gives one date title per group, and
 * childList at the same index gives that group's notifications, so both lists must have the same
 * size and order. The group count comes from headers and the child counts from childList. Row
 * views are inflated once and then recycled, and each bind rewrites the text and background.
 */
package com.fenbevia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevia.R;
import com.fenbevia.model.NotificationModel;

import java.util.List;

/**
 * Notifications grouped by day: each group is a date header, its children are that day's
 * notifications. Unread rows have a tinted background.
 */
public class NotificationAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * These lists are held by reference, so after the caller changes them, notifyDataSetChanged is
     * needed for the list to redraw.
     */
    private final List<List<NotificationModel>> childList;
    private final List<String> headers;

    // The flat list of all notifications is not needed here: the groups already hold them.
    public NotificationAdapter(Activity activity, List<List<NotificationModel>> childList,
                               List<NotificationModel> mainDataList, List<String> headers) {
        this.activity = activity;
        this.childList = childList;
        this.headers = headers;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list does not rely on an
        // id staying with an item after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.notification_group_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvGroupName)).setText(headers.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled row is passed in; otherwise the recycled row
            // is rebound below.
            convertView = LayoutInflater.from(activity).inflate(R.layout.alert_child_row, parent, false);
        }
        NotificationModel model = childList.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.tvMsg)).setText(model.getDiscription());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(model.getSubTitle());
        LinearLayout layParent = (LinearLayout) convertView.findViewById(R.id.layParent);
        // Both branches set a colour because a recycled row may still carry the previous item's
        // background. Unread rows get light blue and read rows white.
        layParent.setBackgroundColor(model.isRead() ? Color.WHITE : Color.parseColor("#E3F2FD"));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
