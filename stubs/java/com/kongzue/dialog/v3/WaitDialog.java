// Stand-in for the Kongzue DialogV3 WaitDialog (not served on Maven Central): a TipDialog with a
// spinning sign that stays until doDismiss().
package com.kongzue.dialog.v3;

import androidx.appcompat.app.AppCompatActivity;

public class WaitDialog extends TipDialog {
    private WaitDialog(AppCompatActivity activity, CharSequence msg) {
        super(activity, msg, null);
    }

    public static WaitDialog show(AppCompatActivity activity, String msg) {
        return new WaitDialog(activity, msg);
    }
}
