package com.zennorex.active.shield.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.zennorex.active.shield.R;

/**
 * Draws its own title on top of its children. As scrollOffset goes from 0 to 1, the layout's
 * visible height shrinks to the Toolbar's height. At the same time the title moves from the bottom
 * of the layout into the area of a spacer added to the Toolbar, and shrinks from maxTextSize to
 * textSize.
 */
public class CollapsingTitleLayout extends FrameLayout {
    private static final boolean legacyMode;
    static {
        // Below API level 18, the title is drawn from a cached bitmap while it is scaled, instead
        // of as scaled text.
        legacyMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private static final Paint debugPaint = null;
    private final Rect bounds;
    private final TextPaint textPaint;
    private Paint bitmapPaint;

    private float currentLeft;
    private float currentBaselineY;
    private float expandedBaselineY;
    private float currentRight;
    private float collapsedBaselineY;

    private int expandedTextSize;
    private int textSize;
    private int maxTextSize;
    private float scale;

    private float startMargin;
    private float endMargin;
    private float bottomPadding;

    private String title;
    private String displayedTitle;

    private boolean drawingAsBitmap;
    private Bitmap titleBitmap;
    private Interpolator interpolator;

    private Toolbar toolbar;
    private View toolbarSpacer;
    private float scrollOffset;

    static {
        if (debugPaint != null) {
            debugPaint.setAntiAlias(true);
            debugPaint.setColor(Color.MAGENTA);
        }
    }

    public CollapsingTitleLayout(Context context) {
        this(context, null);
    }

    public CollapsingTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsingTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapsingTitleLayout);

        // expandedMargin is the default for all three values. expandedMarginStart and
        // expandedMarginEnd set the start and end sides, and they swap when isRtl is true.
        // expandedMarginBottom sets the bottom padding.
        startMargin = endMargin = bottomPadding =
                a.getDimensionPixelSize(R.styleable.CollapsingTitleLayout_expandedMargin, 0);
        final boolean isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        if (a.hasValue(R.styleable.CollapsingTitleLayout_expandedMarginStart)) {
            int value = a.getDimensionPixelSize(R.styleable.CollapsingTitleLayout_expandedMarginStart, 0);
            if (isRtl) {
                endMargin = value;
            } else {
                startMargin = value;
            }
        }
        if (a.hasValue(R.styleable.CollapsingTitleLayout_expandedMarginEnd)) {
            int value = a.getDimensionPixelSize(R.styleable.CollapsingTitleLayout_expandedMarginEnd, 0);
            if (isRtl) {
                startMargin = value;
            } else {
                endMargin = value;
            }
        }
        if (a.hasValue(R.styleable.CollapsingTitleLayout_expandedMarginBottom)) {
            bottomPadding =
                    a.getDimensionPixelSize(R.styleable.CollapsingTitleLayout_expandedMarginBottom, 0);
        }

        // The text appearance also sets textSize, so collapsedTextSize has to be read after it to
        // take precedence.
        setTextAppearance(a.getResourceId(R.styleable.CollapsingTitleLayout_android_textAppearance,
                android.R.style.TextAppearance));
        if (a.hasValue(R.styleable.CollapsingTitleLayout_collapsedTextSize)) {
            textSize =
                    a.getDimensionPixelSize(R.styleable.CollapsingTitleLayout_collapsedTextSize, 0);
        }

        // Defaults to textSize, so this must follow both size reads. It is the upper limit of the
        // fitting-size search.
        expandedTextSize = a.getDimensionPixelSize(R.styleable.CollapsingTitleLayout_expandedTextSize, textSize);

        interpolator = AnimationUtils.loadInterpolator(context,
                a.getResourceId(R.styleable.CollapsingTitleLayout_textSizeInterpolator,
                        android.R.anim.accelerate_interpolator));
        a.recycle();

        bounds = new Rect();

