package com.evleren.app.Libraries.Others;

/**
 * One image of the slider.
 */
public class SliderData {

    /**
     * The URL is kept as given. Nothing here checks or loads it.
     */
    String imgUrl;

    public SliderData(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

}
