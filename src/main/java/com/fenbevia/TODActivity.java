/*
 * Hosts one of five consumption-related fragments in a single container, chosen by the integer
 * "index" extra of the launching intent, and routes back navigation through that fragment.
 * onCreate sets up the layout and toolbar, then initCompo picks, configures and adds the fragment.
 * The index and the matching fragment field are the state the back handlers later read. The
 * toolbar back callback and the system back key both let the fragment consume the press first, and
 * finish the activity only when it does not.
 */
package com.fenbevia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.fenbevia.fragment.ContactUsFragment;
import com.fenbevia.fragment.PFFragment;
import com.fenbevia.fragment.ReduceBillingFragment;
import com.fenbevia.fragment.RoofTopFragment;
import com.fenbevia.fragment.TODFragment;
import com.fenbevia.utill.Utils;

import java.util.Calendar;

public class TODActivity extends BaseActivity {

    private LinearLayout lnrTool;
    private TODFragment todFragment;
    private PFFragment pfFragment;
    private ReduceBillingFragment reduceBillingFragment;
    private ContactUsFragment contactUsFragment;
    private RoofTopFragment roofTop;
    /**
     * Holds a value from 0 to 4 taken from the intent extras: 0 PF, 1 TOD, 2 reduce billing, 3
     * contact us, 4 roof-top. Only the fragment field for this value is assigned, and the back
     * handlers rely on that pairing.
     */
    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tod);
        setToolbar();
        setBackVisible(true);
        setTitleName(getString(R.string.consumption_title));

        initCompo();
    }

    /**
     * The launching intent must carry extras, because getExtras() is dereferenced directly. An
     * index outside 0 to 4 leaves the container empty and keeps the title from onCreate.
     */
    private void initCompo() {
        lnrTool = (LinearLayout) findViewById(R.id.lnr_tool);
        lnrTool.setVisibility(View.VISIBLE);
        boolean scroll = getIntent().getExtras().getBoolean("scroll");
        index = getIntent().getExtras().getInt("index");

        // Every fragment gets the same arguments: a Calendar set to the current time moved back
        // one calendar month, under "val", and the scroll flag.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        Bundle bndl = new Bundle();
        bndl.putSerializable("val", calendar);
        bndl.putBoolean("scroll",getIntent().getExtras().getBoolean("scroll"));
        // A recreated activity gets back the fragment it showed; it goes, as the one below takes its place.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored != null) getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        if (index == 0) {
            pfFragment = new PFFragment();
            pfFragment.setArguments(bndl);
            getSupportFragmentManager().beginTransaction().add(R.id.container, pfFragment).commit();
        } else if (index == 1) {
            todFragment = new TODFragment();
            todFragment.setArguments(bndl);
            getSupportFragmentManager().beginTransaction().add(R.id.container, todFragment).commit();
        } else if (index == 2){

            // Indexes 2 to 4 replace the title set in onCreate; 0 and 1 keep the consumption
            // title.
            setTitleName("Reduce Billing Demand");
            reduceBillingFragment = new ReduceBillingFragment();
            reduceBillingFragment.setArguments(bndl);
            getSupportFragmentManager().beginTransaction().add(R.id.container, reduceBillingFragment).commit();
        } else if (index == 3){

            setTitleName("Contact Us");
            contactUsFragment = new ContactUsFragment();
            contactUsFragment.setArguments(bndl);
            getSupportFragmentManager().beginTransaction().add(R.id.container, contactUsFragment).commit();
        } else if (index == 4){

            setTitleName("Roof-top Solar");
            roofTop = new RoofTopFragment();
            roofTop.setArguments(bndl);
            getSupportFragmentManager().beginTransaction().add(R.id.container, roofTop).commit();
        }
    }

    @Override
    public void onAlertClick() {
        // Without a connection only a toast is shown. Otherwise AlertActivity opens with no
        // transition animation before the base handler runs.
        if (!Utils.isNetworkAvailable(this)) {
            Utils.ShowToast(this, getString(R.string.error_internet));
        } else {
            Intent i = new Intent(this, AlertActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            super.onAlertClick();
        }
    }

    @Override
    public void onBack() {
        // Back first goes to the shown fragment. When its onBackClick returns true, the fragment
        // has handled the press, so the title for this index is restored and the activity stays
        // open.
        if (index == 0) {
            if (pfFragment.onBackClick()) {
                setTitleName(getString(R.string.consumption_title));
                return;
            } else {
                // When the fragment does not handle the press, an open expanded section is
                // collapsed next and its arrow is swapped back to the expand icon.
                if (pfFragment.layExpand.getVisibility() == View.VISIBLE) {
                    pfFragment.ivExpandArrow.setImageResource(R.drawable.expand_icon);
                    pfFragment.collapse(pfFragment.layExpand);
                    return;
                }
            }
        } else if (index == 1) {
            if (todFragment.onBackClick()) {
                setTitleName(getString(R.string.consumption_title));
                return;
            } else {
                if (todFragment.layExpand.getVisibility() == View.VISIBLE) {
                    todFragment.ivExpandArrow.setImageResource(R.drawable.expand_icon);
                    todFragment.collapse(todFragment.layExpand);
                    return;
                }
            }
        } else if(index ==2){
            if (reduceBillingFragment.onBackClick()){
                setTitleName("Reduce Billing Demand");
                return;
            }
        }else if(index ==4){
            if (roofTop.onBackClick()){
                setTitleName("Roof-top Solar");
                return;
            }
        }

        // Reached only when nothing above consumed the press.
        finish();
        super.onBack();

    }

    @Override
    public void onBackPressed() {
        // Follows the same order of checks as onBack, for the system back key, so a change to one
        // path must be mirrored in the other for the two to agree.
        if (index == 0) {
            if (pfFragment.onBackClick()) {
                setTitleName(getString(R.string.consumption_title));
                return;
            } else {
                if (pfFragment.layExpand.getVisibility() == View.VISIBLE) {
                    pfFragment.ivExpandArrow.setImageResource(R.drawable.expand_icon);
                    pfFragment.collapse(pfFragment.layExpand);
                    return;
                }
            }
        } else if (index == 1) {
            if (todFragment.onBackClick()) {
                setTitleName(getString(R.string.consumption_title));
                return;
            } else {
                if (todFragment.layExpand.getVisibility() == View.VISIBLE) {
                    todFragment.ivExpandArrow.setImageResource(R.drawable.expand_icon);
                    todFragment.collapse(todFragment.layExpand);
                    return;
                }
            }
        } else if(index ==2){
            if (reduceBillingFragment.onBackClick()){
                setTitleName("Reduce Billing Demand");
                return;
            }
        }else if(index ==4){
            if (roofTop.onBackClick()){
                setTitleName("Roof-top Solar");
                return;
            }
        }

        finish();
        super.onBackPressed();
    }
}