        // Without this, the overridden draw() is skipped and the title is never painted.
        setWillNotDraw(false);
    }

    public void setTextAppearance(int textAppearanceRes) {
        TypedArray a = getContext()
                .obtainStyledAttributes(textAppearanceRes, R.styleable.CollapsingTextAppearance);
        textPaint.setColor(a.getColor(R.styleable.CollapsingTextAppearance_android_textColor,
                Color.WHITE));
        textSize = a.getDimensionPixelSize(R.styleable.CollapsingTextAppearance_android_textSize, 0);
        a.recycle();

        recalculateIfSized();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A Toolbar child gets a spacer that fills it. onLayout copies the spacer's edges into
        // bounds. draw() and onLayout() read toolbar and toolbarSpacer, so a Toolbar child is
        // required.
        super.addView(child, index, params);
        if (child instanceof Toolbar) {
            this.toolbar = (Toolbar) child;
            toolbarSpacer = new View(getContext());
            toolbar.addView(toolbarSpacer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }
    /**
     * An unchanged offset is ignored, so repeated scroll callbacks do no extra work.
     */
    public void setScrollOffset(float offset) {
        if (offset != scrollOffset) {
            scrollOffset = offset;
            updatePositions();
        }
    }

    private void updatePositions() {

        float raw = scrollOffset;
        // Position follows the raw offset, but size follows the interpolated fraction, so the text
        // can shrink at a different rate than it moves.
        float fraction = interpolator != null ? interpolator.getInterpolation(scrollOffset) : raw;

        currentLeft = lerp(startMargin, bounds.left, raw);


        currentBaselineY = lerp(collapsedBaselineY, expandedBaselineY, raw);
        // currentRight minus currentLeft is the width the title is ellipsized to.
        currentRight = lerp(getWidth() - endMargin, bounds.right, raw);

        setInterpolatedTextSize(lerp(maxTextSize, textSize, fraction));
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void calculateTextMetrics() {
        final DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        textPaint.setTextSize(textSize);
        // Centers one line vertically in bounds. For example, with ascent -30 and descent 10, the
        // baseline is (40 / 2) - 10 = 10 px below centerY.
        expandedBaselineY = ((textPaint.descent() - textPaint.ascent()) / 2) - textPaint.descent()
                + bounds.centerY();

        // Searches 0..expandedTextSize, to within 0.5 px, for the largest size that fits the width
        // between the margins. The result is never below textSize.
        maxTextSize = (int) Math.max(textSize, findFittingTextSize(title, textPaint,
                getWidth() - startMargin - endMargin, 0.0f,
                expandedTextSize, 0.5f, mDisplayMetrics));

        collapsedBaselineY = getHeight()- bottomPadding;
        // Any cached bitmap was rendered at the old size, so it is dropped here.
        recycleBitmap();
    }

    @Override
    public void draw(Canvas canvas) {
        final int clipRestoreCount = canvas.save();

        int toolbarHeight= toolbar.getHeight();

        // The clip height goes from the full height to the toolbar height. For example, a canvas
        // 600 px tall with a 100 px toolbar at offset 0.5 is clipped to 350 px.
        canvas.clipRect(0, 0, canvas.getWidth(), lerp(canvas.getHeight(),toolbarHeight,scrollOffset));
        super.draw(canvas);
        if(displayedTitle != null){
            float x = currentLeft;
            float y = currentBaselineY;
            final float ascent = textPaint.ascent() * scale;
            final float descent = textPaint.descent() * scale;
            final float height = descent-ascent;
            if (drawingAsBitmap) {
                // A bitmap is placed by its top-left corner, so y moves from the baseline up to y
                // + ascent.
                y = y - height + descent;
            }

            if (scale != 1.0f) {
                // Scaling around (x, y) keeps that anchor point still while the size changes.
                canvas.scale(scale, scale, x, y);
            }

            if (drawingAsBitmap && titleBitmap != null) {
                canvas.drawBitmap(titleBitmap, x, y, bitmapPaint);
            } else {
                canvas.drawText(displayedTitle, x, y, textPaint);
            }
        }

        canvas.restoreToCount(clipRestoreCount);
    }

    private void setInterpolatedTextSize(float textSize) {
        if (title == null) {
            return;
        }

        // At either end size, or before anything has been displayed, real text is drawn at its
        // true size, with no scaling, after ellipsizing it to the current width.
        if (isNearlyEqual(textSize, this.textSize) || isNearlyEqual(textSize, maxTextSize) || displayedTitle == null) {
            // If we're close to our min/max text size, we should stop scaling the text and
            // just draw it normally
            textPaint.setTextSize(textSize);
            scale = 1;
            CharSequence text = TextUtils.ellipsize(title, textPaint, currentRight - currentLeft,
                    TextUtils.TruncateAt.END);
            if (!text.equals(displayedTitle)) {
                displayedTitle = text.toString();
            }

            drawingAsBitmap = false;

            // The bitmap is made only at the maximum size. It stays cached until recycleBitmap
            // clears it.
            if (legacyMode && isNearlyEqual(textSize, maxTextSize)) {
                // If we're in the legacy mode and the text size is same as the max size, we create a
                // Bitmap and render the text into a Canvas.
                createTitleBitmap();
            }

        } else {

            if (titleBitmap != null) {
                // Scale is relative to the size the source was rendered at. For example, with
                // maxTextSize 60 and a target of 45, the scale is 0.75.
                scale = textSize / maxTextSize;
            } else {
                scale = textSize / textPaint.getTextSize();
            }

            // In legacy mode, draw() still falls back to text while titleBitmap is null.
            drawingAsBitmap = legacyMode;
        }

        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void createTitleBitmap() {
        if (titleBitmap == null) {
            // The bitmap spans the width between the margins and the height of one line. The
            // baseline sits descent pixels above the bottom.
            int titleWidth = (int) (getWidth() - startMargin - endMargin);
            int titleHeight = (int) (textPaint.descent() - textPaint.ascent());
            titleBitmap = Bitmap.createBitmap(titleWidth, titleHeight, Bitmap.Config.ARGB_8888);
            Canvas titleBitmapCanvas = new Canvas(titleBitmap);
            titleBitmapCanvas.drawText(displayedTitle, 0, (titleHeight-textPaint.descent()), textPaint);

            if (bitmapPaint == null) {
                bitmapPaint = new Paint();
                bitmapPaint.setAntiAlias(true);
                bitmapPaint.setFilterBitmap(true);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        bounds.left = toolbarSpacer.getLeft();
        bounds.top = toolbarSpacer.getTop();
        bounds.right =  toolbarSpacer.getRight();
        bounds.bottom = toolbarSpacer.getBottom();

        // The metrics depend on the view size, so they are recomputed only when layout changed and
        // a title exists.
        if (changed && title != null) {
            // If we have an item and we're laid out, we need to recalculate the sizes
            recalculateIfSized();
        }
    }

    private void recalculateIfSized() {
        // Before the first layout the size is zero, and without a title there is nothing to
        // measure, so the metrics are skipped.
        if (getHeight() > 0 && title != null) {
            calculateTextMetrics();
            updatePositions();
        }
    }

    public void setTitle(String title) {
        // If the text has changed, rebake the bitmap
        if (title == null || !title.equals(this.title)) {
            this.title = title;
            // The shown text is made again from the new title; a null title shows none.
            displayedTitle = null;
            recycleBitmap();

            if (getHeight() > 0) {
                // If we already have a height, then we've been laid out so recalculate
                // the text sizes
                recalculateIfSized();
            }
        }
    }

    private void recycleBitmap() {
        if (titleBitmap != null) {
            titleBitmap.recycle();
            titleBitmap = null;
        }
    }

    /**
     * Calculate the font size we can use to fit the given text in the given {@code
     * availableSpace}. The returned value will be within {@code precision} of the correct size.
     *
     * @param text the text to measure
     * @param paint the text paint to use for measuring
     * @param availableSpace the width available to render the text
     * @param startPoint the initial starting point for the search
     * @param upperLimit the initial upper limit for the search
     * @param precision the precision required for completion
     * @param displayMetrics the display density to use for scaling
     * @return the suggested text size for optimal display
     */
    private static float findFittingTextSize(String text, TextPaint paint, float availableSpace,
                                             float startPoint, float upperLimit, float precision, DisplayMetrics displayMetrics) {
        // Use a binary search to efficiently measure the text
        final float mid = (startPoint + upperLimit) / 2.0f;
        // With COMPLEX_UNIT_PX the value is used unchanged. The paint keeps the last size tried
        // after the search.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));
        final float bounded = paint.measureText(text);
        // Each call halves the range. For example, 0..64 with precision 0.5 ends after 8 halvings
        // and returns the lower bound.
        if ((upperLimit - startPoint) < precision) {
            // The search range is within the required precision
            return startPoint;
        } else if (bounded > availableSpace) {
            // The text is too big, test smaller
            return findFittingTextSize(text, paint, availableSpace, startPoint, mid, precision, displayMetrics);
        } else if (bounded < availableSpace) {
            // The text is too small, test larger
            return findFittingTextSize(text, paint, availableSpace, mid, upperLimit, precision, displayMetrics);
        } else {
            return mid;
        }
    }

    private static boolean isNearlyEqual(float a, float b) {
        // Sizes within 0.01 px of each other count as equal.
        return Math.abs(a - b) < 0.01f;
    }

    private static float lerp(float start, float end, float fraction) {
        // A fraction of 0 gives start and 1 gives end. For example, lerp(600, 100, 0.5) = 350.
        return start + (fraction * (end - start));
    }
}
