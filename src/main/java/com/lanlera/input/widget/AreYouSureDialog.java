/*
 * Shows a confirmation dialog holding a message with confirm and cancel buttons. newInstance
 * stores the message and the confirm listener, and onCreateDialog builds an AlertDialog from them
 * whenever the dialog is shown.
 */
package com.lanlera.input.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lanlera.input.R;

import org.jetbrains.annotations.NotNull;

public class AreYouSureDialog extends DialogFragment{
    private String mMessage;
    private DialogInterface.OnClickListener mSureAction;

    private void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    private void setSureAction(DialogInterface.OnClickListener mSureAction) {
        this.mSureAction = mSureAction;
    }
    /**
     * The message and listener go straight into fields, not into an arguments bundle, so they
     * survive only while this same instance lives.
     */
    public static AreYouSureDialog newInstance(String message, DialogInterface.OnClickListener sureAction){
        AreYouSureDialog dialog = new AreYouSureDialog();
        dialog.setMessage(message);
        dialog.setSureAction(sureAction);
        // The action can't be saved in a bundle, so the instance is kept across rotation.
        dialog.setRetainInstance(true);
        return dialog;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)//设置显示的内容
                .setPositiveButton(getString(R.string.confirm),mSureAction)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        return alertDialog;
    }
}
