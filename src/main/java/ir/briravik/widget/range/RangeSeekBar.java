package ir.briravik.widget.range;

import af.briravik.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import ir.briravik.util.DeviceInfo;
import ir.briravik.util.FontUtils;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.<br />
 * <br />
 * Uses anti-aliased painting.
 *
 * @param <T> The Number type of the range to be created
 * @see OnRangeSeekBarChangeListener
 */
public abstract class RangeSeekBar<T extends Number> extends ImageView {

    public static final Integer DEFAULT_ABSOLUTE_MIN = 0;
    public static final Integer DEFAULT_ABSOLUTE_MAX = 100;

    /**
     * Color of the selected range line.
     */
    public static final int HIGHLIGHT_COLOR = Color.argb(0xFF, 0xa6, 0x26, 0x26);
    /**
     * Set true as soon as a thumb is hit on ACTION_DOWN, and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean isDragging;
    private boolean singleThumb;
    /**
     * X of normalized 0. It is recomputed on every draw, so it stays 0 until the first onDraw and
     * conversions before then span the full width.
     */
    private float barLeft;
    private int precision;
    private double absoluteMinDouble;
    private double absoluteMaxDouble;
    private OnRangeSeekBarChangeListener<T> listener;
    private float touchX;
    protected final Bitmap thumbNormalLeft = BitmapFactory
            .decodeResource(getResources(), R.drawable.seek_thumb_normal_left);
    protected final Bitmap thumbNormalRight = BitmapFactory
            .decodeResource(getResources(), R.drawable.seek_thumb_normal_right);
    protected final Bitmap thumbPressedLeft = BitmapFactory
            .decodeResource(getResources(), R.drawable.seek_thumb_pressed_left);
    protected final Bitmap thumbPressedRight = BitmapFactory
            .decodeResource(getResources(), R.drawable.seek_thumb_pressed_right);
    // Member variables.
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hit testing and drawing use the normal-left bitmap's size for all four thumb images.
     */
    private final float thumbWidth = thumbNormalLeft.getWidth();
    private final float halfThumbWidth = 0.5f * thumbWidth;
    private final float halfThumbHeight = 0.5f * thumbNormalLeft.getHeight();

    {
        if (FontUtils.defaultTypeface != null)
            paint.setTypeface(FontUtils.defaultTypeface);
    }

    /**
     * Normalized positions in [0, 1]. The setters keep normalizedMin <= normalizedMax; state
     * restore writes them directly.
     */
    double normalizedMin = 0;
    private Thumb pressedThumb = null;
    double normalizedMax = 1d;
    private boolean notifyWhileDragging = false;
    /**
     * An invalid pointer id.
     */
    private static final int INVALID_POINTER_ID = 255;
    private int activePointerId = INVALID_POINTER_ID;
    protected T absoluteMinValue;
    protected T absoluteMaxValue;
    private float padding;
    private int textSize;
    private int labelTop;

    private int barTop;
    private RectF rect;
    private int scaledTouchSlop;
    private float density;

    /**
     * Does not touch the normalized positions, so the current selection maps onto the new range
     * proportionally. A null bound throws in updateRange.
     */
    public final void setRange(T absoluteMin, T absoluteMax) {
        this.absoluteMinValue = absoluteMin;
        this.absoluteMaxValue = absoluteMax;
        updateRange();
    }

    private void updateRange() {
        absoluteMinDouble = absoluteMinValue.doubleValue();
        absoluteMaxDouble = absoluteMaxValue.doubleValue();
        precision = NumberKind.of(absoluteMinValue);
    }

