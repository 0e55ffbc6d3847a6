package com.fendavan.data;

import android.content.Intent;

/**
 * One slide of an event's home screen pager: an image, a caption and, optionally, the screen a tap
 * opens.
 */
public class PWEventSlide {

	private String url;
	private String text;
	private int imageId;
	private Intent intent;

	/**
	 * className is a simple class name in com.fendavan.activities of the application pkg; an empty
	 * className makes a slide that opens nothing.
	 */
	public PWEventSlide(String url, String text, int imageId, String pkg, String className) {
		this.url = url;
		this.text = text;
		this.imageId = imageId;
		if (className.length() > 0) {
			this.intent = new Intent().setClassName(pkg, PWLeftNavigationItem.ACTIVITIES_PACKAGE + className);
		}
	}

	public String getUrl() {
		return url;
	}

	public String getText() {
		return text;
	}

	/**
	 * A drawable resource id.
	 */
	public int getImageId() {
		return imageId;
	}

	/**
	 * The slide's own Intent, not a copy; null when the slide opens nothing.
	 */
	public Intent getIntent() {
		return intent;
	}
}
