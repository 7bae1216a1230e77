// Stand-in for the Kongzue DialogV3 TipDialog (not served on Maven Central): a small dark box with a
// sign for the type and the message, closing itself after the tip time.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;

public class TipDialog {
    public enum TYPE {SUCCESS, WARNING, ERROR}

    /** One tip at a time, as in DialogV3: a new tip (or wait) replaces the one showing in its activity. */
    private static TipDialog showing;
    private final AppCompatActivity activity;

    private final Dialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = this::doDismiss;
    private OnDismissListener onDismissListener;

    /** A null type shows a spinning wait sign. */
    TipDialog(AppCompatActivity activity, CharSequence msg, TYPE type) {
        this.activity = activity;
        float dp = activity.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth((int) (120 * dp));
        box.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (16 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(12 * dp);
        box.setBackground(background);
        View sign;
        if (type == null) {
            sign = new ProgressBar(activity);
        } else {
            TextView mark = new TextView(activity);
            mark.setText(type == TYPE.SUCCESS ? "\u2713" : type == TYPE.WARNING ? "!" : "\u2715");
            mark.setTextSize(36);
            mark.setTextColor(Color.WHITE);
            sign = mark;
        }
        box.addView(sign);
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(activity);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, (int) (8 * dp), 0, 0);
            box.addView(text);
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(d -> {
            if (showing == this) showing = null;
            handler.removeCallbacks(dismiss);
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
        if (showing != null && showing.activity == activity) showing.doDismiss();
        showing = this;
        dialog.show();
    }

    public static TipDialog show(AppCompatActivity activity, CharSequence msg, TYPE type) {
        return new TipDialog(activity, msg, type).setTipTime(1500);
    }

    /** Closes the tip after the given milliseconds. */
    public TipDialog setTipTime(int ms) {
        handler.removeCallbacks(dismiss);
        handler.postDelayed(dismiss, ms);
        return this;
    }

    public TipDialog setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public void doDismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
