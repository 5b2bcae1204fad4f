/*
 * RecyclerView adapter that lists notification models, one row per item, showing each item's
 * description as the message and its subtitle as the time. The list passed to the constructor is
 * kept by reference and replaces the initial empty list, so getItemCount and binding read the
 * caller's list directly.
 */
package com.fenbevia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

public class alertAdapter extends RecyclerView.Adapter<alertAdapter.CustomViewHolder> {
    private List<NotificationModel> mainDataList=new ArrayList<NotificationModel>();
    private Activity mContext;


    public alertAdapter(Activity context,List<NotificationModel> alert) {
        this.mContext = context;
        this.mainDataList=alert;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so layout params set on the row's root in XML are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alert_child_row, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder,  int i) {
        // The description fills tvMsg and the subtitle fills tvTime.
        customViewHolder.tvMsg.setText(mainDataList.get(i).getDiscription());
        customViewHolder.tvTime.setText(mainDataList.get(i).getSubTitle());
    }



    @Override
    public int getItemCount() {
        return mainDataList.size();
    }


    /**
     * These are com.fenbevia.digicorp TextViews, not android.widget ones.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvTime,tvMsg;
        protected LinearLayout layParent;

        public CustomViewHolder(View view) {
            super(view);
            tvMsg = (TextView) view.findViewById(R.id.tvMsg);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            layParent = (LinearLayout) view.findViewById(R.id.layParent);
        }
    }



}
