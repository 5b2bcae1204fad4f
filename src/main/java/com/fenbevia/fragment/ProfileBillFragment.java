/*
 * Fills a form of billing details from the member data that ProfileFragment keeps in its static
 * MEMBER_JSON_DATA, and passes presses of the update button to an OnProfileUpdate listener. The
 * listener comes from the constructor or, when it is still null at attach time, from the parent
 * fragment. onCreateView inflates the layout, binds the views and fills them at once, so
 * MEMBER_JSON_DATA must be loaded before the view is created. The info icon opens a dialog with a
 * message from the same data when one is present.
 */
package com.fenbevia.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenbevia.R;
import com.fenbevia.digicorp.Button;
import com.fenbevia.digicorp.EditText;
import com.fenbevia.interfaces.OnProfileUpdate;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileBillFragment extends Fragment implements View.OnClickListener
{
    private View rootView;
    private EditText edtContractDemand,edtTeriff,edtContractDemandPer,edtServiceNumber,edtComany,edtPVsystem;
    private Button btnUpdate;

    private ImageView ivInfo;
    /**
     * Stays empty until setBillingData reads infoMsg; optString gives an empty string for a
     * missing key, and then the icon does nothing.
     */
    private String info="";
    private OnProfileUpdate listner;
    public ProfileBillFragment()
    {
    }

    public ProfileBillFragment(OnProfileUpdate mListner)
    {
        listner=mListner;
    }

    // An instance the system rebuilds takes its listener again from the profile that holds it.
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (listner == null)
        {
            // A parent that does not implement OnProfileUpdate makes this cast throw
            // ClassCastException.
            listner = (OnProfileUpdate) getParentFragment();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frg_billing, container, false);
        intCompo(rootView);
        return  rootView;
    }

    private void intCompo(View rootView) {
        ivInfo= (ImageView) rootView.findViewById(R.id.ivInfo);
        ivInfo.setOnClickListener(this);
        edtContractDemand= (EditText) rootView.findViewById(R.id.billing_edt_demand);
        edtContractDemandPer= (EditText) rootView.findViewById(R.id.billing_edt_demand_per);
        edtServiceNumber= (EditText) rootView.findViewById(R.id.billing_edt_serv);
        edtTeriff= (EditText) rootView.findViewById(R.id.billing_edt_tar);
        edtComany= (EditText) rootView.findViewById(R.id.billing_edt_cmny);
        edtPVsystem= (EditText) rootView.findViewById(R.id.billing_edt_pv_system);
        btnUpdate= (Button) rootView.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        setBillingData();
    }
    public String getPVSyatem()
    {
        // Returns whatever the PV field holds; setBillingData never fills it, so this is the
        // user's entry, and it works only after onCreateView has bound the view.
        return edtPVsystem.getText().toString();
    }
    private void setBillingData()
    {
        try
        {
            // Only the first location is read; an empty locations array makes getJSONObject throw
            // JSONException, caught below, which leaves every field as laid out.
            JSONObject jsonObject=ProfileFragment.MEMBER_JSON_DATA.optJSONArray("locations").getJSONObject(0);
            int cd=jsonObject.optInt("contractload");
            edtContractDemand.setText(String.valueOf(cd));
            // The derived demand is 75 percent with integer division, rounded down: contractload
            // 130 gives 9750 / 100 = 97.
            edtContractDemandPer.setText(String.valueOf((cd*75)/100));
            edtComany.setText(jsonObject.optString("utilityid"));
            edtTeriff.setText(jsonObject.optString("customercategoryid"));
            info=jsonObject.optString("infoMsg");
            edtServiceNumber.setText(ProfileFragment.MEMBER_JSON_DATA.optJSONObject("clientid").optString("serviceno"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivInfo:
                if (!info.equalsIgnoreCase(""))
                {
                    showAlertInfo(info);
                }
                break;
            case R.id.btnUpdate:
                // The update itself is left to the listener; this fragment sends nothing.
                listner.onUpdate();
                break;
        }
    }
    private void showAlertInfo(String msg)
    {
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // cancel closes the dialog; setCancelable(true) also lets the back key
                        // dismiss it.
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
