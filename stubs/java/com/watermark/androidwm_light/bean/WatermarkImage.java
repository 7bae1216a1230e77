// Stand-in for androidwm-light's WatermarkImage (com.watermark.androidwm_light, not served on Maven
// Central): the picture to lay over the background, its alpha (0-255) and its width as a share of
// the background's width.
package com.watermark.androidwm_light.bean;

import android.graphics.Bitmap;

public class WatermarkImage {
    private final Bitmap image;
    private int imageAlpha = 50;
    private double size = 0.2;

    public WatermarkImage(Bitmap image) {
        this.image = image;
    }

    public WatermarkImage setImageAlpha(int imageAlpha) {
        this.imageAlpha = imageAlpha;
        return this;
    }

    public WatermarkImage setSize(double size) {
        this.size = size;
        return this;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getImageAlpha() {
        return imageAlpha;
    }

    public double getSize() {
        return size;
    }
}
