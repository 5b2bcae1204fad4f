/*
 * Runs the main screen as a drawer shell that shows one content fragment at a time in the main
 * container and starts TODActivity for the options in the expandable "what if" section. Fragments
 * report clicks through onHomeFragmentInteraction. Most clicks close the drawer, show the shared
 * progress dialog and store the view, and selectItem handles that view once the drawer's close
 * callback fires. selectItem swaps the content fragment, highlights the tapped item, retitles the
 * toolbar and nulls the other fragment fields, so a non-null field marks the page on screen.
 * onBackPressed reads those fields to decide whether to step back inside a fragment, return to the
 * home page or ask to exit. The static expand and collapse methods animate the height of the
 * expandable section.
 */
package com.fenbevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.fenbevia.digicorp.TextView;
import com.fenbevia.fragment.BillPaymentFragment;
import com.fenbevia.fragment.ContactUsFragment;
import com.fenbevia.fragment.FaqsFragment;
import com.fenbevia.fragment.HomeFragment;
import com.fenbevia.fragment.IssueFragment;
import com.fenbevia.fragment.PastBillFragment;
import com.fenbevia.fragment.ProfileFragment;
import com.fenbevia.fragment.ReportsFragment;
import com.fenbevia.fragment.SideDrawerFragment;
import com.fenbevia.fragment.TabBarFragment;
import com.fenbevia.fragment.TabBarGenerationFragment;
import com.fenbevia.interfaces.OnFragmentInteractionListener;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.CircleImageView;

import java.util.Calendar;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Implements DelegateProvider so that ActionBarDrawerToggle takes its delegate from
 * getDrawerToggleDelegate below and not from the activity's action bar; fragments call back into
 * it through OnFragmentInteractionListener.
 */
