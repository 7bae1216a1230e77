/*
 * Joins two hour-and-minute wheel pairs, inflated from one layout, into a single LinearLayout. The
 * constructor inflates the layout, then initChild finds the four wheels and wires their listeners,
 * then initAttrs reads one set of HourAndMinutePicker attributes and applies the same values to
 * both pairs. Only the first pair's wheels call back into this view, and onTimeSelected then
 * reports the first pair's current positions to the OnTimeSelectedListener. Each styling and time
 * setter has a twin ending in 2 that targets the second pair instead.
 */
package cb.xlibrary.picker.time;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.cb.xlibrary.R;

/**
 * Implements both wheel listener interfaces so the first pair's hour and minute wheels can pass
 * `this` as their callback.
 */
public class TimeIntervalPicker extends LinearLayout implements HourPicker.OnHourSelectedListener,
        MinutePicker.OnMinuteSelectedListener{
    /**
     * First-pair hour wheel; a change here triggers onTimeSelected through onHourSelected.
     */
    private HourPicker mHourPicker;
    private MinutePicker mMinutePicker;
    /**
     * Stays null until setOnTimeSelectedListener is called, and onTimeSelected checks for null
     * before each dispatch.
     */
    private OnTimeSelectedListener mOnTimeSelectedListener;
    /**
     * Second-pair hour wheel; it gets a no-op listener in initChild, so its changes are read only
     * through getHour2 or getHourPicker2.
     */
    private HourPicker mHourPicker2;
    /**
     * Minute wheel of the second pair. Like mHourPicker2, its changes never reach
     * OnTimeSelectedListener.
     */
    private MinutePicker mMinutePicker2;

    /**
     * Chains down with null attrs, so initAttrs returns at once and the wheels keep whatever
     * defaults the inflated layout gives them.
     */
    public TimeIntervalPicker(Context context) {
        this(context, null);
    }

    /**
     * Passes defStyleAttr 0, so no theme default style is looked up.
     */
    public TimeIntervalPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeIntervalPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaching to `this` makes the four wheels children of this view, which findViewById in
        // initChild needs.
        LayoutInflater.from(context).inflate(R.layout.layout_interval_chose_time_cblibrary, this);

        // initChild must run before initAttrs, because every setter called from initAttrs
        // dereferences the picker fields that initChild assigns.
        initChild();
        initAttrs(context, attrs);
    }

    /**
     * Ignores the hour argument and re-reads both first-pair wheels, so the listener always gets
     * the current hour and minute together.
     */
    @Override
    public void onHourSelected(int hour) {
        onTimeSelected();
    }


    /**
     * Same as onHourSelected: the minute argument is dropped in favour of reading both wheels.
     */
    @Override
    public void onMinuteSelected(int minute) {
        onTimeSelected();
    }

    /**
     * Reads the attributes once and pushes each value to both pairs, so there are no separate XML
     * attributes for the second pair.
     */
    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        // Fallback values come from the library's own dimen and color resources when an attribute
        // is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HourAndMinutePicker);
        int itemTextSize = array.getDimensionPixelSize(R.styleable.HourAndMinutePicker_itemTextSize,
                getResources().getDimensionPixelSize(R.dimen.WheelItemTextSize_cblibrary));
        // Unset item text color falls back to opaque black.
        int itemTextColor = array.getColor(R.styleable.HourAndMinutePicker_itemTextColor, 0xFF000000);
        boolean textGradual = array.getBoolean(R.styleable.HourAndMinutePicker_textGradual, true);
        boolean wheelCyclic = array.getBoolean(R.styleable.HourAndMinutePicker_wheelCyclic, true);
        // Falls back to 2 when the attribute is not set.
        int halfVisibleItemCount = array.getInteger(R.styleable.HourAndMinutePicker_halfVisibleItemCount, 2);
        int selectedTextColor = array.getColor(R.styleable.HourAndMinutePicker_selectedTextColor,
                getResources().getColor(R.color.datepicker_selectedTextColor_cblibrary));
        int selectedTextSize = array.getDimensionPixelSize(R.styleable.HourAndMinutePicker_selectedTextSize,
                getResources().getDimensionPixelSize(R.dimen.WheelSelectedItemTextSize_cblibrary));
        int itemWidthSpace = array.getDimensionPixelSize(R.styleable.HourAndMinutePicker_itemWidthSpace,
                getResources().getDimensionPixelOffset(R.dimen.WheelItemWidthSpace_cblibrary));
        int itemHeightSpace = array.getDimensionPixelSize(R.styleable.HourAndMinutePicker_itemHeightSpace,
                getResources().getDimensionPixelOffset(R.dimen.WheelItemHeightSpace_cblibrary));
        boolean zoomInSelectedItem = array.getBoolean(R.styleable.HourAndMinutePicker_zoomInSelectedItem, true);
        boolean showCurtain = array.getBoolean(R.styleable.HourAndMinutePicker_wheelCurtain, false);
        // Unset curtain color falls back to opaque white.
        int curtainColor = array.getColor(R.styleable.HourAndMinutePicker_wheelCurtainColor, 0xFFFFFFFF);
        boolean showCurtainBorder = array.getBoolean(R.styleable.HourAndMinutePicker_wheelCurtainBorder, true);
        int curtainBorderColor = array.getColor(R.styleable.HourAndMinutePicker_wheelCurtainBorderColor,
                getResources().getColor(R.color.datepicker_divider_cblibrary));
        // Recycled only after every value has been copied into locals, since a TypedArray must not
        // be read after recycle.
        array.recycle();

        // Applies the values to the first pair.
        setTextSize(itemTextSize);
        setTextColor(itemTextColor);
        setTextGradual(textGradual);
        setCyclic(wheelCyclic);
        setHalfVisibleItemCount(halfVisibleItemCount);
        setSelectedItemTextColor(selectedTextColor);
        setSelectedItemTextSize(selectedTextSize);
        setItemWidthSpace(itemWidthSpace);
        setItemHeightSpace(itemHeightSpace);
        setZoomInSelectedItem(zoomInSelectedItem);
        setShowCurtain(showCurtain);
        setCurtainColor(curtainColor);
        setShowCurtainBorder(showCurtainBorder);
        setCurtainBorderColor(curtainBorderColor);

        // Applies the same values to the second pair, so both pairs start out styled alike.
        setTextSize2(itemTextSize);
        setTextColor2(itemTextColor);
        setTextGradual2(textGradual);
        setCyclic2(wheelCyclic);
        setHalfVisibleItemCount2(halfVisibleItemCount);
        setSelectedItemTextColor2(selectedTextColor);
        setSelectedItemTextSize2(selectedTextSize);
        setItemWidthSpace2(itemWidthSpace);
        setItemHeightSpace2(itemHeightSpace);
        setZoomInSelectedItem2(zoomInSelectedItem);
        setShowCurtain2(showCurtain);
        setCurtainColor2(curtainColor);
        setShowCurtainBorder2(showCurtainBorder);
        setCurtainBorderColor2(curtainBorderColor);


    }

    /**
     * The casts assume each layout id resolves to the matching picker type; a missing id leaves a
     * null field and the listener calls below throw.
     */
    private void initChild() {
        mHourPicker = (HourPicker) findViewById(R.id.hourPicker_layout_time);
        mHourPicker2 = (HourPicker) findViewById(R.id.hourPicker_layout_time2);
        mHourPicker.setOnHourSelectedListener(this);
        // A no-op listener, so second-pair hour changes never reach onTimeSelected.
        mHourPicker2.setOnHourSelectedListener(new HourPicker.OnHourSelectedListener() {
            @Override
            public void onHourSelected(int hour) {

            }
        });

        mMinutePicker = (MinutePicker) findViewById(R.id.minutePicker_layout_time);
        mMinutePicker2 = (MinutePicker) findViewById(R.id.minutePicker_layout_time2);
        mMinutePicker.setOnMinuteSelectedListener(this);
        // A no-op listener for the second minute wheel, matching the one on mHourPicker2.
        mMinutePicker2.setOnMinuteSelectedListener(new MinutePicker.OnMinuteSelectedListener() {
            @Override
            public void onMinuteSelected(int minute) {

            }
        });
    }

    /**
     * Reports only the first pair's positions, read at the moment of the call.
     */
    private void onTimeSelected() {
        if (mOnTimeSelectedListener != null) {
            mOnTimeSelectedListener.onTimeSelected(getHour(), getMinute());
        }
    }

    /**
     * Sets both pairs with smooth fixed to true; use the three-argument forms to jump without
     * animation.
     */
    public void setTime(int hour, int minute,int hour2, int minute2) {
        setTime(hour, minute, true);
        setTime2(hour2, minute2, true);
    }

    /**
     * Sets the hour wheel before the minute wheel, both with the same smooth flag.
     */
    public void setTime(int hour, int minute, boolean smooth) {
        mHourPicker.setSelectedHour(hour, smooth);
        mMinutePicker.setSelectedMinute(minute, smooth);
    }

    /**
     * Second-pair version of setTime.
     */
    public void setTime2(int hour, int minute,  boolean smooth) {
        mHourPicker2.setSelectedHour(hour, smooth);
        mMinutePicker2.setSelectedMinute(minute, smooth);
    }

    /**
     * Returns the wheel's current position rather than a separately stored hour, so it reflects
     * the wheel whenever it is read.
     */
    public int getHour() {
        return mHourPicker.getCurrentPosition();
    }

    /**
     * Position of the second hour wheel.
     */
    public int getHour2() {
        return mHourPicker2.getCurrentPosition();
    }

    public int getMinute() {
        return mMinutePicker.getCurrentPosition();
    }

    /**
     * Position of the second minute wheel.
     */
    public int getMinute2() {
        return mMinutePicker2.getCurrentPosition();
    }

    /**
     * Exposes the wheel itself for settings this view does not wrap.
     */
    public HourPicker getHourPicker() {
        return mHourPicker;
    }

    public HourPicker getHourPicker2() {
        return mHourPicker2;
    }

    public MinutePicker getMinutePicker() {
        return mMinutePicker;
    }
    public MinutePicker getMinutePicker2() {
        return mMinutePicker2;
    }

    /**
     * Each setter from here on forwards one value to both wheels of a pair; the version ending in
     * 2 does the same for the second pair.
     */
    public void setTextColor(@ColorInt int textColor) {
        mHourPicker.setTextColor(textColor);
        mMinutePicker.setTextColor(textColor);
    }

    public void setTextColor2(@ColorInt int textColor) {
        mHourPicker2.setTextColor(textColor);
        mMinutePicker2.setTextColor(textColor);
    }


    /**
     * Text size in pixels, as initAttrs passes values from getDimensionPixelSize.
     */
    public void setTextSize(int textSize) {
        mHourPicker.setTextSize(textSize);
        mMinutePicker.setTextSize(textSize);
    }

    public void setTextSize2(int textSize) {
        mHourPicker2.setTextSize(textSize);
        mMinutePicker2.setTextSize(textSize);
    }


    public void setSelectedItemTextColor(@ColorInt int textColor) {
        mHourPicker.setSelectedItemTextColor(textColor);
        mMinutePicker.setSelectedItemTextColor(textColor);
    }

    public void setSelectedItemTextColor2(@ColorInt int textColor) {
        mHourPicker2.setSelectedItemTextColor(textColor);
        mMinutePicker2.setSelectedItemTextColor(textColor);
    }

    public void setSelectedItemTextSize(int textSize) {
        mHourPicker.setSelectedItemTextSize(textSize);
        mMinutePicker.setSelectedItemTextSize(textSize);
    }

    public void setSelectedItemTextSize2(int textSize) {
        mHourPicker2.setSelectedItemTextSize(textSize);
        mMinutePicker2.setSelectedItemTextSize(textSize);
    }


    /**
     * The same count goes to the hour and minute wheels of the first pair.
     */
    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        mHourPicker.setHalfVisibleItemCount(halfVisibleItemCount);
        mMinutePicker.setHalfVisibleItemCount(halfVisibleItemCount);
    }

    public void setHalfVisibleItemCount2(int halfVisibleItemCount) {
        mHourPicker2.setHalfVisibleItemCount(halfVisibleItemCount);
        mMinutePicker2.setHalfVisibleItemCount(halfVisibleItemCount);
    }

    public void setItemWidthSpace(int itemWidthSpace) {
        mHourPicker.setItemWidthSpace(itemWidthSpace);
        mMinutePicker.setItemWidthSpace(itemWidthSpace);
    }

    public void setItemWidthSpace2(int itemWidthSpace) {
        mHourPicker2.setItemWidthSpace(itemWidthSpace);
        mMinutePicker2.setItemWidthSpace(itemWidthSpace);
    }

    public void setItemHeightSpace(int itemHeightSpace) {
        mHourPicker.setItemHeightSpace(itemHeightSpace);
        mMinutePicker.setItemHeightSpace(itemHeightSpace);
    }

    public void setItemHeightSpace2(int itemHeightSpace) {
        mHourPicker2.setItemHeightSpace(itemHeightSpace);
        mMinutePicker2.setItemHeightSpace(itemHeightSpace);
    }


    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        mHourPicker.setZoomInSelectedItem(zoomInSelectedItem);
        mMinutePicker.setZoomInSelectedItem(zoomInSelectedItem);
    }

    public void setZoomInSelectedItem2(boolean zoomInSelectedItem) {
        mHourPicker2.setZoomInSelectedItem(zoomInSelectedItem);
        mMinutePicker2.setZoomInSelectedItem(zoomInSelectedItem);
    }


    /**
     * Cyclic is on by default when set from XML.
     */
    public void setCyclic(boolean cyclic) {
        mHourPicker.setCyclic(cyclic);
        mMinutePicker.setCyclic(cyclic);
    }

    public void setCyclic2(boolean cyclic) {
        mHourPicker2.setCyclic(cyclic);
        mMinutePicker2.setCyclic(cyclic);
    }


    public void setTextGradual(boolean textGradual) {
        mHourPicker.setTextGradual(textGradual);
        mMinutePicker.setTextGradual(textGradual);
    }

    public void setTextGradual2(boolean textGradual) {
        mHourPicker2.setTextGradual(textGradual);
        mMinutePicker2.setTextGradual(textGradual);
    }

    /**
     * Curtain is off by default when set from XML, while its border defaults to on.
     */
    public void setShowCurtain(boolean show){
        mHourPicker.setShowCurtain(show);
        mMinutePicker.setShowCurtain(show);
    }
    public void setShowCurtain2(boolean show){
        mHourPicker2.setShowCurtain(show);
        mMinutePicker2.setShowCurtain(show);
    }

    public void setCurtainColor(@ColorInt int color){
        mHourPicker.setCurtainColor(color);
        mMinutePicker.setCurtainColor(color);
    }

    public void setCurtainColor2(@ColorInt int color){
        mHourPicker2.setCurtainColor(color);
        mMinutePicker2.setCurtainColor(color);
    }

    public void setShowCurtainBorder(boolean show){
        mHourPicker.setShowCurtainBorder(show);
        mMinutePicker.setShowCurtainBorder(show);
    }

    public void setShowCurtainBorder2(boolean show){
        mHourPicker2.setShowCurtainBorder(show);
        mMinutePicker2.setShowCurtainBorder(show);
    }

    /**
     * Border color defaults to the library divider color when set from XML.
     */
    public void setCurtainBorderColor(@ColorInt int color){
        mHourPicker.setCurtainBorderColor(color);
        mMinutePicker.setCurtainBorderColor(color);
    }
    public void setCurtainBorderColor2(@ColorInt int color){
        mHourPicker2.setCurtainBorderColor(color);
        mMinutePicker2.setCurtainBorderColor(color);
    }

    /**
     * Unlike the other setters, the hour and minute wheels get different values here: one text
     * each.
     */
    public void setIndicatorText(String hourText, String minuteText) {
        mHourPicker.setIndicatorText(hourText);
        mMinutePicker.setIndicatorText(minuteText);
    }

    /**
     * Second-pair version, taking a separate text for each wheel.
     */
    public void setIndicatorText2(String hourText, String minuteText) {
        mHourPicker2.setIndicatorText(hourText);
        mMinutePicker2.setIndicatorText(minuteText);
    }


    /**
     * Not called from initAttrs, so indicator color and size keep the wheels' own defaults unless
     * set here.
     */
    public void setIndicatorTextColor(@ColorInt int indicatorTextColor) {
        mHourPicker.setIndicatorTextColor(indicatorTextColor);
        mMinutePicker.setIndicatorTextColor(indicatorTextColor);
    }

    public void setIndicatorTextColor2(@ColorInt int indicatorTextColor) {
        mHourPicker2.setIndicatorTextColor(indicatorTextColor);
        mMinutePicker2.setIndicatorTextColor(indicatorTextColor);
    }


    public void setIndicatorTextSize(int indicatorTextSize) {
        mHourPicker.setIndicatorTextSize(indicatorTextSize);
        mMinutePicker.setIndicatorTextSize(indicatorTextSize);
    }

    public void setIndicatorTextSize2(int indicatorTextSize) {
        mHourPicker2.setIndicatorTextSize(indicatorTextSize);
        mMinutePicker2.setIndicatorTextSize(indicatorTextSize);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications, since onTimeSelected checks
     * for null.
     */
    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        mOnTimeSelectedListener = listener;
    }

    /**
     * Receives first-pair positions only; the second pair's values must be read through getHour2
     * and getMinute2.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(int hour, int minute);
    }
}
