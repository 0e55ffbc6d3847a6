package com.fendavan.data;

import android.content.Intent;
import android.net.Uri;

/**
 * A navigation entry that is also shown as a tile on an event's tiled home screen, with its own
 * tile image.
 */
public class PWTileNavigationItem extends PWLeftNavigationItem {

	private int tileResourceId;
	/** False for links that leave the app, which must not carry the event. */
	private boolean passesEvent = true;

	/**
	 * Opens the activity className, a simple class name in com.fendavan.activities, of the
	 * application pkg.
	 */
	public PWTileNavigationItem(int tileResourceId, int iconId, String navText, String pkg, String className) {
		super(iconId, navText, pkg, className);
		this.tileResourceId = tileResourceId;
	}

	/**
	 * As above, with the String extra extraKey set to extraValue.
	 */
	public PWTileNavigationItem(int tileResourceId, int iconId, String navText, String pkg, String className,
			String extraKey, String extraValue) {
		this(tileResourceId, iconId, navText, pkg, className);
		getIntent().putExtra(extraKey, extraValue);
	}

	/**
	 * Opens uri with action, e.g. Intent.ACTION_VIEW on a web page. passEvent tells whether
	 * setEvent puts the event into that Intent; a link for another app should not carry it.
	 */
	public PWTileNavigationItem(int tileResourceId, int iconId, String navText, String action, String uri,
			boolean passEvent) {
		super(iconId, navText, new Intent(action, Uri.parse(uri)));
		this.tileResourceId = tileResourceId;
		this.passesEvent = passEvent;
	}

	@Override
	public void setEvent(PWEvent event) {
		if (passesEvent) {
			super.setEvent(event);
		}
	}

	public int getTileResourceId() {
		return tileResourceId;
	}
}
