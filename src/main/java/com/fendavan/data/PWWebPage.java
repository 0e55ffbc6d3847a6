package com.fendavan.data;

/**
 * One page of a paged web view screen: the tab title, the url the page loads and, when given, HTML
 * shown instead of loading the url.
 */
public class PWWebPage {

	private String title;
	private String url;
	private String html;

	public PWWebPage(String title, String url, String html) {
		this.title = title;
		this.url = url;
		this.html = html;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Null when the page loads its url.
	 */
	public String getHtml() {
		return html;
	}
}
