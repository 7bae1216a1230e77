/*
 * Everything hangs on one number, mScrollOffsetY. A drag changes it directly. Flings, snaps and
 * smooth selection hand it to a Scroller, which mScrollRunnable polls on the main thread about
 * every 16 ms. When the Scroller stops, settle rounds the offset to the nearest item, wraps or
 * clamps the index, pins the offset to that item and reports it only if the index changed.
 * updateItemSize computes the row height and widest text that onMeasure and onDraw rely on, and
 * every size setter and setDataList call it. In cyclic mode the list must not be empty, because
 * onDraw and settle take floorMod by its size, which throws ArithmeticException on zero.
 */
package cb.xlibrary.picker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.cb.xlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the item in the middle row is the selected one. Dragging scrolls the
 * wheel, a fling keeps it turning, and it always comes to rest on an item; each time it rests on a
 * different item, onItemSelected is called.
 */
public abstract class WheelPicker<T> extends View {
    private final List<T> mDataList = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurtainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mTextColor = Color.BLACK;
    private int mTextSize;
    private int mSelectedItemTextColor;
    private int mSelectedItemTextSize;
    /**
     * Rows shown above and below the middle one; with 2, five rows are visible and onMeasure asks
     * for five item heights.
     */
    private int mHalfVisibleItemCount = 2;
    private int mItemWidthSpace;
    /**
     * Added to the text's line height in updateItemSize to give mItemHeight.
     */
    private int mItemHeightSpace;
    private boolean mZoomInSelectedItem = true;
    /**
     * Cyclic wraps indices with floorMod so the first item follows the last; otherwise drags are
     * clamped between minOffset and maxOffset.
     */
    private boolean mCyclic = true;
    private boolean mTextGradual = true;
    private boolean mShowCurtain = false;
    private int mCurtainColor = Color.WHITE;
    private boolean mShowCurtainBorder = true;
    private int mCurtainBorderColor;
    private String mIndicatorText;
    private int mIndicatorTextColor;
    /** 0 until set: the indicator then takes the item text size. */
    private int mIndicatorTextSize;

    /**
     * Widest item text, measured at the larger of the two text sizes so the enlarged middle item
     * still fits.
     */
    private int mTextMaxWidth;
    private int mItemHeight;
    /**
     * Vertical offset of the items: item i is centred at (middle row centre + i * mItemHeight +
     * mScrollOffsetY), so the selected item i rests at -i * mItemHeight.
     */
    private int mScrollOffsetY;
    /**
     * Index reported by the last settle; it starts at 0 without any callback.
     */
    private int mCurrentPosition;

    private final Scroller mScroller;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private int mLastY;

    /**
     * Moves the offset one Scroller step per frame, and calls settle once the Scroller reports it
     * is done. Touches and setCurrentPosition remove it before starting anew, so only one loop
     * runs at a time.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScrollOffsetY = mScroller.getCurrY();
                invalidate();
                mHandler.postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };

    public WheelPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        mTextSize = res.getDimensionPixelSize(R.dimen.WheelItemTextSize_cblibrary);
        mSelectedItemTextSize = res.getDimensionPixelSize(R.dimen.WheelSelectedItemTextSize_cblibrary);
        mItemWidthSpace = res.getDimensionPixelOffset(R.dimen.WheelItemWidthSpace_cblibrary);
        mItemHeightSpace = res.getDimensionPixelOffset(R.dimen.WheelItemHeightSpace_cblibrary);
        mSelectedItemTextColor = res.getColor(R.color.datepicker_selectedTextColor_cblibrary);
        mCurtainBorderColor = res.getColor(R.color.datepicker_divider_cblibrary);
        mIndicatorTextColor = mSelectedItemTextColor;
        // Items are centred on their x; the indicator starts at its x and runs to the right.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setTextAlign(Paint.Align.LEFT);

        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * mCurrentPosition is kept and the offset is recomputed from it at the new item height;
     * onItemSelected is not called here.
     */
    protected void setDataList(List<T> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        updateItemSize();
    }

