/*
 * A selection screen for equipment types. It passes the incoming "id" to an EquipmentAdapter shown
 * in a grid and narrows the grid as the user types in the search box. Tapping Done returns the
 * adapter's current choice to the caller. The back paths close the screen without a result, and
 * the notification area is hidden here.
 */
package com.fenbevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbevia.adapter.EquipmentAdapter;
import com.fenbevia.digicorp.EditText;
import com.fenbevia.digicorp.TextView;

import java.util.Locale;

public class EquipmentTypeActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private LinearLayout lnrTool;
    private GridView gridEquipment;
    private RelativeLayout layNotification;
    private EquipmentAdapter adptEuipment;
    private EditText edtSearch;
    private TextView tvDone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_equipment_type);

        initCompo();

        setTitleName(getString(R.string.equipment_type));
    }

    private void initCompo() {
        setToolbar();
        setBackVisible(true);

        lnrTool = (LinearLayout) findViewById(R.id.lnr_tool);
        lnrTool.setVisibility(View.VISIBLE);

        layNotification = (RelativeLayout) findViewById(R.id.lnr_alert);
        layNotification.setVisibility(View.GONE);

        tvDone = (TextView) findViewById(R.id.tvDone);
        tvDone.setVisibility(View.VISIBLE);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result is read from the adapter at tap time: getIndex goes under "type" and
                // getEquipmentIds under "id", then the screen returns RESULT_OK and closes.
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putSerializable("type", adptEuipment.getIndex());
                b.putString("id", adptEuipment.getEquipmentIds());
                i.putExtras(b);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        edtSearch = (EditText) findViewById(R.id.edtSearch);
        gridEquipment = (GridView) findViewById(R.id.grdIndustry);
        gridEquipment.setOnItemSelectedListener(this);

        // getExtras() is used directly, so the Intent must carry extras; the "id" value is handed
        // to the adapter as is, even when null.
        String id = getIntent().getExtras().getString("id");

        adptEuipment = new EquipmentAdapter(getApplicationContext(), id);
        gridEquipment.setAdapter(adptEuipment);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // Reads the field rather than cs and lowercases it with the device locale.
                // Trimming only decides the length, so "ab " is passed untrimmed, while "a" or
                // plain spaces clear the filter with "".
                String text = edtSearch.getText().toString().toLowerCase(Locale.getDefault());
                if (text.trim().length() >= 2) {
                    adptEuipment.filter(text);
                } else if (text.trim().length() < 2) {
                    adptEuipment.filter("");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });


    }

    /**
     * The grid's selection callbacks do nothing; the chosen values are read from the adapter only
     * when Done is tapped.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onAlertClick() {
        // Opens the alerts screen with no transition animation, then lets the base class handle
        // the click.
        Intent i = new Intent(this, AlertActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        super.onAlertClick();
    }

    @Override
    public void onBack() {
        // Both back paths finish without setResult, so the caller receives the default cancelled
        // result and no selection.
        finish();
        super.onBack();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
