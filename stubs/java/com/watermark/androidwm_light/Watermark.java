// Stand-in for androidwm-light's Watermark (com.watermark.androidwm_light, not served on Maven
// Central): draws the watermark image at the top left of a copy of the background, scaled to
// size x the background's width (aspect kept), with its alpha. No watermark bitmap: a plain copy.
package com.watermark.androidwm_light;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.watermark.androidwm_light.bean.WatermarkImage;

public class Watermark {
    private final Bitmap background;
    private final WatermarkImage watermarkImage;

    Watermark(Bitmap background, WatermarkImage watermarkImage) {
        this.background = background;
        this.watermarkImage = watermarkImage;
    }

    public Bitmap getOutputImage() {
        Bitmap.Config config = background.getConfig() != null ? background.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(background.getWidth(), background.getHeight(), config);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(background, 0, 0, null);
        Bitmap mark = watermarkImage == null ? null : watermarkImage.getImage();
        if (mark != null && mark.getWidth() > 0) {
            float scale = (float) (background.getWidth() * watermarkImage.getSize() / mark.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(watermarkImage.getImageAlpha());
            canvas.drawBitmap(mark, matrix, paint);
        }
        return output;
    }
}
