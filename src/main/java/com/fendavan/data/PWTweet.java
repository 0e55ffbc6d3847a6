package com.fendavan.data;

/**
 * One tweet of an event's Twitter search: the text and its author's name and profile image url.
 */
public class PWTweet {

	private String message;
	private String userName;
	private String imageUrl;

	public PWTweet() {

	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
