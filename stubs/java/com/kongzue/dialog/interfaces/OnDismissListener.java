// Stand-in for Kongzue DialogV3's OnDismissListener (com.kongzue.dialog, not served on Maven Central).
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
