/*
 * Shows the signed-in member's profile as a round photo, a completion bar and three tabs (company,
 * user, billing) paged by a ViewPager filled from PagerAdapterProfile. While building the view it
 * parses the member JSON saved in preferences into the static MEMBER_JSON_DATA, which child pages
 * such as ProfileUserFragment read to fill their fields. Tapping the photo opens a
 * camera-or-gallery chooser and then ImageCropActivity, whose returned file path is kept for the
 * next save. When a page calls onUpdate, the values from all three pages and the optional photo go
 * out in one multipart PUT. The member object in the reply is stored back in preferences and
 * passed to the home activity's drawer.
 */
package com.fenbevia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.fenbevia.HomeActivity;
import com.fenbevia.ImageCropActivity;
import com.fenbevia.R;
import com.fenbevia.adapter.PagerAdapterProfile;
import com.fenbevia.digicorp.TextView;
import com.fenbevia.interfaces.OnProfileUpdate;
import com.fenbevia.utill.GlobalConstants;
import com.fenbevia.utill.UserPrefManager;
import com.fenbevia.utill.Utils;
import com.fenbevia.utill.UtilsPref;
import com.fenbevia.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener, PicModeSelectDialogFragment.IPicModeSelectListener, OnProfileUpdate {


    /**
     * Member record parsed in setCompanyData; static so child pages can read it without a
     * reference to this fragment. If parsing fails, the assignment is skipped and the field keeps
     * whatever it held before.
     */
    public static JSONObject MEMBER_JSON_DATA;
    /**
     * Static, so the scroll container of the most recently built profile view can be reached
     * without holding this fragment.
     */
    public static NestedScrollView nestedScrollView;
    private PagerAdapterProfile adapter;
    private UserPrefManager userPrefManager;
    private CircleImageView ivProfile;
    /**
     * Written only by showCroppedImage, which puts the cropped photo here as Base64 JPEG text.
     */
    private String encoded = "";
    private ProgressBar progressBar;
    private TextView tvProfilePercentage;
    /**
     * Path of the last photo returned by ImageCropActivity. An empty value means no new photo, and
     * updateMember then sends the request without an image part.
     */
    private String imagePath = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // get root view
        View v = inflater.inflate(R.layout.act_profile, container, false);
        initCompo(v);
        return v;
    }

    private void initCompo(View v) {
        userPrefManager = UserPrefManager.sharedManager(getActivity());
        ivProfile = (CircleImageView) v.findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(this);
        progressBar = (ProgressBar) v.findViewById(R.id.pbProfile);
        tvProfilePercentage = (TextView) v.findViewById(R.id.tvProfilePercentage);
        nestedScrollView = (NestedScrollView) v.findViewById(R.id.nestdScroll);
        // Hides the shared progress dialog held in HomeActivity.DIALOG, the same dialog that
        // updateMember shows and hides around a save.
        Utils.HideProgress(HomeActivity.DIALOG);
        ((HomeActivity) getActivity()).setTitleName(getString(R.string.profile_title));

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        // Tab positions 0, 1 and 2 map straight to pager page indexes, so this order must match
        // the page order of PagerAdapterProfile.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.company)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.user)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.billing)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.pager);
        // With only three pages, a limit of 4 keeps every page alive. This means the fields that
        // updateMember reads already exist even if their tab was never opened.
        viewPager.setOffscreenPageLimit(4);
        // Creating the profile pager adapter
        adapter = new PagerAdapterProfile(getChildFragmentManager(),this);
        viewPager.setAdapter(adapter);


        // Tapping a tab moves the pager. The page-change listener added below moves the selected
        // tab when the user swipes, so the two stay in step.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        // Must run after ivProfile, progressBar and tvProfilePercentage are found above, because
        // it writes into all three.
        setCompanyData();

    }

    private void setCompanyData() {
        // Reads the same stored JSON that updateMember overwrites after a successful save, so
        // reopening the profile shows the saved values.
        String memberData = new UtilsPref(getActivity()).getMemberJson();
        try {
            MEMBER_JSON_DATA = new JSONObject(memberData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Memory and disk caching are both off, so a photo replaced on the server under the same
        // name is fetched again instead of being served from cache.
        Glide.with(this).load("http://server.example:8090/" + MEMBER_JSON_DATA.optString("image")).placeholder(R.drawable.bescom_logo)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into(ivProfile);

        // optInt gives 0 when "profile_complete" is missing or not a number, so the bar shows 0
        // and the label "0%". A stored value of 75 gives a bar at 75 and the text "75%".
        progressBar.setProgress(MEMBER_JSON_DATA.optInt("profile_complete"));
        tvProfilePercentage.setText(MEMBER_JSON_DATA.optInt("profile_complete") + "%");
    }

    @Override
    public void onClick(View v) {

        // A reference comparison is enough because ivProfile is the only view that registers this
        // fragment as its click listener.
        if (v == ivProfile) {
            showAddProfilePicDialog();
        }
    }

    private void showAddProfilePicDialog() {
        // Closes any open keyboard so it does not stay over the chooser dialog.
        hideSoftKeyboard();

        PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
        dialogFragment.setiPicModeSelectListener(this);
        // Shown with the activity's platform fragment manager, not this fragment's child manager,
        // so the dialog belongs to the activity.
        dialogFragment.show(getActivity().getFragmentManager(), "picModeSelector");
    }

    public void hideSoftKeyboard() {
        // When no view has focus there is no window token to close the keyboard from, so nothing
        // is done.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onPicModeSelected(String mode) {
        String action = "";
        // The match ignores case, and any mode other than CAMERA falls back to the gallery action.
        if (mode.equalsIgnoreCase(GlobalConstants.PicModes.CAMERA)) {
            action = GlobalConstants.IntentExtras.ACTION_CAMERA;
        } else
            action = GlobalConstants.IntentExtras.ACTION_GALLERY;

        actionProfilePic(action);
    }

    private void actionProfilePic(String action) {
        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
        intent.putExtra("ACTION", action);
        // This request code is how onActivityResult below recognises the crop result.
        startActivityForResult(intent, GlobalConstants.REQUEST_CODE_UPDATE_PIC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo request is handled. OK shows the local crop at once and keeps its path;
        // the photo is not uploaded until the next updateMember. CANCELED does nothing, and any
        // other result code shows the "error_msg" extra as a toast.
        switch (requestCode) {
            case GlobalConstants.REQUEST_CODE_UPDATE_PIC:
                if (resultCode == getActivity().RESULT_OK) {

                    String imagePath = data.getStringExtra(GlobalConstants.IntentExtras.IMAGE_PATH);


                    Glide.with(getActivity()).load(imagePath).placeholder(R.drawable.bescom_logo)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().into(ivProfile);
                    this.imagePath = imagePath;
                } else if (resultCode != getActivity().RESULT_CANCELED) {
                    String errorMsg = data.getStringExtra("error_msg");
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Does nothing for a null path. Otherwise, on the UI thread, it decodes the file, shows it in
     * ivProfile, compresses it to JPEG at quality 90 and stores the Base64 text in encoded.
     */
    private void showCroppedImage(final String mImagePath) {

        if (mImagePath != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imagePath = mImagePath;
                    Bitmap myBitmap = BitmapFactory.decodeFile(mImagePath);
                    ivProfile.setImageBitmap(myBitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    byte[] byteArray = baos.toByteArray();
                    encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                }
            });
        }
    }

    public void updateMember() {
        // Reuses the shared dialog if it is already showing. It opens a new one only when there is
        // none or the existing one is hidden, so repeated saves do not stack dialogs.
        if (HomeActivity.DIALOG != null) {
            if (!HomeActivity.DIALOG.isShowing()) {
                HomeActivity.DIALOG = Utils.showProgress(getActivity());
            }
        } else {
            HomeActivity.DIALOG = Utils.showProgress(getActivity());
        }
        File mFile = null;
        System.out.println("PHONE "+adapter.getUserFragment().getMobileNumber());
        System.out.println("FIRSNAME "+adapter.getUserFragment().getUserName());
        System.out.println("email "+adapter.getUserFragment().getEmailAddress());
        System.out.println("designation "+adapter.getUserFragment().getDesignation());
        System.out.println("pvsystemcapacity "+adapter.getCompanyeFragment().getIndustryIds());
        System.out.println("industrytype "+adapter.getBillingFragment().getPVSyatem());
        System.out.println("equipmenttype "+adapter.getCompanyeFragment().getEquipmentIds());

        // Any non-empty imagePath, compared ignoring case, selects the upload branch with a photo;
        // "" leaves mFile null.
        if (!imagePath.equalsIgnoreCase("")) {
            mFile = new File(imagePath);

        }

        // The two requests match field for field. The second one only adds the photo as a JPEG
        // "image" part.
        if (mFile == null) {
            // Multipart PUT authorised with "token:" followed by the saved token. The name field
            // is split so firstname and lastname go out separately.
            Ion.with(getActivity())
                    .load("PUT", "https://server.example:8090/api/member/")
                    .setHeader("Authorization", "token:" + userPrefManager.getToken())
                    .setMultipartParameter("phone", adapter.getUserFragment().getMobileNumber())
                    .setMultipartParameter("firstname", adapter.getUserFragment().getUserName())
                    .setMultipartParameter("lastname", adapter.getUserFragment().getLastName())
                    .setMultipartParameter("email", adapter.getUserFragment().getEmailAddress())
                    .setMultipartParameter("designation", adapter.getUserFragment().getDesignation())
                    .setMultipartParameter("pvsystemcapacity", adapter.getBillingFragment().getPVSyatem())
                    .setMultipartParameter("industrytype", adapter.getCompanyeFragment().getIndustryIds())
                    .setMultipartParameter("equipmenttype", adapter.getCompanyeFragment().getEquipmentIds())
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    try {
                        System.out.println("result Member update " + result);
                        // Ion passes a null result when the request fails, with the cause in e.
                        // That case shows the no-data toast instead.
                        if (result != null) {
                            Utils.HideProgress(HomeActivity.DIALOG);
                            final JSONObject jsonObject = new JSONObject(result.toString());
                            Utils.ShowToast(getActivity(), jsonObject.optString("message"));
                            // Saving the returned "member" object is what lets setCompanyData show
                            // the new values the next time this profile is built.
                            new UtilsPref(getActivity()).setMemberJson(jsonObject.optJSONObject("member").toString());
                            ((HomeActivity) getActivity()).drawerFragment.setUserDataJason(jsonObject.optJSONObject("member").toString());
                        } else {
                            Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                            Utils.HideProgress(HomeActivity.DIALOG);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                    }
                }
            });
        } else {
            Ion.with(getActivity())
                    .load("PUT", "https://server.example:8090/api/member/")
                    .setHeader("Authorization", "token:" + userPrefManager.getToken())
                    .setMultipartParameter("phone", adapter.getUserFragment().getMobileNumber())
                    .setMultipartParameter("firstname", adapter.getUserFragment().getUserName())
                    .setMultipartParameter("lastname", adapter.getUserFragment().getLastName())
                    .setMultipartParameter("email", adapter.getUserFragment().getEmailAddress())
                    .setMultipartParameter("designation", adapter.getUserFragment().getDesignation())
                    .setMultipartParameter("pvsystemcapacity", adapter.getBillingFragment().getPVSyatem())
                    .setMultipartParameter("industrytype", adapter.getCompanyeFragment().getIndustryIds())
                    .setMultipartParameter("equipmenttype", adapter.getCompanyeFragment().getEquipmentIds())
                    .setMultipartFile("image","image/jpeg" ,mFile)
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    try {
                        System.out.println("result Member update " + result);
                        if (result != null) {
                            Utils.HideProgress(HomeActivity.DIALOG);
                            final JSONObject jsonObject = new JSONObject(result.toString());
                            Utils.ShowToast(getActivity(), jsonObject.optString("message"));
                            new UtilsPref(getActivity()).setMemberJson(jsonObject.optJSONObject("member").toString());
                            HomeActivity activity = (HomeActivity) getActivity();
                            activity.drawerFragment.setUserDataJason(jsonObject.optJSONObject("member").toString());
                        } else {
                            Utils.ShowToast(getActivity(), getString(R.string.error_nodata));
                            Utils.HideProgress(HomeActivity.DIALOG);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Utils.HideProgress(HomeActivity.DIALOG);
                    }
                }
            });
        }

    }

    @Override
    public void onUpdate() {
        // Checks the network before anything else, so no progress dialog is opened when there is
        // no connection.
        if (Utils.isNetworkAvailable(getActivity())) {
            updateMember();
        } else {
            Utils.ShowToast(getActivity(), getString(R.string.error_internet));
        }

    }
}
