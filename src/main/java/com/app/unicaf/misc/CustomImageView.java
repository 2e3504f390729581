package com.app.unicaf.misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.app.unicaf.R;

/**
 * Custom image view with an option to pass in a custom scale type override, which anchors the image
 * to the top of the view. The override is read from the scaleTypeOverride attribute of the
 * CustomImageView styleable. If it is not set, the usual scale types apply.
 */
public class CustomImageView extends AppCompatImageView {
    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The override only takes effect together with MATRIX scale type, so both are set here;
     * without an attribute value the view keeps whatever scale type the normal ImageView
     * attributes chose.
     */
    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        CustomImageView.CustomScaleType scaleTypeOverride = null;

        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, R.styleable.CustomImageView, defStyle, 0);
        // The enum attribute yields an index into sScaleTypeOverrideArray; -1 means the attribute
        // is absent. An index past the array's end would throw here, so new attribute values need
        // a matching array entry.
        int scaleTypeIndex = a.getInt(R.styleable.CustomImageView_scaleTypeOverride, -1);
        if (scaleTypeIndex >= 0) {
            scaleTypeOverride = sScaleTypeOverrideArray[scaleTypeIndex];
        }
        // The TypedArray must be recycled once its values are read; the override is applied
        // afterwards from the local copy.
        a.recycle();

        if (scaleTypeOverride != null) {
            setScaleTypeOverride(scaleTypeOverride);
            setScaleType(ScaleType.MATRIX);
        }
    }

    /**
     * Represents a custom "top crop" scale type, which anchors the image to the top part of the
     * target view.
     *
     * <p>Top crop scale type comes with an optional stretch variant, which fills the full width and
     * height of the view instead of preserving the image's aspect ratio.
     */
    public enum CustomScaleType {
        /**
         * Preserves the aspect ratio. The image is scaled to the view width and anchored to the top, or,
         * if it is relatively wider than the view, scaled to the view height and centred horizontally.
         */
        TOP_CROP(0),

        /**
         * Same behaviour as {@link #TOP_CROP} except that an image relatively wider than the view is
         * stretched to fill both the width and the height of the view (excluding the padding).
         */
        TOP_CROP_STRETCH(1);

        CustomScaleType(int ni) {
            nativeInt = ni;
        }

        final int nativeInt;
    }

    /**
     * Ordered array must correspond to the indices of the scale type attribute. The order must
     * match the native enum values of {@link CustomScaleType}.
     */
    private static final CustomScaleType[] sScaleTypeOverrideArray = {
            CustomScaleType.TOP_CROP,
            CustomScaleType.TOP_CROP_STRETCH
    };

    private CustomScaleType mScaleTypeOverride;

    /** Set the custom override scale type. */
    public void setScaleTypeOverride(CustomScaleType scaleTypeOverride) {
        if (scaleTypeOverride == null) {
            throw new NullPointerException();
        }
        if (mScaleTypeOverride != scaleTypeOverride) {
            mScaleTypeOverride = scaleTypeOverride;
            requestLayout();
            invalidate();
        }
    }

    public CustomScaleType getScaleTypeOverride() {
        return mScaleTypeOverride;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The matrix depends on the view size, so it is rebuilt on every frame change after super
        // has applied the new bounds.
        boolean changed = super.setFrame(l, t, r, b);
        if (mScaleTypeOverride != null) {
            setImageMatrix(
                    calculateMatrix(/* stretchToMatchHeight= */ mScaleTypeOverride == CustomScaleType.TOP_CROP_STRETCH));
        }
        return changed;
    }

    /**
     * Calculates the matrix which will display top-crop of image in the target ImageView.
     *
     * <p>If the image is relatively wider than the target view, the <b>TOP_CROP_STRETCH</b> variant
     * scales width and height independently so that the image fills the view exactly, while the normal
     * variant scales it to match the view height and centres it horizontally.
     *
     * <p>Otherwise the image is scaled to match the width of the target view and anchored at its top
     * edge, so the bottom edge of the image might be off-screen if the scaled height exceeds the
     * target height.
     */
    Matrix calculateMatrix(boolean stretchToMatchHeight) {
        // Requires a drawable with positive intrinsic size; a null drawable throws, and a zero
        // width or height divides by zero below.
        int dwidth = getDrawable().getIntrinsicWidth();
        int dheight = getDrawable().getIntrinsicHeight();

        // Available space excludes padding, so a 100-wide view with 8 padding each side gives
        // vwidth 84.
        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

        float scale;
        float dx = 0, dy = 0;

        Matrix matrix = new Matrix();

        // Compares aspect ratios without division: true when the image is relatively wider than
        // the view. A 200x100 image in a 100x100 view gives 20000 > 10000, so true.
        boolean fits = dwidth * vheight > vwidth * dheight;
        if (!stretchToMatchHeight && fits) {
            scale = (float) vheight / (float) dheight;
            // Centres horizontally: scaled width beyond the view is split evenly, so for the
            // 200x100 image in 100x100 scale is 1 and dx is -50.
            dx = (vwidth - dwidth * scale) * 0.5f;
        } else {
            scale = (float) vwidth / (float) dwidth;
        }

        // In the stretch case the x scale fits the width and the y scale fits the height
        // separately; otherwise both axes use the same scale. dy stays 0, which keeps the image
        // anchored to the top.
        matrix.setScale(scale, stretchToMatchHeight && fits ? (float) vheight / dheight : scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));

        return matrix;
    }
}
