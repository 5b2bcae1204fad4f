/*
 * Builds a single-choice list of industries from the industry string array, pairing each name by
 * position with a plain and a selected icon, and lets the user filter the rows by text and tap one
 * to check it. mainArray is what the list shows, while tempArray keeps the full list and is what
 * filter, getIndex and getIndustryId read. Both lists hold the same model objects, so a check set
 * through a filtered row is also seen in tempArray. The constructor checks the preselected
 * position before any row is drawn.
 */
package com.fenbevia.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbevia.R;
import com.fenbevia.model.IndustryTyepModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IndustryAdapter extends BaseAdapter {
    private Context mContext;
    private List<IndustryTyepModel> mainArray = new ArrayList<>();
    private List<IndustryTyepModel> tempArray = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Positional with the industry string array and with iconSelected; the constructor reads
     * icon[i] for each string, so the resource must not have more entries than these arrays.
     */
    private int[] icon = {R.drawable.agriculture_icon, R.drawable.automobiles_icon,
            R.drawable.chemicals_icon, R.drawable.commercial_icon,
            R.drawable.consumer_durables_icon, R.drawable.energy_icon,
            R.drawable.engineering_icon, R.drawable.financial_banking_icon,
            R.drawable.fmcg_icon, R.drawable.glass_ceramics_icon,
            R.drawable.government_icon, R.drawable.healthcare_icon,
            R.drawable.iron_steel_icon, R.drawable.pharmaceutical_icon,
            R.drawable.plastics_icon, R.drawable.retail_icon,
            R.drawable.telecom_icon, R.drawable.textiles_icon,
            R.drawable.others_icon};

    private int[] iconSelected = {R.drawable.agriculture_icon_selected, R.drawable.automobiles_icon_selected,
            R.drawable.chemicals_icon_selected, R.drawable.commercial_icon_selected,
            R.drawable.consumer_durables_icon_selected, R.drawable.energy_icon_selected,
            R.drawable.engineering_icon_selected, R.drawable.financial_banking_icon_selected,
            R.drawable.fmcg_icon_selected, R.drawable.glass_ceramics_icon_selected,
            R.drawable.government_icon_selected, R.drawable.healthcare_icon_selected,
            R.drawable.iron_steel_icon_selected, R.drawable.pharmaceutical_icon_selected,
            R.drawable.plastics_icon_selected, R.drawable.retail_icon_selected,
            R.drawable.telecom_icon_selected, R.drawable.textiles_icon_selected,
            R.drawable.others_icon_selected};

    /**
     * _id is one position or a comma-separated list of positions, and only the first is checked,
     * e.g. "3,7" checks item 3. An empty _id (nothing chosen before) checks none.
     */
    public IndustryAdapter(Context context, String _id) {
        mContext = context;
        // index already holds -1 from its field initializer, which runs before this body, so an
        // empty _id leaves it at -1.
        if (_id.contains(",")) {
            index = Integer.parseInt(_id.split(",")[0]);
        } else if (!_id.isEmpty()) {
            index = Integer.parseInt(_id);
        }
        List<String> array = Arrays.asList(mContext.getResources().getStringArray(R.array.industry));
        IndustryTyepModel item;
        for (int i = 0; i < array.size(); i++) {
            item = new IndustryTyepModel();
            item.setName(array.get(i));
            item.setIcon(icon[i]);
            item.setIconSelected(iconSelected[i]);
            // With index -1 no item matches; an index past the list also checks nothing.
            if (index == i)
                item.setCheck(true);
            mainArray.add(item);

        }
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies references, not items, so both lists share the same models.
        tempArray.addAll(mainArray);
    }

    @Override
    public int getCount() {
        return mainArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mainArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Recycled rows keep their ViewHolder in the tag, so the child lookups run only when a row
        // is first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.industry_type_row, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tvName);
            holder.imgIcon = (ImageView) view.findViewById(R.id.ivLogo);
            holder.layParent = (LinearLayout) view.findViewById(R.id.layParent);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        // Checked rows get a green background, white text and the selected icon; others get white
        // background and the plain icon.
        if (mainArray.get(position).isCheck()) {
            holder.layParent.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.bar_chart_green)));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.imgIcon.setImageResource(mainArray.get(position).getIconSelected());
        } else {
            mainArray.get(position).setCheck(false);
            holder.layParent.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.colorWhite)));
            holder.imgIcon.setImageResource(mainArray.get(position).getIcon());
            holder.name.setTextColor(mContext.getResources().getColor(R.color.home_cons_detail));
        }
        // The position stored here is in mainArray, which after filter is the filtered list, and
        // the click handler reads it back from the tag.
        holder.layParent.setTag(position);
        holder.name.setText(mainArray.get(position).getName());

        // Clears every check in both lists, then leaves the tapped row checked, so at most one
        // item is ever checked.
        holder.layParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < mainArray.size(); i++) {
                    mainArray.get(i).setCheck(false);
                }
                for (int i = 0; i < tempArray.size(); i++) {
                    tempArray.get(i).setCheck(false);
                }
                if (mainArray.get((int) v.getTag()).isCheck())
                    mainArray.get((int) v.getTag()).setCheck(false);
                else
                    mainArray.get((int) v.getTag()).setCheck(true);
                notifyDataSetChanged();

            }
        });

        return view;
    }

    private class ViewHolder {
        public LinearLayout layParent;
        public TextView name;
        public ImageView imgIcon;
    }

    /**
     * Case-insensitive substring match in the default locale, e.g. "TEL" keeps any name containing
     * "tel". An empty string restores the full list. A new list is built each time, so tempArray
     * is never reduced.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mainArray = new ArrayList<IndustryTyepModel>();
        if (charText.length() == 0) {
            mainArray.addAll(tempArray);
        } else {
            for (IndustryTyepModel wp : tempArray) {
                if (wp.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    mainArray.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Preselected position parsed by the constructor; -1 means none.
     */
    int index = -1;

    /**
     * Searches the full list, so a checked item hidden by the filter is still found; with nothing
     * checked it returns a new, empty model rather than null.
     */
    public IndustryTyepModel getIndex() {
        for (int i = 0; i < tempArray.size(); i++) {
            if (tempArray.get(i).isCheck()) {
                return tempArray.get(i);
            }

        }
        return new IndustryTyepModel();
    }


    /**
     * Joins the positions of checked items in the full list with commas, e.g. item 4 checked gives
     * "4" and nothing checked gives "". The constructor accepts this string and checks the first
     * position in it.
     */
    public String getIndustryId() {
        String _id = "";
        for (int i = 0; i < tempArray.size(); i++) {
            if (tempArray.get(i).isCheck()) {
                if (_id.equalsIgnoreCase("")) {
                    _id = "" + i;
                } else {
                    _id = _id + "," + i;
                }
            }

        }
        return _id;
    }


}
