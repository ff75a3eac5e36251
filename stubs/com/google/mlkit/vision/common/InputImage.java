/*
 * Stand-in for ML Kit's InputImage (vision-common's class is left out of the build by the pom): the
 * real one reports each image it is built from to ML Kit's usage logging, which needs ML Kit's
 * component runtime and Google's logging transport, neither of which the host has. This one only
 * holds a camera frame, with the real one's checks, for the BarcodeScanning stand-in to read.
 */
package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

public class InputImage {

    private final Image mediaImage;

    private InputImage(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (image == null) {
            throw new NullPointerException("Please provide a valid image");
        }
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        if (image.getFormat() != ImageFormat.JPEG && image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Only JPEG and YUV_420_888 are supported now");
        }
        return new InputImage(image);
    }

    public Image getMediaImage() {
        return mediaImage;
    }
}