public class HomeActivity extends  BaseActivity implements OnFragmentInteractionListener, ActionBarDrawerToggle.DelegateProvider {
    /**
     * Page fields below act as the navigation state: a non-null field means that fragment is the
     * current content, and selectItem only builds a new fragment when the matching field is null.
     */
    private HomeFragment homeFragment = null;
    /**
     * Added once in setupDrawer and never replaced or nulled; onBackPressed uses it to reset the
     * drawer's menu highlight when returning home.
     */
    public SideDrawerFragment drawerFragment = null;
    private TabBarFragment tabFragment = null;
    private TabBarGenerationFragment tabGenerationFragment = null;
    private ContactUsFragment contactFragment = null;
    private ProfileFragment profileFragment = null;
    private IssueFragment issueFragment = null;
    private ReportsFragment reportsFragment = null;
    private BillPaymentFragment billPaymentFragment = null;
    private PastBillFragment pastBillFragment = null;
    private FaqsFragment faqsFragment = null;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Static, so the progress dialog reference is shared by every instance of this activity and
     * outlives any one of them; showDialog and dissmissDialog read and write it.
     */
    public static Dialog DIALOG;
    private  LinearLayout mLinearLayout;
    /**
     * Holds the view whose action waits for the drawer to finish closing; onDrawerClosed hands it
     * to selectItem, which clears it at once.
     */
    private View viewClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setToolbar runs before initCompo because initCompo calls enableCollaps, which reads and
        // rewrites the toolbar's layout params through getToolbar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        setToolbar();
        initCompo();
        // The start-up title is the current month's full name from Utils followed by " Summary";
        // the same string is rebuilt whenever the home page is shown again.
        setTitleName(Utils.getMonthNameFull(Calendar.getInstance())+" Summary");
        // Caches the expandable section, so collapse calls in selectItem have a view even before
        // collapseForOther or the tvBillingWhat case looks it up again.
        mLinearLayout=(LinearLayout)findViewById(R.id.layExpand);

    }
    //Initialize the component.
    private void initCompo() {

        // The drawer layout is looked up first because enableCollaps and setupDrawer both run
        // after it and the toggle is attached to this layout.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        enableCollaps(true);

        // add, not replace, is used at start-up because the container is still empty; setting
        // homeFragment marks home as the current page for onBackPressed.
        homeFragment = new HomeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mainContent,
                homeFragment).commit();

        setupDrawer();

    }
    private void setupDrawer() {
        // getDrawerToggleDelegate below builds and returns a new delegate on each call, so this
        // test passes and the toggle is created.
        if (getDrawerToggleDelegate() != null) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                    R.string.drawer_open, R.string.drawer_close) {

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // Rebuilds the options menu so that items depending on the drawer state are
                    // refreshed after it opens.
                    invalidateOptionsMenu();
                }

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu();
                    // Handling the stored view only after the close finishes keeps the fragment
                    // swap from running while the drawer is still sliding shut.
                    if(viewClicked!=null)
                    {
                        selectItem(viewClicked);
                    }
                }
            };
            // The toggle's own drawer icon is switched off; the drawer is opened and closed by
            // menuClick instead.
            mDrawerToggle.setDrawerIndicatorEnabled(false);

            // Registers the toggle as the drawer's only listener, so onDrawerOpened and
            // onDrawerClosed above are what fire on drawer movement.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
        // The drawer menu lives in its own container, separate from the main content, so the page
        // swaps in selectItem never replace it.
        drawerFragment = new SideDrawerFragment();
        FragmentTransaction drawerTransaction = getSupportFragmentManager().beginTransaction();
        drawerTransaction.add(R.id.drawerPane,drawerFragment).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to consume the item; only when it declines (or the
        // delegate is null) does the base activity handle it.
        return (getDrawerToggleDelegate() != null && mDrawerToggle
                .onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getDrawerToggleDelegate() != null) {
            // syncState is called after onPostCreate restores state, so the toggle reflects
            // whether the drawer is currently open.
            mDrawerToggle.syncState();
        }
    }
    /**
     * Lets fragments turn on the toolbar back button that onBackPressed checks through
     * getBackVisibility.
     */
    public void backVisible() {
        setBackVisible(true);
    }
    @Override
    public void onBackPressed() {
        // Checks run in a fixed priority order: open drawer, tab fragments with the back button
        // visible, issue and bill payment fragments that report an inner back step, then a
        // non-home page, and finally the exit prompt.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (tabFragment!=null && getBackVisibility()) {
            tabFragment.onBack();
        }
        else if (tabGenerationFragment!=null && getBackVisibility()) {
            tabGenerationFragment.onBack();
        } else if (issueFragment!=null && issueFragment.backclick()) {
            issueFragment.goBack();
        } else if (billPaymentFragment!=null && billPaymentFragment.backclick()) {
            billPaymentFragment.goBack();
        }else if(homeFragment==null) {
            // The drawer highlight is cleared before the home entry is marked selected, so only
            // the home item ends up highlighted.
            drawerFragment.stateUnselectedMenu();
            homeFragment=new HomeFragment();
            // The expandable section is closed and toolbar scrolling is restored before the home
            // fragment replaces the current page.
            collapseForOther();
            enableCollaps(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, homeFragment).commit();
            drawerFragment.setHomeSelected();
            // Every other page field is cleared so the next back press reaches the exit prompt
            // instead of this branch.
            profileFragment=null;
            tabFragment=null;
            tabGenerationFragment=null;
            issueFragment=null;
            contactFragment=null;
            pastBillFragment=null;
            reportsFragment=null;
            billPaymentFragment=null;
            faqsFragment=null;
            setTitleName(Utils.getMonthNameFull(Calendar.getInstance())+" Summary");
        }
        else  {
            showAlertExkitApp();
        }
        // Runs after whichever branch was taken, so a progress dialog that is still showing is
        // hidden on any back press.
        if (DIALOG!=null && DIALOG.isShowing()){
            Utils.HideProgress(DIALOG);
        }
    }
    @Override
    public void onAlertClick() {
        // Starts the alert screen with no transition animation, the same way the TOD screens are
        // started in selectItem.
        Intent i=new Intent(this,AlertActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        super.onAlertClick();
    }

    @Override
    public void onBack() {
        // The toolbar back action follows the same priority chain as the hardware back key.
        onBackPressed();
        super.onBack();
    }

    @Override
    public void menuClick() {
        // Toggles the drawer: it closes it when it is open from the start edge and opens it
        // otherwise.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
        super.menuClick();
    }
    /**
     * false clears the scroll flags so the toolbar stays pinned, and true sets SCROLL so it
     * scrolls away with the content. The cast requires the toolbar to be a direct child of an
     * AppBarLayout, or it throws ClassCastException.
     */
    private void enableCollaps(boolean isCollaps) {
        if (!isCollaps) {
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) getToolbar()
                    .getLayoutParams();
            p.setScrollFlags(0);
            getToolbar().setLayoutParams(p);

        } else {
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) getToolbar()
                    .getLayoutParams();
            p.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            getToolbar().setLayoutParams(p);

        }
        // The app bar is expanded in both cases, so a toolbar that had scrolled off is visible on
        // the new page.
        expandAppBar();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with a non-null result Intent is passed on by hand to each attached
        // fragment, which includes the drawer fragment as well as the current page.
        if (requestCode == 11 && data != null) {
            for (Fragment fragment : getSupportFragmentManager()
                    .getFragments()) {
                fragment.onActivityResult(requestCode, resultCode,
                        data);
            }
        }
    }



    @Override
    public void onHomeFragmentInteraction(View view) {
        // The "what if" header is handled immediately, with the drawer left open and no progress
        // dialog. Every other item closes the drawer, shows the dialog and waits for
        // onDrawerClosed to call selectItem.
        if(view.getId()==R.id.tvBillingWhat) {
            selectItem(view);
        }else {
            mDrawerLayout.closeDrawers();
            showDialog();
            viewClicked=view;
        }
    }

    public void expandAppBar() {
        // Looks up the app bar on each call and expands it, bringing back a toolbar that was
        // scrolled out of view.
        AppBarLayout appB = (AppBarLayout) findViewById(R.id.appBarLayout);
        appB.setExpanded(true);
    }
    private void selectItem(View view) {
        // Cleared first so that a later drawer close does not run the same item again.
        viewClicked=null;
        switch (view.getId()) {
            // The drawer header and the profile image both lead to the profile page.
            case R.id.layTop:
            case R.id.ivProfile:
                collapseForOther();
                setTitleName(getString(R.string.profile_title));
                // When profile is already showing, no fragment is rebuilt and only the progress
                // dialog is dismissed; the same pattern repeats for each page below.
                if(profileFragment==null) {
                    enableCollaps(true);
                    profileFragment = new ProfileFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, profileFragment).commit();
                    // Nulling the other page fields keeps the profile field as the only page
                    // marker, which onBackPressed relies on.
                    homeFragment=null;tabFragment=null;tabGenerationFragment=null;issueFragment=null;pastBillFragment=null;reportsFragment=null;billPaymentFragment=null;contactFragment=null;faqsFragment=null;
                }else
                {
                    dissmissDialog();
                }
                break;
            case R.id.tvBillingSummery:
                collapseForOther();
                // The clicked view is cast to the app's own TextView class, so the item id must
                // belong to that type in the drawer layout.
                TextView tv=(TextView)view;

                // Applies the selected style to the drawer item: a green background, the
                // highlighted text colour and the selected variant of its icon.
                tv.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                tv.setTextColor(getResources().getColor(R.color.home_cons_detail));
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_icon_selected, 0, 0, 0);

                if(homeFragment==null) {
                    enableCollaps(true);
                    homeFragment = new HomeFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, homeFragment).commit();
                    profileFragment=null;tabFragment=null;tabGenerationFragment=null;issueFragment=null;contactFragment=null;pastBillFragment=null;reportsFragment=null;billPaymentFragment=null;faqsFragment=null;
                    setTitleName(Utils.getMonthNameFull(Calendar.getInstance())+" Summary");
                }
                else
                {
                    dissmissDialog();
                }
                break;

            case R.id.tvBillingInsight:
                collapseForOther();
               TextView tv1=(TextView)view;

                tv1.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                tv1.setTextColor(getResources().getColor(R.color.home_cons_detail));
                tv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.billing_insight_icon_selected, 0, 0, 0);

                // The consumption title is set after the branch, so it is applied even when this
                // page was already showing.
                if(tabFragment==null) {
                    enableCollaps(true);
                    tabFragment = new TabBarFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, tabFragment).commit();
                    homeFragment=null;tabGenerationFragment=null;contactFragment=null;profileFragment=null;issueFragment=null;pastBillFragment=null;
                    reportsFragment=null;billPaymentFragment=null;faqsFragment=null;
                }
                else
                {
                    dissmissDialog();
                }
                setTitleName(getString(R.string.consumption_title));
                break;


            // Toggles the expandable section. If it is visible, the header goes back to the normal
            // style with the side arrow and the section collapses; otherwise the header takes the
            // selected style with the down arrow and the section expands.
            case R.id.tvBillingWhat:
                dissmissDialog();
                // Looked up again here so that the visibility test reads the current view.
                mLinearLayout=(LinearLayout)findViewById(R.id.layExpand);
                TextView tvTOD=(TextView)view;
                enableCollaps(true);
                if (mLinearLayout.getVisibility() == View.VISIBLE) {
                    tvTOD.setBackgroundColor(getResources().getColor(R.color.drawer_item_bg));
                    tvTOD.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvTOD.setCompoundDrawablesWithIntrinsicBounds(R.drawable.what_if_i_icon, 0, R.drawable.arrow_icon, 0);
                    collapse(mLinearLayout);
                } else {
                    tvTOD.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                    tvTOD.setTextColor(getResources().getColor(R.color.home_cons_detail));
                    tvTOD.setCompoundDrawablesWithIntrinsicBounds(R.drawable.what_if_i_icon_selected, 0, R.drawable.arrow_bottom_icon, 0);
                    expand(mLinearLayout);
                }
                break;
            // Each "what if" option marks its own label and dot green, starts TODActivity with
            // "scroll" and "index" extras (index 1 here, 0 for improve, 2 for demand, 4 for the
            // alternate source), then resets the header and collapses the section. The current
            // page fragment is left unchanged.
            case R.id.tvBilling_tod:
                TextView tv4=(TextView)view;
                tv4.setTextColor(getResources().getColor(R.color.bar_chart_green));
                CircleImageView c1=(CircleImageView)findViewById(R.id.ivTodConsumption);
                c1.setImageResource(R.color.bar_chart_green);
                dissmissDialog();
                Intent intent=new Intent(this,TODActivity.class);
                // scroll is false for every option except the improve option, which passes true
                // together with index 0.
                intent.putExtra("scroll",false);
                intent.putExtra("index",1);
                startActivity(intent);
                overridePendingTransition(0, 0);
                TextView tvTOD1=(TextView)findViewById(R.id.tvBillingWhat);
                tvTOD1.setBackgroundColor(getResources().getColor(R.color.drawer_item_bg));
                tvTOD1.setTextColor(getResources().getColor(R.color.colorWhite));
                tvTOD1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.what_if_i_icon, 0, R.drawable.arrow_icon, 0);
                // Uses the cached section view, which onCreate and the lookups in this class keep
                // assigned.
                collapse(mLinearLayout);
                break;
            case R.id.tvBilling_improve:
                TextView tv3=(TextView)view;
                tv3.setTextColor(getResources().getColor(R.color.bar_chart_green));
                CircleImageView c2=(CircleImageView)findViewById(R.id.ivBillingImprove);
                c2.setImageResource(R.color.bar_chart_green);
                dissmissDialog();
                Intent intent1=new Intent(this,TODActivity.class);
                intent1.putExtra("scroll",true);
                intent1.putExtra("index",0);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                TextView tvTOD2=(TextView)findViewById(R.id.tvBillingWhat);
                tvTOD2.setBackgroundColor(getResources().getColor(R.color.drawer_item_bg));
                tvTOD2.setTextColor(getResources().getColor(R.color.colorWhite));
                tvTOD2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.what_if_i_icon, 0, R.drawable.arrow_icon, 0);
                collapse(mLinearLayout);
                break;
            case R.id.tvReduceBillingDemand:
                TextView tv5=(TextView)view;
                tv5.setTextColor(getResources().getColor(R.color.bar_chart_green));
                CircleImageView c5=(CircleImageView)findViewById(R.id.ivReduceBillingDemand);
                c5.setImageResource(R.color.bar_chart_green);
                dissmissDialog();
                Intent intent5=new Intent(this,TODActivity.class);
                intent5.putExtra("scroll",false);
                intent5.putExtra("index",2);
                startActivity(intent5);
                overridePendingTransition(0, 0);
                TextView tvTOD3=(TextView)findViewById(R.id.tvBillingWhat);
                tvTOD3.setBackgroundColor(getResources().getColor(R.color.drawer_item_bg));
                tvTOD3.setTextColor(getResources().getColor(R.color.colorWhite));
                tvTOD3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.what_if_i_icon, 0, R.drawable.arrow_icon, 0);
                collapse(mLinearLayout);
                break;
            case R.id.tvAlternateSource:
            // Both ids run the same branch, and the label styled is always tvAlternateSource,
            // looked up by id, whichever of the two views was tapped.
            case R.id.tvBilling_rooftop:
                TextView tv6=(TextView)findViewById(R.id.tvAlternateSource);
                tv6.setTextColor(getResources().getColor(R.color.bar_chart_green));
                CircleImageView c6=(CircleImageView)findViewById(R.id.ivAlternateSource);
                c6.setImageResource(R.color.bar_chart_green);
                dissmissDialog();
                Intent intent6=new Intent(this,TODActivity.class);
                intent6.putExtra("scroll",false);
                intent6.putExtra("index",4);
                startActivity(intent6);
                overridePendingTransition(0, 0);
                TextView tvTOD4=(TextView)findViewById(R.id.tvBillingWhat);
                tvTOD4.setBackgroundColor(getResources().getColor(R.color.drawer_item_bg));
                tvTOD4.setTextColor(getResources().getColor(R.color.colorWhite));
                tvTOD4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.what_if_i_icon, 0, R.drawable.arrow_icon, 0);
                collapse(mLinearLayout);
                break;
            // No navigation happens here: the dialog is hidden and a toast is shown.
            case R.id.tvBilling_balance:
                dissmissDialog();
                Utils.ShowToast(getApplicationContext(),"Thia page is under construction");
                break;
            case R.id.tvBillAnalysis:
                collapseForOther();
               TextView tv2=(TextView)view;

                tv2.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                tv2.setTextColor(getResources().getColor(R.color.home_cons_detail));
                tv2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.past_bill_analysis_icon_selected, 0, 0, 0);
                // The title is set before the branch, so it changes even when this page is already
                // current.
                setTitleName("Past Bills");
                if(pastBillFragment==null) {
                    // Past bills is the only page that pins the toolbar by disabling scroll.
                    enableCollaps(false);
                    pastBillFragment = new PastBillFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, pastBillFragment).commit();
                    homeFragment=null;profileFragment=null;tabGenerationFragment=null;tabFragment=null;issueFragment=null;
                    reportsFragment=null;billPaymentFragment=null;contactFragment=null;faqsFragment=null;
                }else
                {
                    dissmissDialog();
                }
                break;

            case R.id.tvReport:
                collapseForOther();
              TextView tv3a=(TextView)view;

                tv3a.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                tv3a.setTextColor(getResources().getColor(R.color.home_cons_detail));
                tv3a.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reports_icon_selected, 0, 0, 0);
                setTitleName("Reports");
                // Same pattern as the pages above: build and replace only when Reports is not
                // already current, and clear the other page fields.
                if(reportsFragment==null) {
                    enableCollaps(true);
                    reportsFragment = new ReportsFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, reportsFragment).commit();
                    homeFragment=null;profileFragment=null;tabGenerationFragment=null;tabFragment=null;pastBillFragment=null;
                    issueFragment=null;billPaymentFragment=null;contactFragment=null;faqsFragment=null;
                }else
                {
                    dissmissDialog();
                }
                break;
            case R.id.tvBillPayment:
                collapseForOther();
                TextView tv4a=(TextView)view;
                tv4a.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                tv4a.setTextColor(getResources().getColor(R.color.home_cons_detail));
                tv4a.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bill_payment_icon_selected, 0, 0, 0);
                setTitleName("Bill Payment");
                // The bill payment fragment stored here is the one onBackPressed asks whether it
                // has an inner back step.
                if(billPaymentFragment==null) {
                    enableCollaps(true);
                    billPaymentFragment = new BillPaymentFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, billPaymentFragment).commit();
                    homeFragment=null;profileFragment=null;tabGenerationFragment=null;tabFragment=null;
                    pastBillFragment=null;issueFragment=null;reportsFragment=null;contactFragment=null;faqsFragment=null;
                }else
                {
                    dissmissDialog();
                }
                break;
            case R.id.tvIsuue:
                collapseForOther();
              TextView tv4b=(TextView)view;
                tv4b.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                tv4b.setTextColor(getResources().getColor(R.color.home_cons_detail));
                tv4b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.issues_grievances_icon_selected, 0, 0, 0);
                setTitleName("Issues & Grievances");
                // The issue fragment stored here is the one onBackPressed asks through backclick
                // and goBack.
                if(issueFragment==null) {
                    enableCollaps(true);
                    issueFragment = new IssueFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, issueFragment).commit();
                    homeFragment=null;profileFragment=null;tabGenerationFragment=null;tabFragment=null;pastBillFragment=null;
                    reportsFragment=null;billPaymentFragment=null;contactFragment=null;faqsFragment=null;
                }else
                {
                    dissmissDialog();
                }
                break;
            case R.id.contact:
                collapseForOther();
               TextView tv5a=(TextView)view;

                tv5a.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                tv5a.setTextColor(getResources().getColor(R.color.home_cons_detail));
                tv5a.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact_ecolibrium_icon_selected, 0, 0, 0);

                if(contactFragment==null) {
                    enableCollaps(true);
                    contactFragment = new ContactUsFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, contactFragment).commit();
                    homeFragment=null;profileFragment=null;issueFragment=null;pastBillFragment=null;reportsFragment=null;
                    billPaymentFragment=null;tabGenerationFragment=null;tabFragment=null;faqsFragment=null;
                }
                else
                {
                    dissmissDialog();
                }
                // The contact title is set after the branch, so it is also applied when the page
                // was already showing.
                setTitleName("Contact Us");
                break;
            case R.id.txt_faqs:
                collapseForOther();
              TextView tv6a=(TextView)view;

                tv6a.setBackgroundColor(getResources().getColor(R.color.bar_chart_green));
                tv6a.setTextColor(getResources().getColor(R.color.home_cons_detail));
                tv6a.setCompoundDrawablesWithIntrinsicBounds(R.drawable.faqs_icon_selected, 0, 0, 0);

                // Builds the FAQs page only when it is not already current; the title is set after
                // the branch in both cases.
                if(faqsFragment==null) {
                    enableCollaps(true);
                    faqsFragment = new FaqsFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, faqsFragment).commit();
                    homeFragment=null;profileFragment=null;issueFragment=null;pastBillFragment=null;reportsFragment=null;
                    billPaymentFragment=null;tabFragment=null;contactFragment=null;
                }else
                {
                    dissmissDialog();
                }
                setTitleName("FAQs");

                break;
            // Logout collapses the section and hides the dialog before asking for confirmation; no
            // page fields change unless the user confirms.
            case R.id.tvLogout:
                collapseForOther();
                dissmissDialog();
                showAlert();

                break;
        }
    }
    private void showAlert() {


        // Builds a cancelable confirmation, so tapping outside it or pressing Cancel only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Logout?")
                .setCancelable(true)
                .setPositiveButton("Logout",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.cancel();
                                // Stored preferences are cleared before the login screen starts,
                                // and finish removes this activity so back from login does not
                                // return here.
                                new UtilsPref(HomeActivity.this).clearAll();
                                Intent intent = new Intent(
                                        HomeActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    private void showAlertExkitApp() {
        // The exit prompt comes up only when home is current and no earlier back branch applied;
        // Yes finishes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Exit?")
                .setCancelable(true)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.cancel();
                                finish();
                            }
                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Hides the expandable "what if" section if it is visible.
     */
    private void collapseForOther() {
        // The section is looked up on each call; it is hidden at once with no animation, unlike
        // collapse below.
        mLinearLayout=(LinearLayout)findViewById(R.id.layExpand);
        if(mLinearLayout.getVisibility()==View.VISIBLE){
            mLinearLayout.setVisibility(View.GONE);
        }
    }
    private void dissmissDialog() {
        // Hides the shared static dialog through Utils, whether or not showDialog created it.
        Utils.HideProgress(DIALOG);
    }
    private void showDialog() {

        // A new dialog is created only when none exists or the last one is no longer showing, so
        // repeated taps do not stack dialogs.
        if(DIALOG==null){
            DIALOG=Utils.showProgress(this);
        }else{
            if (!DIALOG.isShowing()){
                DIALOG=Utils.showProgress(this);
            }
        }


    }
    public static void expand(final View v) {
        // Measures the view first to get its full height, because the animation needs a fixed end
        // value before the view is shown.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The view starts 1 px tall and is made visible, so the first frames grow it from almost
        // nothing.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the height to the target times the fraction done. With a target
                // of 300 px, halfway gives 150 px, and the last frame switches to WRAP_CONTENT so
                // the view can still resize to its content later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Reporting changed bounds tells the framework that this animation changes layout,
                // not only drawing.
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // At density 2.0 and a target of 300 px, the duration is 300 / 2 = 150 ms.
        v.startAnimation(a);
    }
    public static void collapse(final View v) {
        // Starts from the last measured height. With 300 px, a frame at 0.25 sets 300 - 75 = 225
        // px, and at density 2.0 the run lasts 150 ms.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.setVisibility(View.GONE);
                // The shrunken height is not restored after the last frame; expand sets it again
                // at the start of its next run.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // As in expand, bounds change on each frame, so layout is requested on each step.
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);


    }


    @Override
    public void setTitleName(String title) {
        // Passes the title straight to BaseActivity; callers in this class set titles only through
        // this method.
        super.setTitleName(title);
    }

    @Nullable
    @Override
    public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() {
        // Returns a new delegate object on each call, so null checks on it elsewhere in this class
        // pass. The up indicator setters do nothing, no theme up indicator is supplied, navigation
        // is reported as not visible and this activity serves as the themed context.
        return new ActionBarDrawerToggle.Delegate() {
            @Override
            public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {

            }

            @Override
            public void setActionBarDescription(int contentDescRes) {

            }

            @Override
            public Drawable getThemeUpIndicator() {
                return null;
            }

            @Override
            public Context getActionBarThemedContext() {
                return HomeActivity.this;
            }

            @Override
            public boolean isNavigationVisible() {
                return false;
            }
        };
    }


}
