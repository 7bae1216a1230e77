/*
 * A RelativeLayout that paints a blurred, offset silhouette of its children behind them as a drop
 * shadow. XML attributes or setters fix the radius, distance, angle and color. Each geometry
 * setter recomputes the x/y offset and calls requestLayout, whose override marks the cached shadow
 * stale. dispatchDraw renders the children into an offscreen bitmap, turns their alpha into a
 * tinted, blurred copy shifted by the offset, draws that bitmap onto the real canvas, and then
 * draws the children normally on top. Measuring must come before drawing because the bitmap size
 * comes from the measured bounds.
 */
package com.lanlera.input.softkeyboard.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.FloatRange;

import com.lanlera.input.R;

public class AutoShadowLayout extends RelativeLayout {

    private static final float DEFAULT_SHADOW_DISTANCE = 7F;
    private static final int DEFAULT_SHADOW_COLOR = 0xFFCCCCCC;
    private static final float DEFAULT_SHADOW_ANGLE = 25F;
    private static final float DEFAULT_SHADOW_RADIUS = 15F;
    private static final float MIN_ANGLE = 0F;
    private static final float MAX_ANGLE = 360F;
    private static final float MIN_RADIUS = 0.1F;
    /**
     * One paint is shared: setShadowRadius sets its blur mask filter, and dispatchDraw switches
     * its color between the shadow tint and full opacity on each pass.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {
        {
            setDither(true);
            setFilterBitmap(true);
        }
    };
    private final Canvas mCanvas = new Canvas();
    private final Rect mBounds = new Rect();
    private float mShadowDistance;
    private int mShadowColor;
    /**
     * Alpha taken from the shadow color and applied to the tint when the shadow is drawn; the
     * color's own channels give the hue.
     */
    private int mShadowAlpha;
    private float mShadowAngle;
    private float mShadowRadius;
    private boolean mIsShadowed;
    private float mShadowDx;
    private float mShadowDy;
    private Bitmap mBitmap;
    /**
     * The flag represents whether or not the shadow's bitmap needs to be re-computed.
     */
    private boolean mInvalidateShadow = true;
    private static final int MAX_ALPHA = 255;
    /**
     * When true, which is the default, every draw re-renders the children into the existing
     * bitmap, so the shadow follows content changes even without a new layout pass.
     */
    boolean mInvalidateEachTime = true;
    Bitmap extractedAlpha;


    public AutoShadowLayout(Context context) {
        this(context, null);
    }

