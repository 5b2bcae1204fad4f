/*
 * Provides the shared toolbar for the app's screens: setToolbar binds the toolbar views, routes
 * their clicks to this activity's onClick, and shows the unread badge from UtilsPref. onClick maps
 * each toolbar id to a hook (menuClick, onBack, onAlertClick, onSettingClick) that is empty here
 * and overridden by subclasses. setToolbar must run after setContentView and before the setters
 * below, which use the views it binds.
 */
package com.fenbevia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fenbevia.digicorp.TextView;
import com.fenbevia.utill.UtilsPref;

/**
 * Subclasses that override onClick must call super so toolbar taps still reach the hooks, as
 * AlertActivity does.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private ImageButton btnMenu, btnSetting, btnback;
    private TextView txtTitle, txtCount;
    private ImageButton btnAlert;
    private Toolbar toolbar;
    private RelativeLayout relAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        txtTitle = (TextView) findViewById(R.id.text_title);
        txtTitle.setSelected(true);
        txtCount = (TextView) findViewById(R.id.text_count);
        btnMenu = (ImageButton) findViewById(R.id.btn_menu);
        btnback = (ImageButton) findViewById(R.id.btn_back);
        btnAlert = (ImageButton) findViewById(R.id.btn_alert);
        btnSetting = (ImageButton) findViewById(R.id.btn_setting);
        relAlert = (RelativeLayout) findViewById(R.id.lnr_alert);

        btnMenu.setOnClickListener(this);
        btnback.setOnClickListener(this);
        btnAlert.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        txtCount.setOnClickListener(this);
        relAlert.setOnClickListener(this);

        // The badge shows the count AlertActivity stored after its last fetch and is hidden at
        // zero.
        if (new UtilsPref(this).getUnreadCount() > 0) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(new UtilsPref(this).getUnreadCount()));
        } else
            txtCount.setVisibility(View.GONE);
    }

    public void setTitleName(String title) {
        txtTitle.setText(title);
    }

    public void setCount(String title) {
        txtCount.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                menuClick();
                break;
            case R.id.btn_back:
                onBack();
                break;
            // The alert area serves both modes: it calls onAlertClick while the bell is visible
            // and onSettingClick otherwise, matching what setSettingVisible chose.
            case R.id.lnr_alert:
                if (btnAlert.getVisibility() == View.VISIBLE) {
                    onAlertClick();
                } else
                    onSettingClick();
                break;
            case R.id.btn_alert:
                onAlertClick();
                break;
            case R.id.text_count:
                onAlertClick();
                break;
            case R.id.btn_setting:
                onSettingClick();
                break;
        }
    }

    public void menuClick() {
    }

    /**
     * Back and menu buttons swap, so only one of them shows.
     */
    public void setBackVisible(boolean check) {
        if (check) {
            btnback.setVisibility(View.VISIBLE);
            btnMenu.setVisibility(View.GONE);
        } else {
            btnMenu.setVisibility(View.VISIBLE);
            btnback.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the settings icon and hides the bell and badge, overriding the badge state
     * setToolbar set; false shows the bell and badge even at a zero count.
     */
    public void setSettingVisible(boolean check) {
        if (check) {
            btnSetting.setVisibility(View.VISIBLE);
            btnAlert.setVisibility(View.GONE);
            txtCount.setVisibility(View.GONE);
        } else {
            btnSetting.setVisibility(View.GONE);
            btnAlert.setVisibility(View.VISIBLE);
            txtCount.setVisibility(View.VISIBLE);
        }
    }

    public void setMenuVisible(boolean check) {
        if (check) {
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }
    }

    public boolean getBackVisibility() {
        if (btnback.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    /**
     * Empty hooks for subclasses; on its own the base does nothing on these taps.
     */
    public void onBack() {
    }

    public void onAlertClick() {
    }

    public void onSettingClick() {
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

}