    /**
     * The text drawn for an item.
     */
    protected String getItemText(T item) {
        return String.valueOf(item);
    }

    /**
     * Called when the wheel comes to rest on a different item.
     */
    protected abstract void onItemSelected(T item, int position);

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Selects the item at position, turning the wheel there when smooth (the selection counts once
     * the wheel rests), or at once otherwise.
     */
    protected void setCurrentPosition(int position, boolean smooth) {
        // Stops any running turn so the new one starts from the offset as it is now.
        mHandler.removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
        if (smooth) {
            // Nearest item to the middle, not wrapped: in cyclic mode it can lie outside 0 to
            // size-1 until the next settle.
            int from = Math.round(-mScrollOffsetY / (float) mItemHeight);
            int target = position;
            if (mCyclic) {
                // The shorter way round the wheel.
                int size = mDataList.size();
                int delta = Math.floorMod(position - from, size);
                // With 24 items, from 22 to position 1: floorMod(1 - 22, 24) = 3, which is not
                // over 12, so target = 25. The wheel moves three rows forward instead of 21 back,
                // and settle later wraps 25 to 1.
                target = from + (delta > size / 2 ? delta - size : delta);
            }
            mScroller.startScroll(0, mScrollOffsetY, 0, -target * mItemHeight - mScrollOffsetY);
            mHandler.post(mScrollRunnable);
        } else {
            // Without the Scroller the offset jumps to the item and settle reports it at once; an
            // out-of-range position is wrapped in cyclic mode and clamped otherwise.
            mScrollOffsetY = -position * mItemHeight;
            settle();
        }
    }

