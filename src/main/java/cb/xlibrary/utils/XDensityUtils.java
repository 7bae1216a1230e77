/*
 * At density 1.5, 3 dp is 4.5 px, and adding 0.5 before truncating gives 5.
 */
package cb.xlibrary.utils;

import android.content.Context;

public class XDensityUtils {

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
