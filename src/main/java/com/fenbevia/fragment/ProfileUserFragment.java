/*
 * One profile tab that fills its name, email, mobile and designation fields from
 * ProfileFragment.MEMBER_JSON_DATA. It offers the edited values through getters that
 * ProfileFragment reads when it saves. The update button calls the OnProfileUpdate listener, and
 * the password text opens RecoverPasswordActivity with "check" set to true.
 */
package com.fenbevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevia.R;
import com.fenbevia.RecoverPasswordActivity;
import com.fenbevia.digicorp.Button;
import com.fenbevia.digicorp.EditText;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnProfileUpdate;

public class ProfileUserFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    private EditText edtMobile,edtName,edtEmail,edtDesignation;
    private Button btnUpdate;
    private TextView txtPass;
    /**
     * Receives update-button clicks; it comes from the constructor, or from onAttach when that
     * left it null.
     */
    private OnProfileUpdate listner;

    /**
     * Used when the system rebuilds the fragment; the listener stays null until onAttach fills it.
     */
    public ProfileUserFragment() {
    }

    public ProfileUserFragment(OnProfileUpdate mListner) {
        listner=mListner;
    }

    // An instance the system rebuilds takes its listener again from the profile that holds it.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listner == null) {
            listner = (OnProfileUpdate) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_user,container,false);
       intCompo(rootView) ;

        return rootView;
    }

    private void intCompo(View rootView) {
        edtName=(EditText)rootView.findViewById(R.id.edtName);
        edtEmail=(EditText)rootView.findViewById(R.id.edtEmail);
        edtMobile=(EditText)rootView.findViewById(R.id.edtMobile);
        edtDesignation=(EditText)rootView.findViewById(R.id.edtDesignation);

        btnUpdate=(Button)rootView.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);

        txtPass=(TextView)rootView.findViewById(R.id.text_pass);
        txtPass.setOnClickListener(this);

        setUserData();
    }

    private void setUserData() {
        // Shows the first and last name joined by a single space. A missing key reads as "", so a
        // member with only a first name "Ann" shows "Ann ".
        edtName.setText(ProfileFragment.MEMBER_JSON_DATA.optString("firstname")+" "+ProfileFragment.MEMBER_JSON_DATA.optString("lastname"));
        edtEmail.setText(ProfileFragment.MEMBER_JSON_DATA.optString("email"));
        edtMobile.setText(ProfileFragment.MEMBER_JSON_DATA.optString("phone"));
        edtDesignation.setText(ProfileFragment.MEMBER_JSON_DATA.optString("designation"));
    }

    public String getMobileNumber() {
        return edtMobile.getText().toString();
    }
    /**
     * Splits the trimmed text at the first space only, so "Ann Marie Lee" gives "Ann". An empty
     * field gives "".
     */
    public String getUserName(){
        return edtName .getText().toString().trim().split(" ", 2)[0];
    }
    public String getLastName(){
        // With the same split, "Ann Marie Lee" gives "Marie Lee", and a single word such as "Ann"
        // gives "".
        String[] name = edtName.getText().toString().trim().split(" ", 2);
        return name.length > 1 ? name[1] : "";
    }
    public String getEmailAddress() {
        return edtEmail.getText().toString();
    }
    public String getDesignation() {
        return edtDesignation.getText().toString();
    }

@Override
public void onClick(View v) {
    switch (v.getId()){
        case R.id.btnUpdate:
            // Hands the save to the listener, which collects the values of every tab, not only
            // this one.
            listner.onUpdate();
            break;

        case R.id.text_pass:
            Intent intent = new Intent(getActivity(), RecoverPasswordActivity.class);
            intent.putExtra("check", true);
            startActivity(intent);
            break;

    }
    }
}