    /**
     * Puts the wheel exactly on the item nearest to the current offset and reports it if it
     * changed.
     */
    private void settle() {
        int size = mDataList.size();
        // With mItemHeight 60, offset -95 gives 1.58, which rounds to 2, and -89 gives 1.48, which
        // rounds to 1.
        int position = Math.round(-mScrollOffsetY / (float) mItemHeight);
        // Cyclic offsets can lie turns away, so floorMod maps them into 0 to size-1 (-1 becomes
        // size-1); otherwise the index is held at the first or last item.
        position = mCyclic ? Math.floorMod(position, size) : Math.max(0, Math.min(size - 1, position));
        // Pinning the offset to the wrapped index also pulls a cyclic offset back into the first
        // turn, so it can't creep toward the int limits over many turns.
        mScrollOffsetY = -position * mItemHeight;
        invalidate();
        // Only a change of index is reported; resting again on the same item, or first selecting
        // item 0, calls nothing.
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            onItemSelected(mDataList.get(position), position);
        }
    }

    private void updateItemSize() {
        // Measuring at the larger size makes the row height and width fit the enlarged middle
        // item; onDraw sets the paint size again for each row.
        mTextPaint.setTextSize(Math.max(mTextSize, mSelectedItemTextSize));
        mTextMaxWidth = 0;
        for (T item : mDataList) {
            mTextMaxWidth = Math.max(mTextMaxWidth, (int) mTextPaint.measureText(getItemText(item)));
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // FontMetrics.top is negative, so bottom - top is the full line height: top -30, bottom 8
        // and spacing 20 give 38 + 20 = 58.
        mItemHeight = (int) (metrics.bottom - metrics.top) + mItemHeightSpace;
        // Recomputes the offset from the index so the same item stays in the middle when the
        // height changes.
        mScrollOffsetY = -mCurrentPosition * mItemHeight;
        requestLayout();
        invalidate();
    }

    private int minOffset() {
        // Cyclic bounds are half the int range, leaving room to add a drag or Scroller travel
        // without overflow. Otherwise the last item's offset is the lowest and item 0's offset, 0,
        // the highest.
        return mCyclic ? Integer.MIN_VALUE / 2 : -(mDataList.size() - 1) * mItemHeight;
    }

    private int maxOffset() {
        return mCyclic ? Integer.MAX_VALUE / 2 : 0;
    }

    private int snap(int offset) {
        // Rounds to the nearest multiple of mItemHeight; with 60, -95 snaps to -120 and -89 to
        // -60.
        return Math.round(offset / (float) mItemHeight) * mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int indicatorWidth = 0;
        if (mIndicatorText != null) {
            mIndicatorPaint.setTextSize(mIndicatorTextSize > 0 ? mIndicatorTextSize : mTextSize);
            indicatorWidth = (int) mIndicatorPaint.measureText(mIndicatorText);
        }
        // The indicator's width is kept on both sides so the items stay centred.
        int width = mTextMaxWidth + mItemWidthSpace + indicatorWidth * 2 + getPaddingLeft() + getPaddingRight();
        // mItemHeight 60 with 2 half-visible rows gives 5 * 60 = 300 plus the vertical padding;
        // resolveSize then fits both sizes to the parent's measure specs.
        int height = mItemHeight * (mHalfVisibleItemCount * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre of the area inside the padding; the middle row spans mItemHeight around centerY.
        int centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
        int centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
        int selectedTop = centerY - mItemHeight / 2;
        int selectedBottom = selectedTop + mItemHeight;

        if (mShowCurtain) {
            mCurtainPaint.setStyle(Paint.Style.FILL);
            mCurtainPaint.setColor(mCurtainColor);
            canvas.drawRect(getPaddingLeft(), selectedTop, getWidth() - getPaddingRight(), selectedBottom, mCurtainPaint);
        }
        if (mShowCurtainBorder) {
            mCurtainPaint.setStyle(Paint.Style.STROKE);
            mCurtainPaint.setColor(mCurtainBorderColor);
            canvas.drawLine(getPaddingLeft(), selectedTop, getWidth() - getPaddingRight(), selectedTop, mCurtainPaint);
            canvas.drawLine(getPaddingLeft(), selectedBottom, getWidth() - getPaddingRight(), selectedBottom, mCurtainPaint);
        }

        int size = mDataList.size();
        // Drawing one extra row beyond each visible edge fills rows that are only partly scrolled
        // into view.
        int middle = Math.round(-mScrollOffsetY / (float) mItemHeight);
        for (int i = middle - mHalfVisibleItemCount - 1; i <= middle + mHalfVisibleItemCount + 1; i++) {
            int index = i;
            if (mCyclic) {
                index = Math.floorMod(i, size);
            } else if (i < 0 || i >= size) {
                continue;
            }
            // With offset -120 and height 60, item 2 lands exactly on centerY, since 2 * 60 - 120
            // = 0.
            int itemCenterY = centerY + i * mItemHeight + mScrollOffsetY;
            int distance = Math.abs(itemCenterY - centerY);
            float textSize = mTextSize;
            if (mZoomInSelectedItem && distance < mItemHeight) {
                // Size falls linearly from the selected size at the centre to the normal size one
                // row away; sizes 20 and 16 give 18 at half a row.
                textSize = mSelectedItemTextSize + (mTextSize - mSelectedItemTextSize) * distance / (float) mItemHeight;
            }
            // The colour switches at half a row, the same point where settle's rounding moves to
            // the next item.
            int color = distance < mItemHeight / 2 ? mSelectedItemTextColor : mTextColor;
            mTextPaint.setTextSize(textSize);
            mTextPaint.setColor(color);
            if (mTextGradual) {
                // Fades out towards the edges of the visible rows.
                float fraction = 1f - distance / (float) (mItemHeight * (mHalfVisibleItemCount + 1));
                // setColor above resets the alpha for each row, so one row's fade never carries
                // into the next. With 2 half-visible rows the fraction reaches 0 three rows from
                // the centre, where only the extra rows lie.
                mTextPaint.setAlpha((int) (Color.alpha(color) * Math.max(0f, fraction)));
            }
            // ascent is negative and descent positive, so subtracting their mean centres the
            // glyphs vertically on itemCenterY.
            float baseline = itemCenterY - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
            canvas.drawText(getItemText(mDataList.get(index)), centerX, baseline, mTextPaint);
        }

        if (mIndicatorText != null) {
            mIndicatorPaint.setTextSize(mIndicatorTextSize > 0 ? mIndicatorTextSize : mTextSize);
            mIndicatorPaint.setColor(mIndicatorTextColor);
            float baseline = centerY - (mIndicatorPaint.ascent() + mIndicatorPaint.descent()) / 2;
            // Just right of the widest item text plus half the width spacing, on the middle row's
            // baseline.
            canvas.drawText(mIndicatorText, centerX + mTextMaxWidth / 2f + mItemWidthSpace / 2f, baseline, mIndicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker serves a gesture from its first event until ACTION_UP or ACTION_CANCEL
        // recycles it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops any fling or snap in place, so the wheel holds where it was
                // grabbed.
                mHandler.removeCallbacks(mScrollRunnable);
                mScroller.forceFinished(true);
                mLastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down raises the offset, which moves the items down and brings
                // lower indices toward the middle.
                int dy = (int) event.getY() - mLastY;
                mLastY += dy;
                // Without cyclic mode a drag stops at the first or last item; the cyclic limits
                // are far out of reach.
                mScrollOffsetY = Math.max(minOffset(), Math.min(maxOffset(), mScrollOffsetY + dy));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the system's maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                // A cancelled gesture ends like a release. Above the minimum fling speed, the
                // fling's end point is moved to the nearest item so it stops on one exactly; a
                // slower release just snaps to the nearest item.
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mScroller.fling(0, mScrollOffsetY, 0, velocity, 0, 0, minOffset(), maxOffset());
                    mScroller.setFinalY(snap(mScroller.getFinalY()));
                } else {
                    mScroller.startScroll(0, mScrollOffsetY, 0, snap(mScrollOffsetY) - mScrollOffsetY);
                }
                // When the Scroller finishes, the runnable calls settle, which reports the item
                // the wheel rests on.
                mHandler.post(mScrollRunnable);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Claims every event, including ACTION_DOWN, so the rest of the gesture is delivered here.
        return true;
    }

    public void setTextColor(@ColorInt int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    /**
     * Size setters go through updateItemSize because the row height and text width depend on them;
     * colour and flag setters only redraw.
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
        updateItemSize();
    }

    public void setSelectedItemTextColor(@ColorInt int selectedItemTextColor) {
        mSelectedItemTextColor = selectedItemTextColor;
        invalidate();
    }

    public void setSelectedItemTextSize(int selectedItemTextSize) {
        mSelectedItemTextSize = selectedItemTextSize;
        updateItemSize();
    }

    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        mHalfVisibleItemCount = halfVisibleItemCount;
        requestLayout();
        invalidate();
    }

    public void setItemWidthSpace(int itemWidthSpace) {
        mItemWidthSpace = itemWidthSpace;
        requestLayout();
        invalidate();
    }

    public void setItemHeightSpace(int itemHeightSpace) {
        mItemHeightSpace = itemHeightSpace;
        updateItemSize();
    }

    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        mZoomInSelectedItem = zoomInSelectedItem;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setTextGradual(boolean textGradual) {
        mTextGradual = textGradual;
        invalidate();
    }

    public void setShowCurtain(boolean showCurtain) {
        mShowCurtain = showCurtain;
        invalidate();
    }

    public void setCurtainColor(@ColorInt int curtainColor) {
        mCurtainColor = curtainColor;
        invalidate();
    }

    public void setShowCurtainBorder(boolean showCurtainBorder) {
        mShowCurtainBorder = showCurtainBorder;
        invalidate();
    }

    public void setCurtainBorderColor(@ColorInt int curtainBorderColor) {
        mCurtainBorderColor = curtainBorderColor;
        invalidate();
    }

    public void setIndicatorText(String indicatorText) {
        mIndicatorText = indicatorText;
        requestLayout();
        invalidate();
    }

    public void setIndicatorTextColor(@ColorInt int indicatorTextColor) {
        mIndicatorTextColor = indicatorTextColor;
        invalidate();
    }

    /**
     * 0 or below falls back to the item text size, in both onMeasure and onDraw.
     */
    public void setIndicatorTextSize(int indicatorTextSize) {
        mIndicatorTextSize = indicatorTextSize;
        requestLayout();
        invalidate();
    }
}
