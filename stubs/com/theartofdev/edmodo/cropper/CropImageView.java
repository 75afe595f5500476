// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper): the app uses only
// its Guidelines enum, as a builder option.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        /**
         * Only ON here; the library's enum also has OFF and ON_TOUCH.
         */
        ON
    }
}
