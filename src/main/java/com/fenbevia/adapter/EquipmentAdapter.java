/*
 * Shows a searchable list of equipment types, each with a normal and a selected icon, and tracks
 * which ones the user has ticked. The constructor builds one model per entry of the equipments
 * string array and pre-selects those whose positions appear in a comma-separated id string.
 * tempArray keeps the full list while mainArray holds what filter currently shows. Both contain
 * the same model objects, so taps in a filtered view change the full list too. getIndex and
 * getEquipmentIds read the selection back from the full list, the latter in the id format the
 * constructor accepts.
 */
package com.fenbevia.adapter;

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

public class EquipmentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * mainArray is what the view shows, and filter reassigns it. tempArray is the full list in
     * resource order, and its indices are the equipment ids.
     */
    private List<IndustryTyepModel> mainArray = new ArrayList<>(), tempArray = new ArrayList<>();
    private LayoutInflater inflater;
    private String[] ids;
    /**
     * Indexed in step with R.array.equipments: entry i of both icon arrays belongs to string i.
     * Each array holds 30 entries, so the string array must not be longer.
     */
    private int icon[] = {R.drawable.arc_furnace_icon, R.drawable.ball_mills_icon, R.drawable.blowers_icon,
            R.drawable.boilers_icon, R.drawable.chillers_icon, R.drawable.compressors_icon, R.drawable.cooling_towers_icon
            , R.drawable.cranes_eot_icon, R.drawable.dc_motors_icon, R.drawable.diesel_generator_icon, R.drawable.dryers_icon
            , R.drawable.efluent_treatment_plants, R.drawable.electric_furnace_icon, R.drawable.fuel_fired_furnace, R.drawable.hvac_icon
            , R.drawable.induction_furnace_icon_selected, R.drawable.injection_moulding_machine_icon, R.drawable.inverters_icon,
            R.drawable.kiln_icon
            , R.drawable.motors_icon, R.drawable.pressing_machines_icon, R.drawable.process_production_line_icon, R.drawable.pumps_icon
            , R.drawable.rectifiers_icon, R.drawable.spray_dryers_icon, R.drawable.steam_turbine_generator_icon, R.drawable.thermid_fluid_heater_icon
            , R.drawable.transformer_icon, R.drawable.ups_icon
            , R.drawable.others_icon};

    private int iconSelected[] = {R.drawable.arc_furnace_icon_selected, R.drawable.ball_mills_icon_selected, R.drawable.blowers_icon_selected,
            R.drawable.boilers_icon_selected, R.drawable.chillers_icon_selected, R.drawable.compressors_icon_selected, R.drawable.cooling_towers_icon_selected
            , R.drawable.cranes_eot_icon_selected, R.drawable.dc_motors_icon_selected, R.drawable.diesel_generator_icon_selected, R.drawable.dryers_icon_selected
            ,R.drawable.efluent_treatment_plants_selected, R.drawable.electric_furnace_icon_selected, R.drawable.fuel_fired_furnace_selected, R.drawable.hvac_icon_selected
            , R.drawable.induction_furnace_icon_selected, R.drawable.injection_moulding_machine_icon_selected, R.drawable.inverters_icon_selected,
            R.drawable.kiln_icon_selected
            , R.drawable.motors_icon_selected, R.drawable.pressing_machines_icon_selected, R.drawable.process_production_line_icon_selected, R.drawable.pumps_icon_selected
            , R.drawable.rectifiers_icon_selected, R.drawable.spray_dryers_icon_selected, R.drawable.steam_turbine_generator_icon_selected, R.drawable.thermid_fluid_heater_icon_selected
            , R.drawable.transformer_icon_selected, R.drawable.ups_icon_selected
            , R.drawable.others_icon_selected};

    public EquipmentAdapter(Context context, String id) {
        mContext = context;
        // A null or empty id leaves ids null, so nothing is pre-selected.
        if (id != null && !id.equalsIgnoreCase(""))
            ids = id.split(",");
        List<String> array = Arrays.asList(mContext.getResources().getStringArray(R.array.equipments));

        for (int i = 0; i < array.size(); i++) {
            IndustryTyepModel model = new IndustryTyepModel();
            model.setName(array.get(i));
            model.setIcon(icon[i]);
            model.setIconSelected(iconSelected[i]);
            model.setCheck(false);
            mainArray.add(model);
        }

        // mark the equipments whose positions are listed in the comma separated ids
        if (ids != null)
            for (int i = 0; i < mainArray.size(); i++) {
                for (int j = 0; j < ids.length; j++) {
                    if (!ids[j].equalsIgnoreCase("")) {
                        if (i == Integer.parseInt(ids[j])) {
                            mainArray.get(i).setCheck(true);
                            break;
                        } else
                            mainArray.get(i).setCheck(false);
                    }
                }
            }


        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Filled after the checks are applied, so the full list starts with the pre-selection.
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // Rows are recycled through the holder stored in the view tag, so every visual property is
        // set again below for both states.
        if (convertView == null) {
            view = inflater.inflate(R.layout.industry_type_row, null);

            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tvName);
            holder.layParent = (LinearLayout) view.findViewById(R.id.layParent);
            holder.imgIcon = (ImageView) view.findViewById(R.id.ivLogo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Checked rows get the green background, white text and the selected icon; unchecked rows
        // get a white background and the normal icon.
        if (mainArray.get(position).isCheck()) {
            holder.layParent.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.bar_chart_green)));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.imgIcon.setImageResource(mainArray.get(position).getIconSelected());
        } else {
            holder.layParent.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.colorWhite)));
            holder.imgIcon.setImageResource(mainArray.get(position).getIcon());
            holder.name.setTextColor(mContext.getResources().getColor(R.color.home_cons_detail));
        }

        // The tag holds the position within mainArray; the click reads it back to toggle that
        // model and redraw.
        holder.layParent.setTag(position);
        holder.name.setText(mainArray.get(position).getName());
        holder.layParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        public TextView name;
        public LinearLayout layParent;
        public ImageView imgIcon;

    }

    /**
     * Matching is a case-insensitive substring test in the default locale against the full list,
     * keeping resource order. An empty query restores every item, and passing null would throw.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mainArray = new ArrayList<>();
        if (charText.length() == 0) {
            mainArray.addAll(tempArray);

        } else {
            for (IndustryTyepModel wp : tempArray) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText))
                    mainArray.add(wp);

            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the checked models from the full list regardless of the current filter.
     */
    public ArrayList<IndustryTyepModel> getIndex() {
        ArrayList<IndustryTyepModel> selected = new ArrayList<>();
        for (int i = 0; i < tempArray.size(); i++) {
            if (tempArray.get(i).isCheck())
                selected.add(tempArray.get(i));
        }
        return selected;
    }

    /**
     * Builds the ids from full-list indices; for example, items 0 and 3 checked gives "0,3", and
     * none checked gives an empty string.
     */
    public String getEquipmentIds() {
        String selected = "";
        for (int i = 0; i < tempArray.size(); i++) {
            if (tempArray.get(i).isCheck())
                if (selected.equalsIgnoreCase(""))
                    selected = i + "";
                else
                    selected = selected + "," + i;
        }
        return selected;
    }
}
