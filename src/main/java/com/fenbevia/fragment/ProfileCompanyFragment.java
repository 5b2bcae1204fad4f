/*
 * Shows and edits a company profile inside a parent profile screen. It fills the text fields, the
 * industry label and an equipment grid from the "clientid" object of
 * ProfileFragment.MEMBER_JSON_DATA. Industry and equipment catalogs are built by pairing resource
 * string arrays with drawable tables by index. Picker activities are started with request codes 11
 * and 12, and their results replace the shown choice. industryId and eQuipmentIds hold zero-based
 * catalog indexes, and getIndustryIds and getEquipmentIds turn them back into one-based ids for
 * the update path the listener drives.
 */
package com.fenbevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbevia.EquipmentTypeActivity;
import com.fenbevia.IndustyTypeActivity;
import com.fenbevia.R;
import com.fenbevia.digicorp.Button;
import com.fenbevia.digicorp.EditText;
import com.fenbevia.digicorp.ExpandableHeightGridView;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnProfileUpdate;
import com.fenbevia.model.IndustryTyepModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch on view id serves the update button and
 * every picker trigger.
 */
public class ProfileCompanyFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private EditText edtName, edtAddress, edtMobile, edtEmail;
    private Button btnUpdate;
    private ExpandableHeightGridView gridView;
    private NestedScrollView scrollView;
    /**
     * Equipment names from R.array.equipments; entry i is paired with icon[i] and iconSelected[i],
     * and arrayIndustry pairs the same way with the industry tables.
     */
    List<String> array;
    List<String> arrayIndustry;

    private TextView tvIndustry, tvIndustryType, tvEquipment;
    TextView btnSelectIndustry, btnSelectEquipment;

    /**
     * industryId is a zero-based index into mainArrayIndustry as text, "-1" when no industry is
     * set. eQuipmentIds is a comma-separated list of zero-based indexes, empty when nothing is
     * chosen. The JSON values are one-based: setCompanyData subtracts one and the public getters
     * add it back.
     */
    private String industryId = "-1", eQuipmentIds = "";

    /**
     * Equipment tile icons, read by position in intCompo, so this order must follow
     * R.array.equipments and the string array must not be longer than this table.
     */
    private int[] icon = new int[]{

            R.drawable.arc_furnace_icon,
            R.drawable.ball_mills_icon,
            R.drawable.blowers_icon,
            R.drawable.boilers_icon,
            R.drawable.chillers_icon,
            R.drawable.compressors_icon,
            R.drawable.cooling_towers_icon,
            R.drawable.cranes_eot_icon,
            R.drawable.dc_motors_icon,
            R.drawable.diesel_generator_icon,
            R.drawable.dryers_icon,
            R.drawable.efluent_treatment_plants,
            R.drawable.electric_furnace_icon,
            R.drawable.fuel_fired_furnace,
            R.drawable.hvac_icon,
            R.drawable.induction_furnace_icon_selected,
            R.drawable.injection_moulding_machine_icon,
            R.drawable.inverters_icon,
            R.drawable.kiln_icon,
            R.drawable.motors_icon,
            R.drawable.pressing_machines_icon,
            R.drawable.process_production_line_icon,
            R.drawable.pumps_icon,
            R.drawable.rectifiers_icon,
            R.drawable.spray_dryers_icon,
            R.drawable.steam_turbine_generator_icon,
            R.drawable.thermid_fluid_heater_icon,
            R.drawable.transformer_icon,
            R.drawable.ups_icon,
            R.drawable.others_icon

    };
    /**
     * Highlighted equipment icons in the same order as icon; EquipmentAdapter draws only these.
     */
    private int[] iconSelected = new int[]{

            R.drawable.arc_furnace_icon_selected,
            R.drawable.ball_mills_icon_selected,
            R.drawable.blowers_icon_selected,
            R.drawable.boilers_icon_selected,
            R.drawable.chillers_icon_selected,
            R.drawable.compressors_icon_selected,
            R.drawable.cooling_towers_icon_selected,
            R.drawable.cranes_eot_icon_selected,
            R.drawable.dc_motors_icon_selected,
            R.drawable.diesel_generator_icon_selected,
            R.drawable.dryers_icon_selected,
            R.drawable.efluent_treatment_plants_selected,
            R.drawable.electric_furnace_icon_selected,
            R.drawable.fuel_fired_furnace_selected,
            R.drawable.hvac_icon_selected,
            R.drawable.induction_furnace_icon_selected,
            R.drawable.injection_moulding_machine_icon_selected,
            R.drawable.inverters_icon_selected,
            R.drawable.kiln_icon_selected,
            R.drawable.motors_icon_selected,
            R.drawable.pressing_machines_icon_selected,
            R.drawable.process_production_line_icon_selected,
            R.drawable.pumps_icon_selected,
            R.drawable.rectifiers_icon_selected,
            R.drawable.spray_dryers_icon_selected,
            R.drawable.steam_turbine_generator_icon_selected,
            R.drawable.thermid_fluid_heater_icon_selected,
            R.drawable.transformer_icon_selected,
            R.drawable.ups_icon_selected,
            R.drawable.others_icon_selected
    };
    /**
     * Industry icons read by position against R.array.industry, so both must keep the same order
     * and the strings must not outnumber the icons.
     */
    private int[] iconIndustry = new int[]{
            R.drawable.agriculture_icon,
            R.drawable.automobiles_icon,
            R.drawable.chemicals_icon,
            R.drawable.commercial_icon,
            R.drawable.consumer_durables_icon,
            R.drawable.energy_icon,
            R.drawable.engineering_icon,
            R.drawable.financial_banking_icon,
            R.drawable.fmcg_icon,
            R.drawable.glass_ceramics_icon,
            R.drawable.government_icon,
            R.drawable.healthcare_icon,
            R.drawable.iron_steel_icon,
            R.drawable.pharmaceutical_icon,
            R.drawable.plastics_icon,
            R.drawable.retail_icon,
            R.drawable.telecom_icon,
            R.drawable.textiles_icon,
            R.drawable.others_icon

    };

    private int[] iconSelectedIndustry = new int[]{
            R.drawable.agriculture_icon_selected,
            R.drawable.automobiles_icon_selected,
            R.drawable.chemicals_icon_selected,
            R.drawable.commercial_icon_selected,
            R.drawable.consumer_durables_icon_selected,
            R.drawable.energy_icon_selected,
            R.drawable.engineering_icon_selected,
            R.drawable.financial_banking_icon_selected,
            R.drawable.fmcg_icon_selected,
            R.drawable.glass_ceramics_icon_selected,
            R.drawable.government_icon_selected,
            R.drawable.healthcare_icon_selected,
            R.drawable.iron_steel_icon_selected,
            R.drawable.pharmaceutical_icon_selected,
            R.drawable.plastics_icon_selected,
            R.drawable.retail_icon_selected,
            R.drawable.telecom_icon_selected,
            R.drawable.textiles_icon_selected,
            R.drawable.others_icon_selected

    };

    /**
     * Full catalogs built in intCompo; setCompanyData indexes into them, so they must be filled
     * before it runs.
     */
    private List<IndustryTyepModel> mainArray = new ArrayList<>();
    private List<IndustryTyepModel> mainArrayIndustry = new ArrayList<>();


    /**
     * Receives onUpdate when the update button is tapped; set by the constructor or, failing that,
     * in onAttach.
     */
    private OnProfileUpdate listner;

    /**
     * Public no-argument constructor the framework uses to recreate the fragment; the listener is
     * then recovered in onAttach.
     */
    public ProfileCompanyFragment() {
    }

    public ProfileCompanyFragment(OnProfileUpdate mListner) {
        this.listner = mListner;
    }

    // An instance the system rebuilds takes its listener again from the profile that holds it.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listner == null) {
            // Casting throws ClassCastException if the parent fragment does not implement
            // OnProfileUpdate, and leaves listner null when there is no parent fragment.
            listner = (OnProfileUpdate) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater
                .inflate(R.layout.frg_company, container, false);
        intCompo(rootView);
        return rootView;
    }

    /**
     * Binds the views, builds both catalogs, installs the grid and then loads saved data;
     * setCompanyData must come last because it reads the catalogs and the bound views.
     */
    private void intCompo(View rootView) {
        edtName = (EditText) rootView.findViewById(R.id.cmny_edt_name);
        edtAddress = (EditText) rootView.findViewById(R.id.cmny_edt_add);
        edtMobile = (EditText) rootView.findViewById(R.id.cmny_edt_mobile);
        edtEmail = (EditText) rootView.findViewById(R.id.cmny_edt_email);
        btnUpdate = (Button) rootView.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        scrollView = rootView.findViewById(R.id.scroll);
        gridView = rootView.findViewById(R.id.grdIndustry);
        tvIndustry = rootView.findViewById(R.id.cmny_edt_industrty);
        tvIndustryType = rootView.findViewById(R.id.tvIndustryLable);
        tvEquipment = rootView.findViewById(R.id.tvEquipment);

        btnSelectIndustry = rootView.findViewById(R.id.btnSelectIndustry);
        btnSelectEquipment = rootView.findViewById(R.id.btnSelectEquipment);
        btnSelectEquipment.setOnClickListener(this);
        btnSelectIndustry.setOnClickListener(this);
        tvIndustry.setOnClickListener(this);
        tvIndustryType.setOnClickListener(this);
        tvEquipment.setOnClickListener(this);


        // Arrays.asList gives fixed-size lists, which is enough because they are only read.
        array = Arrays.asList(getResources().getStringArray(R.array.equipments));
        arrayIndustry = Arrays.asList(getResources().getStringArray(R.array.industry));


        for (int i = 0; i < array.size(); i++) {
            IndustryTyepModel model = new IndustryTyepModel();
            model.setName(array.get(i));
            model.setIcon(icon[i]);
            model.setIconSelected(iconSelected[i]);
            model.setCheck(false);
            mainArray.add(model);
        }
        for (int i = 0; i < arrayIndustry.size(); i++) {
            IndustryTyepModel model = new IndustryTyepModel();
            model.setName(arrayIndustry.get(i));
            model.setIcon(iconIndustry[i]);
            model.setIconSelected(iconSelectedIndustry[i]);
            mainArrayIndustry.add(model);

        }


        // Shows the full catalog at first; setCompanyData replaces this adapter before the method
        // returns.
        EquipmentAdapter adpt = new EquipmentAdapter(getActivity(), mainArray);
        gridView.setAdapter(adpt);
        gridView.setExpanded(true);

        // Tapping any tile ignores the position and opens the equipment picker with the current
        // selection, just like the tvEquipment and btnSelectEquipment path.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EquipmentTypeActivity.class);
                intent.putExtra("id", eQuipmentIds);
                startActivityForResult(intent, 12);
                getActivity().overridePendingTransition(0, 0);

            }
        });

        setCompanyData();

    }

    /**
     * Reads the stored profile into the form; requires MEMBER_JSON_DATA to hold a "clientid"
     * object with an "equipments" array and an "addressid" object, since the results are used
     * without null checks.
     */
    private void setCompanyData() {
        JSONObject jsonObject = ProfileFragment.MEMBER_JSON_DATA.optJSONObject("clientid");

        // optInt yields 0 when the key is missing, so id becomes -1 and the label stays hidden. A
        // stored value of 3 becomes index 2, the third industry entry.
        int id = jsonObject.optInt("industrytypeid");
        id = id - 1;
        industryId = String.valueOf(id);

        JSONArray jsonArray = jsonObject.optJSONArray("equipments");

        String ids = "";
        List<IndustryTyepModel> mainArrayTemp = new ArrayList<>();

        // Converts each one-based id to an index and collects the matching catalog entry. For [1,
        // 5], ids becomes "0,4" and entries 0 and 4 are shown. An id past the catalog end is still
        // recorded in ids but adds no tile.
        for (int i = 0; i < jsonArray.length(); i++) {
            int val = jsonArray.optInt(i);
            val = val - 1;
            if (ids.equalsIgnoreCase("")) {
                ids = "" + val;
            } else {
                ids = ids + "," + val;
            }
            // Acts as a bounds-checked lookup: only j equal to val matches, so out-of-range values
            // are skipped instead of throwing.
            for (int j = 0; j < mainArray.size(); j++) {
                if (j == val) {
                    mainArrayTemp.add(mainArray.get(j));
                }
            }

        }

        eQuipmentIds = ids;

        // The grid shows only the owned equipment; with none, it is hidden and the select button
        // takes its place.
        EquipmentAdapter adapter = new EquipmentAdapter(getActivity(), mainArrayTemp);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
        if (mainArrayTemp.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            btnSelectEquipment.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            btnSelectEquipment.setVisibility(View.VISIBLE);
        }


        edtName.setText(jsonObject.optString("clientname"));
        edtMobile.setText(jsonObject.optString("mobile"));
        edtEmail.setText(jsonObject.optString("email"));

        // Joins the address parts with single spaces; optString gives an empty string for missing
        // keys, which leaves doubled spaces in the field.
        JSONObject jsonObjectAddress=jsonObject.optJSONObject("addressid");

        edtAddress.setText(jsonObjectAddress.optString("label")+" "+jsonObjectAddress.optString("addressline1")+" "+jsonObjectAddress.optString("addressline2")+
        " "+jsonObjectAddress.optString("city")+" "+jsonObjectAddress.optString("pincode"));


        // A negative index means no industry; a stored id larger than the catalog would make get
        // throw here.
        if (id >= 0) {
            tvIndustry.setText(mainArrayIndustry.get(id).getName());
        }


        if (id >= 0) {
            tvIndustry.setCompoundDrawablesWithIntrinsicBounds(mainArrayIndustry.get(id).getIcon(), 0, 0, 0);

            // An empty catalog name is treated like no choice and shows the select button instead.
            if (tvIndustry.getText().toString().equalsIgnoreCase("")) {
                tvIndustry.setVisibility(View.GONE);
                btnSelectIndustry.setVisibility(View.VISIBLE);
            } else {
                tvIndustry.setVisibility(View.VISIBLE);
                btnSelectIndustry.setVisibility(View.GONE);

            }
        }else {
            tvIndustry.setVisibility(View.GONE);
            btnSelectIndustry.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpdate:
                listner.onUpdate();
                break;
            case R.id.tvIndustryLable:
            case R.id.cmny_edt_industrty:
            case R.id.btnSelectIndustry:

                Intent intent = new Intent(getActivity(), IndustyTypeActivity.class);
                // Sends the current zero-based index under "id", the same key the result is read
                // back from.
                intent.putExtra("id", industryId);
                startActivityForResult(intent, 11);
                // Zero resources turn off the activity transition animation.
                getActivity().overridePendingTransition(0, 0);

                break;
            case R.id.tvEquipment:
            case R.id.btnSelectEquipment:

                intent = new Intent(getActivity(), EquipmentTypeActivity.class);
                intent.putExtra("id", eQuipmentIds);
                startActivityForResult(intent, 12);
                getActivity().overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11) {
            if (data != null) {
                IndustryTyepModel model = (IndustryTyepModel) data.getExtras().getSerializable("type");
                // Replaces the stored index with the picker's "id" string; getIndustryIds later
                // parses it, so it must be a number, "-1" or empty.
                industryId = data.getExtras().getString("id");
                tvIndustry.setText(model.getName());
                tvIndustry.setCompoundDrawablesWithIntrinsicBounds(model.getIcon(), 0, 0, 0);

                if (tvIndustry.getText().toString().equalsIgnoreCase("")) {
                    tvIndustry.setVisibility(View.GONE);
                    btnSelectIndustry.setVisibility(View.VISIBLE);
                } else {
                    tvIndustry.setVisibility(View.VISIBLE);
                    btnSelectIndustry.setVisibility(View.GONE);

                }

            }
        } else if (requestCode == 12) {
            if (data != null) {
                // Expects a serialized list of models under "type" and the matching
                // comma-separated index list under "id"; the cast is unchecked.
                ArrayList<IndustryTyepModel> model = ((ArrayList<IndustryTyepModel>) data.getExtras().getSerializable("type"));
                eQuipmentIds = data.getExtras().getString("id");

                EquipmentAdapter adapter = new EquipmentAdapter(getActivity(), model);
                gridView.setAdapter(adapter);
                gridView.setExpanded(true);
                if (model.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    btnSelectEquipment.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.GONE);
                    btnSelectEquipment.setVisibility(View.VISIBLE);
                }

            }
        }

        // Clears the scroll view's padding after any result, whichever request code it answered.
        scrollView.setPadding(0, 0, 0, 0);


    }


    /**
     * Turns the zero-based index back into a one-based id, for example "2" into "3". "-1" and the
     * empty string are returned unchanged, and any other non-numeric text throws
     * NumberFormatException.
     */
    public String getIndustryIds() {
        if (industryId.equalsIgnoreCase("-1") || industryId.equalsIgnoreCase("")) {
            return industryId;
        }

        int id = Integer.parseInt(industryId);

        return String.valueOf(id + 1);
    }

    /**
     * Adds one to each index in the list, so "0,4" becomes "1,5"; an empty string is returned as
     * is, and an empty element such as the one in "0,,4" makes parseInt throw.
     */
    public String getEquipmentIds() {
        if (eQuipmentIds.equalsIgnoreCase("")) {
            return eQuipmentIds;
        }
        String[] ids = eQuipmentIds.split(",");
        String val = "";
        for (int i = 0; i < ids.length; i++) {
            int valTmep = Integer.parseInt(ids[i]);

            valTmep = valTmep + 1;

            if (val.equalsIgnoreCase("")) {
                val = "" + valTmep;
            } else {
                val = val + "," + valTmep;
            }
        }

        return val;
    }

    /**
     * Grid adapter that draws every given entry in the highlighted style; it never reads the
     * model's check flag.
     */
    public class EquipmentAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater = null;
        private List<IndustryTyepModel> mainArray = new ArrayList<>();

        public EquipmentAdapter(Context context, List<IndustryTyepModel> array) {
            this.mContext = context;
            this.mainArray = array;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.mainArray.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mainArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the grid's click handler ignores the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // Inflates a row only when none is recycled and caches its child views in a ViewHolder
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                // With a null parent, the layout_* attributes on the row's root element are not
                // applied.
                view = inflater.inflate(R.layout.industry_type_row, null);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.tvName);

                holder.layParent = view.findViewById(R.id.layParent);

                holder.imgIcon = view.findViewById(R.id.ivLogo);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }

            // Styling is set on every bind, including for recycled rows, so every tile shows a
            // green background, white text and the highlighted icon.
            holder.layParent.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.bar_chart_green)));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.imgIcon.setImageResource(mainArray.get(position).getIconSelected());


            holder.name.setText(mainArray.get(position).getName());


            return view;
        }

        /**
         * Holds one row's child views so getView can reach them through the row's tag.
         */
        private class ViewHolder {
            public LinearLayout layParent;
            public android.widget.TextView name;
            public ImageView imgIcon;
        }
    }
}
