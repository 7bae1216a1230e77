/*
 * A text view that cycles through three sort-like states when tapped. Each state sets the text
 * colour and can set a right-hand drawable. The state is read from XML attributes or set by
 * setStatus, and updateView turns it into colour and drawable. Clicks move to the next state, tell
 * the listener, then redraw. onDraw centers the text together with its right drawable inside the
 * view's width.
 */
package com.lanlera.input.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cb.xlibrary.utils.XDensityUtils;

import com.lanlera.input.R;

public class FilterTextView extends AppCompatTextView {

    /**
     * The only states that update the view or advance on click are 0, 1 and 2. A click leaves any
     * other value unchanged.
     */
    private int mStatus = 0; // 0 normal, 1 up, 2 down

    private boolean isShowDrawable;
    private int mSelectedColor;
    private int mUnselectedColor;
    private Drawable mSelectedDrawableUp;
    private Drawable mSelectedDrawableDown;
    private Drawable mUnselectedDrawable;
    private onCheckListener onCheckListener;

    public FilterTextView(Context context) {
        this(context, null);
    }

    public FilterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FilterTextView);
        mStatus = array.getInteger(R.styleable.FilterTextView_status, 0);
        isShowDrawable = array.getBoolean(R.styleable.FilterTextView_isShowDrawable, false);
        // If the attributes are missing, selected text uses the built-in orange ARGB value and
        // unselected text is black.
        mSelectedColor = array.getColor(R.styleable.FilterTextView_selectedColor, 0xFFFE4F02);
        mUnselectedColor = array.getColor(R.styleable.FilterTextView_unselectedColor, Color.BLACK);

        // The drawables are read only when isShowDrawable is true. Otherwise they stay null, and
        // updateView never applies them.
        if (isShowDrawable) {
            mSelectedDrawableUp = array.getDrawable(R.styleable.FilterTextView_selectedDrawableUp);
            mSelectedDrawableDown = array.getDrawable(R.styleable.FilterTextView_selectedDrawableDown);
            mUnselectedDrawable = array.getDrawable(R.styleable.FilterTextView_unselectedDrawable);
        }

        array.recycle();

        // This runs after the attributes are read, so the first frame already shows the XML
        // status.
        updateView();

        setCompoundDrawablePadding(XDensityUtils.dp2px(context, 2.0F));
        // A click cycles 0 to 1 to 2 and back to 0. The listener gets the new status before the
        // colours change.
        setOnClickListener(v -> {
            if (mStatus == 0) {
                mStatus = 1;
            } else if (mStatus ==1) {
                mStatus = 2;
            } else if (mStatus == 2) {
                mStatus = 0;
            }
            if (onCheckListener != null){
                onCheckListener.onCheck(mStatus);
            }
            updateView();
        });
    }

    private void updateView() {
        switch (mStatus) {
            case 0:
                setTextColor(mUnselectedColor);
                if (isShowDrawable)
                    setCompoundDrawablesWithIntrinsicBounds(null, null, mUnselectedDrawable, null);
                break;
            case 1:
                setTextColor(mSelectedColor);
                if (isShowDrawable)
                setCompoundDrawablesWithIntrinsicBounds(null, null, mSelectedDrawableUp, null);
                break;
            case 2:
                setTextColor(mSelectedColor);
                if (isShowDrawable)
                setCompoundDrawablesWithIntrinsicBounds(null, null, mSelectedDrawableDown, null);
                break;
            default:
                break;
        }
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Unlike a click, setStatus does not notify onCheckListener.
     */
    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
        updateView();
    }

    public void  setOnCheckListener(onCheckListener onCheckListener){
        this.onCheckListener = onCheckListener;
    }
    @Override
    protected void onDraw(Canvas canvas) {

        Drawable[] drawables = getCompoundDrawables();
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        if (drawables != null) {
            Drawable drawableRight = drawables[2];
            if (drawableRight != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableRight.getIntrinsicWidth();
                // Example: a view 200 wide, text 60, drawable 20 and padding 4 gives a body of 84.
                // The right padding of 116 packs the content to the left, and a translate of 58
                // shifts it so the body is centered.
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }

    public interface onCheckListener{
        void onCheck(int status);
    }
}