    /**
     * Initializes the slider view.
     */
    public RangeSeekBar(Context context) {
        super(context);
        // Starts on the Integer range 0..100. A subclass over another Number type must call
        // setRange before any value is read or drawn.
        setRange((T) DEFAULT_ABSOLUTE_MIN, (T) DEFAULT_ABSOLUTE_MAX);
        updateRange();
        padding = DeviceInfo.dpToPx(8);
        textSize = DeviceInfo.dpToPx(14);
        labelTop = DeviceInfo.dpToPx(8);
        // The bar sits below the label: top margin, an 8 dp gap, then the text height. At 2 px per
        // dp this is 16 + 16 + 28 = 60 px.
        barTop = labelTop + DeviceInfo.dpToPx(8) + textSize;
        float barWidth = DeviceInfo.dpToPx(5);
        // Only the vertical extent matters here: 5 dp thick, centered on barTop. onDraw rewrites
        // left and right each time.
        rect = new RectF(barLeft, barTop - barWidth / 2f, getWidth() - barLeft, barTop + barWidth / 2f);
        setFocusable(true);
        setFocusableInTouchMode(true);
        scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        density = getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Yields normalized 0 and 1, including when both bounds are equal.
     */
    public final void resetSelectedValues() {
        setSelectedMinValue(absoluteMinValue);
        setSelectedMaxValue(absoluteMaxValue);
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Returns the absolute minimum value of the range that has been set.
     *
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Returns the absolute maximum value of the range that has been set.
     *
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the currently selected min value.
     *
     * @return The currently selected min value.
     */
    public T getSelectedMinValue() {
        return denormalize(normalizedMin);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the minimum value to. Will be clamped to given absolute
     *              minimum/maximum range.
     */
    public void setSelectedMinValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMinValue(0d);
        } else {
            // The setter clamps to [0, normalizedMax], so a min above the current max is pinned to
            // the max. When raising both, set the max first.
            setNormalizedMinValue(normalize(value));
        }
    }

    /**
     * Returns the currently selected max value.
     *
     * @return The currently selected max value.
     */
    public T getSelectedMaxValue() {
        return denormalize(normalizedMax);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be clamped to given absolute
     *              minimum/maximum range.
     */
    public void setSelectedMaxValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMaxValue(1d);
        } else {
            // Clamped to [normalizedMin, 1], so a max below the current min is raised to the min.
            setNormalizedMaxValue(normalize(value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     *
     * @param listener The listener to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(
            OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = true;
        // A disabled bar consumes nothing, so the parent still receives the touch.
        if (!isEnabled()) return false;

        // Masking drops the pointer-index bits so that multi-touch down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                touchX = event.getX(event.findPointerIndex(activePointerId));

                boolean isTouchingLeft = isTouchInRange(touchX, normalizedMin, true);
                boolean isTouchingRight = isTouchInRange(touchX, normalizedMax, false);
                Thumb thumb = null;

                if (isTouchingLeft && isTouchingRight) {
                    // If overlapping, we choose which one to move based on whether we're touching
                    // the left side or the right side of the thumbs.
                    thumb = (touchX / getWidth() > .5f) ? Thumb.MIN : Thumb.MAX;
                } else if (isTouchingLeft) {
                    thumb = Thumb.MIN;
                } else if (isTouchingRight) {
                    thumb = Thumb.MAX;
                }
                pressedThumb = thumb;

                // A touch that misses both thumbs goes to ImageView handling and starts no drag.
                if (pressedThumb == null) {
                    ret = super.onTouchEvent(event);
                    break;
                }
                setPressed(true);
                invalidate();
                isDragging = true;
                // Jumps the thumb to the finger on the down event, before any move.
                updateThumbFromEvent(event);
                // Stops scrolling parents from taking over the horizontal drag.
                disallowParentIntercept();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger becomes the tracked pointer and drives the thumb that is already
                // pressed.
                int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (isDragging) {
                        updateThumbFromEvent(event);
                    } else if (Math.abs(event.getX(event.findPointerIndex(activePointerId)) - touchX) > scaledTouchSlop) {
                        setPressed(true);
                        invalidate();
                        isDragging = true;
                        updateThumbFromEvent(event);
                        disallowParentIntercept();
                    }

                    // The listener gets no values; it has to read the getters itself.
                    if (notifyWhileDragging && listener != null) {
                        getSelectedMinValue();
                        getSelectedMaxValue();
                        listener.onValuesChanging();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    updateThumbFromEvent(event);
                    isDragging = false;
                    setPressed(false);
                } else {
                    // A release without a drag still moves the pressed thumb to the release point.
                    isDragging = true;
                    updateThumbFromEvent(event);
                    isDragging = false;
                }
                invalidate();
                if (listener != null) {
                    getSelectedMinValue();
                    getSelectedMaxValue();
                    listener.onValuesChanging();
                    // onValuesChanging fires on every release, even when no thumb was hit. Only
                    // the thumb that was pressed gets its per-value callback.
                    if (pressedThumb == Thumb.MAX)
                        listener.onMaxValueChanged(this, getSelectedMaxValue());
                    else if (pressedThumb == Thumb.MIN)
                        listener.onMinValueChanged(this, getSelectedMinValue());
                }
                pressedThumb = null;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pointer index of the lifted pointer, taken from bits 8..15 of the action.
                final int actionIndex = event.getAction() >> 8 & 0xFF;
                if (event.getPointerId(actionIndex) == activePointerId) {
                    // If the tracked finger lifts, tracking moves to index 0, or to index 1 when
                    // index 0 is the one leaving.
                    int index2 = actionIndex != 0 ? 0 : 1;

                    touchX = event.getX(index2);
                    activePointerId = event.getPointerId(index2);
                }
                invalidate();
                break;
            // Cancel keeps the selection and pressedThumb and calls no listener.
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return ret;
    }

    /**
     * Only the pressed thumb moves. In single-thumb mode the MIN thumb never moves.
     */
    private final void updateThumbFromEvent(MotionEvent event) {
        float mouseX = event.getX(event.findPointerIndex(activePointerId));
        if (Thumb.MIN.equals(pressedThumb) && !singleThumb) {
            setNormalizedMinValue(pixelToNormalized(mouseX));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(mouseX));
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Try for a width based on our minimum
        int minw = 200;
        // Takes the given width for EXACTLY and AT_MOST, and 200 px when unspecified.
        int w = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec
                .getSize(widthMeasureSpec) : minw;

        // Thumb height plus 30 dp, never taller than the spec allows. A 40 px thumb at 2 px per dp
        // gives 100 px.
        int minh = thumbNormalLeft.getHeight() + DeviceInfo.dpToPx(30);
        int h = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED ? Math.min(minh, View.MeasureSpec.getSize(heightMeasureSpec)) : minh;
        setMeasuredDimension(w, h);
    }

    /**
     * Draws the widget on the given canvas.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One Paint serves the bar, the thumbs and the labels, so its state is reset on every
        // draw.
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        paint.setAntiAlias(true);

        // draw seek bar background line
        barLeft = padding + halfThumbWidth;
        // Inset by padding plus half a thumb so the thumbs at 0 and 1 stay inside the view.
        rect.left = barLeft;
        rect.right = getWidth() - barLeft;
        canvas.drawRect(rect, paint);

        // draw seek bar active range line
        boolean minIsDefault = getSelectedMinValue().equals(getAbsoluteMinValue());
        boolean maxIsDefault = minIsDefault && getSelectedMaxValue().equals(getAbsoluteMaxValue());
        int highlightColor = HIGHLIGHT_COLOR;
        rect.left = normalizedToPixel(normalizedMin);
        rect.right = normalizedToPixel(normalizedMax);
        paint.setColor(highlightColor);
        canvas.drawRect(rect, paint);

        paint.setFakeBoldText(true);
        // draw thumbs
        if (!singleThumb)
            drawThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas, false);
        drawThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas, true);

        paint.setTextSize(textSize);
        int extrapadding = DeviceInfo.dpToPx(3);
        String minLabel = formatValue(getSelectedMinValue());
        String maxLabel = formatValue(getSelectedMaxValue());
        float wl = paint.measureText(minLabel);
        float wr = paint.measureText(maxLabel);
        // The right label ends 3 dp before the right inset: x = width - barLeft - (text width + 3
        // dp).
        wr += extrapadding;
        if (!singleThumb)
            canvas.drawText(minLabel, barLeft, labelTop + textSize, paint);
        // Baseline is labelTop + textSize, so the label sits above barTop.
        canvas.drawText(maxLabel, getWidth() - barLeft - wr, labelTop + textSize, paint);
    }

    /**
     * Saves the normalized min and max values; other members don't need to be saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only positions are saved. After restore they map onto whatever range is set at that
        // time.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // Assumes the parcel is the Bundle built by onSaveInstanceState. The values are not
        // clamped and no redraw is requested.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    /**
     * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
     *
     * @param screenCoord The x-coordinate in screen space where to draw the image.
     * @param pressed     Is the thumb currently in "pressed" state?
     * @param canvas      The canvas to draw upon.
     * @param right       whether the drawable is for the right side
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas, boolean right) {
        // Picks one of four images by side and pressed state.
        Bitmap currentThumb = right ? pressed ? thumbPressedRight : thumbNormalRight : pressed ? thumbPressedLeft : thumbNormalLeft;

        // Shifts the right image right and the left image left so they sit apart at equal values.
        // With a 40 px thumb at x = 100, the right image spans 90.5..130.5 and the left
        // 69.5..109.5.
        float xpos = right ? halfThumbWidth * 0.5f + screenCoord + 0.5f : screenCoord - halfThumbWidth * 0.5f - 0.5f;
        canvas.drawBitmap(currentThumb, xpos - halfThumbWidth, barTop, paint);
    }

    /**
     * Decides whether the given x-coordinate touches the thumb at the given normalized position.
     *
     * @param touchX     The x-coordinate of a touch event in screen space.
     * @param normalized The normalized position of the thumb.
     * @param left       Whether the thumb is the left (min) one.
     * @return Whether the thumb has been touched.
     */
    private boolean isTouchInRange(float touchX, double normalized, boolean left) {
        // Signed distance in pixels from the thumb center to the touch.
        float t = touchX - normalizedToPixel(normalized);
        // Half the pixel gap between the thumbs. Each thumb's zone reaches inward by at most this
        // amount, capped at a quarter of the thumb height and at least 0.5 px. Outward it reaches
        // 1.5 half-widths. For thumbs 8 px apart with 40 px images, the left zone is -30..4.
        float range = normalizedToPixel((normalizedMin + normalizedMax) / 2d) - normalizedToPixel(normalizedMin);
        double tRange = Math.min((halfThumbHeight * 0.5f), range);
        tRange = Math.max(0.5, tRange);
        return left ? (-halfThumbWidth * 1.5f) <= t && t <= tRange : (-tRange) <= t && t <= halfThumbWidth * 1.5f;
    }

    /**
     * Converts a value in the value space between absolute minimum and maximum to a normalized double.
     */
    protected abstract double normalize(final T value);

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     */
    protected abstract T denormalize(final double normalized);

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    private void setNormalizedMinValue(double value) {
        // Clamp order keeps 0 <= normalizedMin <= normalizedMax <= 1.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    private void setNormalizedMaxValue(double value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToPixel(double normalizedCoord) {
        // With a 400 px width and a 28 px inset, 0.5 maps to 28 + 344 * 0.5 = 200.
        return (float) (barLeft + (getWidth() - 2 * barLeft) * normalizedCoord);
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double pixelToNormalized(float screenCoord) {
        int width = getWidth();
        // Before layout, or when the view is narrower than both insets, every touch maps to 0.
        if (width <= 2 * barLeft) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // Inverse of normalizedToPixel, clamped to [0, 1].
            double result = (screenCoord - barLeft) / (width - 2 * barLeft);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Subclasses override this for display; the default is String.valueOf.
     */
    protected String formatValue(T value) {
        return String.valueOf(value);
    }

}
