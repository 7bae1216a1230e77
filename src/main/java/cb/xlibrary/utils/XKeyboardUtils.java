/*
 * Closes the soft keyboard through InputMethodManager, which needs the window token of some view
 * in the activity's window.
 */
package cb.xlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class XKeyboardUtils {

    /**
     * Hides the soft keyboard shown for the activity's focused view (the window itself when nothing
     * has focus).
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view belongs to the same window, so its token serves when no view has
            // focus.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
