/*
 * Puts 60 Integer items into the base wheel when it is built and turns every settled selection
 * into a callback with the minute as an int. setSelectedMinute uses the minute directly as the
 * position, so no mapping is kept.
 */
package cb.xlibrary.picker.time;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import cb.xlibrary.picker.WheelPicker;

/**
 * A wheel of the minutes 0 to 59, shown with two digits; the position of an item is its minute.
 */
public class MinutePicker extends WheelPicker<Integer> {
    private OnMinuteSelectedListener mOnMinuteSelectedListener;

    public MinutePicker(Context context) {
        this(context, null);
    }

    public MinutePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        List<Integer> minutes = new ArrayList<>();
        for (int minute = 0; minute < 60; minute++) {
            minutes.add(minute);
        }
        setDataList(minutes);
    }

    @Override
    protected String getItemText(Integer item) {
        // Two-digit text: 5 is drawn as "05" and 42 as "42".
        return item < 10 ? "0" + item : String.valueOf(item);
    }

    /**
     * The first selection of minute 0 reports nothing, since the wheel already starts there and
     * only a change of item is reported.
     */
    public void setSelectedMinute(int minute, boolean smoothScroll) {
        setCurrentPosition(minute, smoothScroll);
    }

    public void setOnMinuteSelectedListener(OnMinuteSelectedListener onMinuteSelectedListener) {
        mOnMinuteSelectedListener = onMinuteSelectedListener;
    }

    @Override
    protected void onItemSelected(Integer item, int position) {
        // The selected Integer is unboxed into the callback; without a listener nothing happens.
        if (mOnMinuteSelectedListener != null) {
            mOnMinuteSelectedListener.onMinuteSelected(item);
        }
    }

    public interface OnMinuteSelectedListener {
        void onMinuteSelected(int minute);
    }
}
