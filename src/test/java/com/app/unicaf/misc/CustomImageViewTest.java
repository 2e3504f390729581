package com.app.unicaf.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.app.unicaf.AppTest;
import com.app.unicaf.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CustomImageViewTest extends AppTest {

    /** The university layout's logo view, 100x100 px, showing a width x height image. */
    private static CustomImageView logoView(int width, int height) {
        // Inflating the real layout gives the view the scale settings from its XML.
        CustomImageView view = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.university, null).findViewById(R.id.imageView);
        BitmapDrawable image = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // Matches the target density to the bitmap's own, so the intrinsic size stays in pixels
        // (200x100 stays 200x100) instead of being scaled to the screen density.
        image.setTargetDensity(image.getBitmap().getDensity());
        view.setImageDrawable(image);
        // A fixed 100x100 frame makes the expected matrices exact.
        view.layout(0, 0, 100, 100);
        return view;
    }

    /** scaleX, scaleY, translateX, translateY */
    private static float[] scaleAndShift(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[]{v[Matrix.MSCALE_X], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }

    @Test
    public void logoIsAnchoredToTheTop() {
        CustomImageView wide = logoView(200, 100);
        assertEquals(CustomImageView.CustomScaleType.TOP_CROP, wide.getScaleTypeOverride());
        // TOP_CROP works through ImageView's MATRIX type. For 200x100, the height fits at scale 1,
        // and the extra 100 px of width is split, shifting the image left by 50.
        assertEquals(ImageView.ScaleType.MATRIX, wide.getScaleType());

        // wider than the view: fit the height and centre, or stretch to fill
        assertArrayEquals(new float[]{1f, 1f, -50f, 0f}, scaleAndShift(wide.getImageMatrix()), 0.001f);
        // Stretched: x = 100 / 200 = 0.5, y = 100 / 100 = 1, no shift.
        assertArrayEquals(new float[]{0.5f, 1f, 0f, 0f}, scaleAndShift(wide.calculateMatrix(true)), 0.001f);

        // taller than the view: fit the width and keep the top, stretched or not
        CustomImageView tall = logoView(50, 200);
        // 50x200: the width fits at 100 / 50 = 2, the 400 px height is cut at the bottom, and the
        // top stays at 0. Stretching gives the same matrix here.
        assertArrayEquals(new float[]{2f, 2f, 0f, 0f}, scaleAndShift(tall.calculateMatrix(false)), 0.001f);
        assertArrayEquals(new float[]{2f, 2f, 0f, 0f}, scaleAndShift(tall.calculateMatrix(true)), 0.001f);
    }
}
