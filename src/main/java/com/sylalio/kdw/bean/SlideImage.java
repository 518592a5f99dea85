/*
 * Describes one home-page carousel item with a title and link url, shown either from a remote
 * picUrl or from a local drawable resource. Each three-argument constructor sets isLocation to
 * match its source, so drawableId matters only when isLocation is true and picUrl only when it is
 * false.
 */
package com.sylalio.kdw.bean;

/**
 * 首页轮播条目
 */
public class SlideImage {
	private String picUrl;
	private String title;
	private String url;
	private boolean isLocation;      // 是否为本地资源图片
	private int drawableId;      // 资源Id
	private int isParam;  //参数0：否，1：是

	/**
	 * Leaves isLocation false and drawableId 0, which looks like a remote item with no picUrl.
	 */
	public SlideImage() {
		super();
	}

	public SlideImage(String picUrl, String title, String url) {
		super();
		this.isLocation = false;
		this.picUrl = picUrl;
		this.title = title;
		this.url = url;
	}

	public SlideImage(int drawableId, String title, String url) {
		super();
		this.isLocation = true;
		this.drawableId = drawableId;
		this.title = title;
		this.url = url;
	}

	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public boolean isLocation() {
		return isLocation;
	}
	public void setLocation(boolean isLocation) {
		this.isLocation = isLocation;
	}
	public int getDrawableId() {
		return drawableId;
	}
	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getIsParam() {
		return isParam;
	}

	public void setIsParam(int isParam) {
		this.isParam = isParam;
	}

	@Override
	public String toString() {
		// Omits isLocation, drawableId and isParam, so a local-resource item prints a null picUrl.
		return "SlideImage [picUrl=" + picUrl + ", title=" + title + ", url=" + url + "]";
	}



}
