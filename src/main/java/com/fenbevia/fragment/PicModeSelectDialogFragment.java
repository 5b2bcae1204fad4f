/*
 * Shows a two-item list dialog built from picMode and passes the tapped item's mode string to the
 * registered listener.
 */
package com.fenbevia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenbevia.utill.GlobalConstants;

/**
 * Dialog that lets the user take a photo or choose one from the gallery
 */
public class PicModeSelectDialogFragment extends DialogFragment {

    /**
     * which is the index of the tapped row, so this order maps 0 to the camera mode and 1 to the
     * gallery mode.
     */
    private String[] picMode = {GlobalConstants.PicModes.CAMERA, GlobalConstants.PicModes.GALLERY};

    private IPicModeSelectListener iPicModeSelectListener;

    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public PicModeSelectDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(picMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, a tap just closes the dialog.
                if (iPicModeSelectListener != null)
                    iPicModeSelectListener.onPicModeSelected(picMode[which]);
            }
        });
        return builder.create();
    }

    public void setiPicModeSelectListener(IPicModeSelectListener iPicModeSelectListener) {
        this.iPicModeSelectListener = iPicModeSelectListener;
    }

    public interface IPicModeSelectListener {
        void onPicModeSelected(String mode);
    }
}
