/*
 * Drives the navigation drawer: nearly every row click resets some highlight state and then passes
 * the clicked view to the host activity through OnFragmentInteractionListener, which decides what
 * to open. The header shows the user's first name, client name and profile image, parsed either
 * from the member JSON kept in preferences (setUserData) or from a JSON string the caller supplies
 * (setUserDataJason). The home row starts highlighted, and setHomeSelected can highlight it again.
 * Four sub-rows each have a circular marker image. Choosing one resets the other three, and
 * stateUnselectedMenu resets all of them together with the main rows.
 */
package com.fenbevia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbevia.R;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnFragmentInteractionListener;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SideDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Drawer rows and header labels. Most rows forward their clicks to mListener, while tvName and
     * tvCompany only display data.
     */
    private TextView tvBillingSummery, tvBillingInsight, txtcontact, txtFaqs, tvLogout, tvReport, tvIsuue,
            txtPastBill, tvName, tvCompany, tvBillingWhat, tvBillingTOD, tvBalancing, tvInstallingRoof,
            tvAlternateSource, tvReduceBillingDemand, tvBillingImprove,tvBillPayment;
    private CircleImageView ivProfile;
    private RelativeLayout layTop;
    /**
     * Set in onAttach and cleared in onDetach. onClick uses it without a null check, so the host
     * activity must implement OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Kept as a field because onClick and stateUnselectedMenu look up the sub-row marker images by
     * id when they run, not here.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_side_drawer, container, false);
        initCompo(rootView);
        return rootView;
    }

    private void initCompo(View rootView) {
        layTop = (RelativeLayout) rootView.findViewById(R.id.layTop);
        layTop.setOnClickListener(this);

        ivProfile=(CircleImageView)rootView.findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(this);


        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvCompany = (TextView) rootView.findViewById(R.id.tvCompName);

        tvBillingInsight = (TextView) rootView.findViewById(R.id.tvBillingInsight);
        tvBillingInsight.setOnClickListener(this);

        tvBillingSummery = (TextView) rootView.findViewById(R.id.tvBillingSummery);
        tvBillingSummery.setOnClickListener(this);

        txtFaqs = (TextView) rootView.findViewById(R.id.txt_faqs);
        txtFaqs.setOnClickListener(this);

        tvIsuue = (TextView) rootView.findViewById(R.id.tvIsuue);
        tvIsuue.setOnClickListener(this);

        txtPastBill = (TextView) rootView.findViewById(R.id.tvBillAnalysis);
        txtPastBill.setOnClickListener(this);

        tvLogout = (TextView) rootView.findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);

        tvBillingWhat = (TextView) rootView.findViewById(R.id.tvBillingWhat);
        tvBillingWhat.setOnClickListener(this);

        tvBillingTOD = (TextView) rootView.findViewById(R.id.tvBilling_tod);
        tvBillingTOD.setOnClickListener(this);

        tvBillingImprove = (TextView) rootView.findViewById(R.id.tvBilling_improve);
        tvBillingImprove.setOnClickListener(this);

        tvReport = (TextView) rootView.findViewById(R.id.tvReport);
        tvReport.setOnClickListener(this);

        tvBillPayment=(TextView)rootView.findViewById(R.id.tvBillPayment);
        tvBillPayment.setOnClickListener(this);

        tvInstallingRoof = (TextView) rootView.findViewById(R.id.tvBilling_rooftop);
        tvInstallingRoof.setOnClickListener(this);

        tvAlternateSource = (TextView) rootView.findViewById(R.id.tvAlternateSource);
        tvAlternateSource.setOnClickListener(this);

        tvBalancing = (TextView) rootView.findViewById(R.id.tvBilling_balance);
        tvBalancing.setOnClickListener(this);

        txtcontact = (TextView) rootView.findViewById(R.id.contact);
        txtcontact.setOnClickListener(this);

        tvReduceBillingDemand = (TextView) rootView.findViewById(R.id.tvReduceBillingDemand);
        tvReduceBillingDemand.setOnClickListener(this);

        // Marks the home row as selected on first display. These are the same three calls as
        // setHomeSelected, and stateUnselectedMenu undoes them.
        tvBillingSummery.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
        tvBillingSummery.setTextColor(getResources().getColor(R.color.home_cons_detail));
        tvBillingSummery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_selected, 0, 0, 0);

        // Runs after every view is bound, since setUserData writes into tvName, tvCompany and
        // ivProfile.
        setUserData();
    }

    /**
     * Rebuilds the header from the member JSON saved in preferences. It expects "firstname", a
     * "clientid" object holding "clientname", and an "image" path relative to the server base. The
     * clientid lookup is dereferenced directly, so that key must be an object.
     */
    public void setUserData() {
        try {
            UtilsPref preference = new UtilsPref(getActivity());
            // If the stored string is not valid JSON, the JSONException is printed and the header
            // keeps its current content.
            JSONObject jsonObject = new JSONObject(preference.getMemberJson());
            tvName.setText(jsonObject.optString("firstname"));
            tvCompany.setText(jsonObject.optJSONObject("clientid").optString("clientname"));

            // Disk and memory caching are both turned off, so each load goes to the network and a
            // new image at the same path is shown. The placeholder appears while loading and on
            // failure.
            Glide.with(this).load("http://server.example:8090/" + jsonObject.optString("image"))
                    .placeholder(R.drawable.bescom_logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(ivProfile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same parsing and image loading as setUserData, but from a JSON string the caller
     * passes in instead of stored preferences.
     */
    public void setUserDataJason(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            tvName.setText(jsonObject.optString("firstname"));
            tvCompany.setText(jsonObject.optJSONObject("clientid").optString("clientname"));
            Glide.with(this).load("http://server.example:8090/" + jsonObject.optString("image"))
                    .placeholder(R.drawable.bescom_logo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(ivProfile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // layTop and ivProfile share one branch. Most main rows clear every highlight through
        // stateUnselectedMenu before forwarding the view.
        switch (view.getId()) {
            case R.id.layTop:
            case R.id.ivProfile:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.tvBillingSummery:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.tvBillingInsight:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.tvBillingWhat:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            // The sub-row cases skip stateUnselectedMenu, so main-row highlights stay as they are.
            // Each one resets only the text colour and marker of the other three sub-rows, and
            // leaves its own row for the listener to handle.
            case R.id.tvBilling_tod:
                tvBillingImprove.setTextColor(getResources().getColor(R.color.colorWhite));
                tvAlternateSource.setTextColor(getResources().getColor(R.color.colorWhite));
                tvReduceBillingDemand.setTextColor(getResources().getColor(R.color.colorWhite));
                // Markers are looked up from rootView on each click because they are not stored in
                // fields.
                CircleImageView ivBillingImprove = (CircleImageView) rootView.findViewById(R.id.ivBillingImprove);
                CircleImageView ivReduceBillingDemand = (CircleImageView) rootView.findViewById(R.id.ivReduceBillingDemand);
                CircleImageView ivAlternateSource = (CircleImageView) rootView.findViewById(R.id.ivAlternateSource);
                ivBillingImprove.setImageResource(R.color.drawer_divider);
                ivReduceBillingDemand.setImageResource(R.color.drawer_divider);
                ivAlternateSource.setImageResource(R.color.drawer_divider);
                mListener.onHomeFragmentInteraction(view);
                break;
            // Resets the TOD, reduce-demand and alternate-source sub-rows.
            case R.id.tvBilling_improve:
                tvBillingTOD.setTextColor(getResources().getColor(R.color.colorWhite));
                tvAlternateSource.setTextColor(getResources().getColor(R.color.colorWhite));
                tvReduceBillingDemand.setTextColor(getResources().getColor(R.color.colorWhite));
                CircleImageView ivTodConsumption = (CircleImageView) rootView.findViewById(R.id.ivTodConsumption);
                CircleImageView ivReduceBilling = (CircleImageView) rootView.findViewById(R.id.ivReduceBillingDemand);
                CircleImageView ivAlternateSources = (CircleImageView) rootView.findViewById(R.id.ivAlternateSource);
                ivTodConsumption.setImageResource(R.color.drawer_divider);
                ivReduceBilling.setImageResource(R.color.drawer_divider);
                ivAlternateSources.setImageResource(R.color.drawer_divider);
                mListener.onHomeFragmentInteraction(view);
                break;
            // Resets the alternate-source, improve and TOD sub-rows.
            case R.id.tvReduceBillingDemand:
                tvAlternateSource.setTextColor(getResources().getColor(R.color.colorWhite));
                tvBillingImprove.setTextColor(getResources().getColor(R.color.colorWhite));
                tvBillingTOD.setTextColor(getResources().getColor(R.color.colorWhite));
                CircleImageView ivBillingImpro = (CircleImageView) rootView.findViewById(R.id.ivBillingImprove);
                CircleImageView ivTodConsumptions = (CircleImageView) rootView.findViewById(R.id.ivTodConsumption);
                CircleImageView ivAlternateSorc = (CircleImageView) rootView.findViewById(R.id.ivAlternateSource);
                ivBillingImpro.setImageResource(R.color.drawer_divider);
                ivTodConsumptions.setImageResource(R.color.drawer_divider);
                ivAlternateSorc.setImageResource(R.color.drawer_divider);
                mListener.onHomeFragmentInteraction(view);
                break;
            // The rooftop row falls through to the alternate-source handling, so both reset the
            // improve, reduce-demand and TOD sub-rows; neither resets the alternate-source marker.
            case R.id.tvAlternateSource:
            case R.id.tvBilling_rooftop:
                tvBillingImprove.setTextColor(getResources().getColor(R.color.colorWhite));
                tvReduceBillingDemand.setTextColor(getResources().getColor(R.color.colorWhite));
                tvBillingTOD.setTextColor(getResources().getColor(R.color.colorWhite));
                CircleImageView ivReduceBil = (CircleImageView) rootView.findViewById(R.id.ivReduceBillingDemand);
                CircleImageView ivBillingImprov = (CircleImageView) rootView.findViewById(R.id.ivBillingImprove);
                CircleImageView ivTodConsumptio = (CircleImageView) rootView.findViewById(R.id.ivTodConsumption);
                ivReduceBil.setImageResource(R.color.drawer_divider);
                ivBillingImprov.setImageResource(R.color.drawer_divider);
                ivTodConsumptio.setImageResource(R.color.drawer_divider);
                mListener.onHomeFragmentInteraction(view);
                break;
            // Forwards the view without changing any highlight.
            case R.id.tvBilling_balance:
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.tvBillAnalysis:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.tvReport:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.tvBillPayment:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.tvIsuue:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.contact:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.txt_faqs:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
            case R.id.tvLogout:
                stateUnselectedMenu();
                mListener.onHomeFragmentInteraction(view);
                break;
        }
    }

    /**
     * Returns each main row to the selector background, white text and its unselected icon; the
     * what-if row also gets its trailing arrow back. It then resets all four sub-rows, both text
     * and marker, so no item stays highlighted.
     */
    public void stateUnselectedMenu() {
        tvBillingInsight.setBackgroundResource(R.drawable.setting_selector);
        tvBillingInsight.setTextColor(getResources().getColor(R.color.colorWhite));
        tvBillingInsight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.billing_insight_icon, 0, 0, 0);

        tvBillingSummery.setBackgroundResource(R.drawable.setting_selector);
        tvBillingSummery.setTextColor(getResources().getColor(R.color.colorWhite));
        tvBillingSummery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon, 0, 0, 0);

        tvBillingWhat.setBackgroundResource(R.drawable.setting_selector);
        tvBillingWhat.setTextColor(getResources().getColor(R.color.colorWhite));
        tvBillingWhat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.what_if_i_icon, 0, R.drawable.arrow_icon, 0);

        txtPastBill.setBackgroundResource(R.drawable.setting_selector);
        txtPastBill.setTextColor(getResources().getColor(R.color.colorWhite));
        txtPastBill.setCompoundDrawablesWithIntrinsicBounds(R.drawable.past_bill_analysis_icon, 0, 0, 0);

        tvReport.setBackgroundResource(R.drawable.setting_selector);
        tvReport.setTextColor(getResources().getColor(R.color.colorWhite));
        tvReport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reports_icon, 0, 0, 0);

        tvBillPayment.setBackgroundResource(R.drawable.setting_selector);
        tvBillPayment.setTextColor(getResources().getColor(R.color.colorWhite));
        tvBillPayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bill_payment_icon, 0, 0, 0);

        tvIsuue.setBackgroundResource(R.drawable.setting_selector);
        tvIsuue.setTextColor(getResources().getColor(R.color.colorWhite));
        tvIsuue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.issues_grievances_icon, 0, 0, 0);

        tvLogout.setBackgroundResource(R.drawable.setting_selector);
        tvLogout.setTextColor(getResources().getColor(R.color.colorWhite));
        tvLogout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logout_icon, 0, 0, 0);

        txtcontact.setBackgroundResource(R.drawable.setting_selector);
        txtcontact.setTextColor(getResources().getColor(R.color.colorWhite));
        txtcontact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact_ecolibrium_icon, 0, 0, 0);

        txtFaqs.setBackgroundResource(R.drawable.setting_selector);
        txtFaqs.setTextColor(getResources().getColor(R.color.colorWhite));
        txtFaqs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.faqs_icon, 0, 0, 0);


        // Each marker image is reset to the divider colour, which is the same unselected value the
        // sub-row click cases use.
        tvBillingTOD.setTextColor(getResources().getColor(R.color.colorWhite));
        ((CircleImageView) rootView.findViewById(R.id.ivTodConsumption)).setImageResource(R.color.drawer_divider);
        tvBillingImprove.setTextColor(getResources().getColor(R.color.colorWhite));
        ((CircleImageView) rootView.findViewById(R.id.ivBillingImprove)).setImageResource(R.color.drawer_divider);
        tvReduceBillingDemand.setTextColor(getResources().getColor(R.color.colorWhite));
        ((CircleImageView) rootView.findViewById(R.id.ivReduceBillingDemand)).setImageResource(R.color.drawer_divider);
        tvAlternateSource.setTextColor(getResources().getColor(R.color.colorWhite));
        ((CircleImageView) rootView.findViewById(R.id.ivAlternateSource)).setImageResource(R.color.drawer_divider);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the detached activity is no longer held by this fragment.
        mListener = null;
    }

    /**
     * Re-applies only the home highlight. Other rows are not cleared, so callers that need a
     * single selection call stateUnselectedMenu first.
     */
    public void setHomeSelected(){
        tvBillingSummery.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
        tvBillingSummery.setTextColor(getResources().getColor(R.color.home_cons_detail));
        tvBillingSummery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_selected, 0, 0, 0);
    }
}