    public AutoShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);

        // Renders the layout through a hardware layer composited with mPaint.
        setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QQAutoShadowLayout);
        try {
            // Attribute defaults are used as raw values: distance and radius fall back to 7 and 15
            // with no unit conversion, and the angle falls back to 25 degrees.
            setIsShadowed(a.getBoolean(R.styleable.QQAutoShadowLayout_qq_shadowed, true));
            setShadowRadius(a.getDimension(R.styleable.QQAutoShadowLayout_qq_shadow_radius, DEFAULT_SHADOW_RADIUS));
            setShadowDistance(a.getDimension(R.styleable.QQAutoShadowLayout_qq_shadow_distance, DEFAULT_SHADOW_DISTANCE));
            setShadowAngle(a.getInteger(R.styleable.QQAutoShadowLayout_qq_shadow_angle, (int) DEFAULT_SHADOW_ANGLE));
            setShadowColor(a.getColor(R.styleable.QQAutoShadowLayout_qq_shadow_color, DEFAULT_SHADOW_COLOR));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean isShadowed() {
        return mIsShadowed;
    }

    public void setIsShadowed(boolean isShadowed) {
        this.mIsShadowed = isShadowed;
        postInvalidate();
    }

    public float getShadowDistance() {
        return mShadowDistance;
    }

    public void setShadowDistance(float shadowDistance) {
        this.mShadowDistance = shadowDistance;
        resetShadow();
    }

    public float getShadowAngle() {
        return mShadowAngle;
    }

    public void setShadowAngle(@FloatRange(from = MIN_ANGLE, to = MAX_ANGLE) float shadowAngle) {
        this.mShadowAngle = Math.max(MIN_ANGLE, Math.min(shadowAngle, MAX_ANGLE));
        resetShadow();
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        // A zero or negative radius is raised to 0.1 because BlurMaskFilter needs a positive
        // radius. In the layout editor the filter is not built and the offset is not recomputed.
        this.mShadowRadius = Math.max(MIN_RADIUS, shadowRadius);
        if (isInEditMode()) return;
        mPaint.setMaskFilter(new BlurMaskFilter(mShadowRadius, BlurMaskFilter.Blur.NORMAL));
        resetShadow();
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.mShadowColor = shadowColor;
        mShadowAlpha = Color.alpha(shadowColor);
        resetShadow();
    }

    //设置是否每次绘制都重新生成阴影
    public void setInvalidateEachTime(boolean invalidateEachTime) {
        mInvalidateEachTime = invalidateEachTime;
    }

    public float getShadowDx() {
        return mShadowDx;
    }

    public float getShadowDy() {
        return mShadowDy;
    }

    private void resetShadow() {
        // Converts the polar values to an x/y offset with the angle in degrees. Distance 7 at 25°
        // gives dx ≈ 7 × 0.906 ≈ 6.34 and dy ≈ 7 × 0.423 ≈ 2.96, so the shadow falls right and
        // down; 90° puts it straight below.
        mShadowDx = (float) (mShadowDistance * Math.cos(mShadowAngle / 180F * Math.PI));
        mShadowDy = (float) (mShadowDistance * Math.sin(mShadowAngle / 180F * Math.PI));
        requestLayout();
    }

    private int adjustShadowAlpha(boolean isShadow) {
        // The shadow uses the color's own alpha; passing true gives full alpha, so the composed
        // bitmap is drawn unfaded.
        return Color.argb(isShadow ? MAX_ALPHA : mShadowAlpha,
                Color.red(mShadowColor),
                Color.green(mShadowColor),
                Color.blue(mShadowColor));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void requestLayout() {
        // Any layout request, whether from a setter or from a child, makes the next dispatchDraw
        // rebuild the bitmap at the current size.
        mInvalidateShadow = true;
        super.requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mIsShadowed) {
            if (mInvalidateShadow) {
                // With no measured size, a 1×1 placeholder is made and the flag stays set, so the
                // real shadow is built once bounds exist.
                if (mBounds.width() == 0 || mBounds.height() == 0) {
                    // View's bounds has no size
                    mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                } else {
                    mBitmap = Bitmap.createBitmap(mBounds.width(), mBounds.height(), Bitmap.Config.ARGB_8888);
                    mCanvas.setBitmap(mBitmap);
                    // Reset the invalidate flag
                    mInvalidateShadow = false;
                    // The flag was cleared before the children draw, so a layout request raised
                    // during this pass marks the shadow stale again.
                    super.dispatchDraw(mCanvas);
                    // extractAlpha gives an alpha-only mask of what the children painted; clearing
                    // the canvas afterwards leaves mBitmap holding only the shadow.
                    extractedAlpha = mBitmap.extractAlpha();
                    mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    // Draw shadow
                    mPaint.setColor(adjustShadowAlpha(false));
                    // Drawn through the blurred paint at the computed offset, the mask becomes the
                    // shadow in the tint color.
                    mCanvas.drawBitmap(extractedAlpha, mShadowDx, mShadowDy, mPaint);
                }
            } else if (mInvalidateEachTime && mBitmap != null && !mBitmap.isRecycled() && extractedAlpha != null && !extractedAlpha.isRecycled()) {
                // Reuses the cached bitmap instead of allocating a new one, then repeats the same
                // render, extract, clear and tint steps.
                mCanvas.setBitmap(mBitmap);
                mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                super.dispatchDraw(mCanvas);
                extractedAlpha = mBitmap.extractAlpha();
                mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                // Draw shadow
                mPaint.setColor(adjustShadowAlpha(false));
                mCanvas.drawBitmap(extractedAlpha, mShadowDx, mShadowDy, mPaint);
            }
            // Draw actual view
            mPaint.setColor(adjustShadowAlpha(true));

            if(mCanvas != null && mBitmap != null && !mBitmap.isRecycled()){
                // The shadow bitmap goes down first and super.dispatchDraw then draws the children
                // over it; when shadowing is off, only the children are drawn.
                canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            }

        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

        }

        return super.onTouchEvent(event);
    }
}
