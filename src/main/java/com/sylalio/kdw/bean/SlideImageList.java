/*
 * Wraps the carousel items in bannerPicList.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

public class SlideImageList extends BaseBean {

    private static final long serialVersionUID = 9033347551180726802L;

    public ArrayList<SlideImage> getBannerPicList() {
        return bannerPicList;
    }

    public void setBannerPicList(ArrayList<SlideImage> bannerPicList) {
        this.bannerPicList = bannerPicList;
    }

    private ArrayList<SlideImage> bannerPicList;

    @Override
    public String toString() {
        // Appends the list to the parent's text; ArrayList's toString calls each SlideImage's
        // toString, and the text shows null if the list is unset.
        return super.toString() + "\nSlideImageList [bannerPicList=" + bannerPicList + "]";
    }
}
