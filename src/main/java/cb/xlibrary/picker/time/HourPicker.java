/*
 * Fills the base wheel with 24 Integer items at construction and forwards each settled selection
 * to an optional listener. setSelectedHour passes the hour straight through as the position, so no
 * lookup is needed in either direction.
 */
package cb.xlibrary.picker.time;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import cb.xlibrary.picker.WheelPicker;

/**
 * A wheel of the hours 0 to 23, shown with two digits; the position of an item is its hour.
 */
public class HourPicker extends WheelPicker<Integer> {
    private OnHourSelectedListener mOnHourSelectedListener;

    public HourPicker(Context context) {
        this(context, null);
    }

    public HourPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        List<Integer> hours = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            hours.add(hour);
        }
        setDataList(hours);
    }

    @Override
    protected String getItemText(Integer item) {
        // Single digits get a leading zero: 7 becomes "07", while 15 stays "15".
        return item < 10 ? "0" + item : String.valueOf(item);
    }

    /**
     * Choosing hour 0 before any other hour calls no listener, because the wheel starts at
     * position 0 and reports only changes.
     */
    public void setSelectedHour(int hour, boolean smoothScroll) {
        setCurrentPosition(hour, smoothScroll);
    }

    public void setOnHourSelectedListener(OnHourSelectedListener onHourSelectedListener) {
        mOnHourSelectedListener = onHourSelectedListener;
    }

    @Override
    protected void onItemSelected(Integer item, int position) {
        // Passes the boxed item, which unboxes to the hour; with no listener set the selection is
        // dropped.
        if (mOnHourSelectedListener != null) {
            mOnHourSelectedListener.onHourSelected(item);
        }
    }

    public interface OnHourSelectedListener {
        void onHourSelected(int hour);
    }
}
