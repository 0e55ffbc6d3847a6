package com.fendavan.data;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One entry of a left navigation menu: an icon, a caption and the Intent that opens the entry's
 * screen. An entry without an Intent only closes the menu.
 */
public class PWLeftNavigationItem {

	/** The package of the activities named by their simple class name. */
	public static final String ACTIVITIES_PACKAGE = "com.fendavan.activities.";

	private int iconId;
	private Drawable drawable;
	private String navText;
	private Intent intent;

	/**
	 * Opens the activity className, a simple class name in com.fendavan.activities, of the
	 * application pkg.
	 */
	public PWLeftNavigationItem(int iconId, String navText, String pkg, String className) {
		this(iconId, navText, new Intent().setClassName(pkg, ACTIVITIES_PACKAGE + className));
	}

	/**
	 * As above, with the Intent flags set, e.g. Intent.FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public PWLeftNavigationItem(int iconId, String navText, String pkg, String className, int intentFlags) {
		this(iconId, navText, pkg, className);
		this.intent.setFlags(intentFlags);
	}

	/**
	 * Opens the given Intent; null makes an entry that only closes the menu.
	 */
	public PWLeftNavigationItem(int iconId, String navText, Intent intent) {
		this.iconId = iconId;
		this.navText = navText;
		this.intent = intent;
	}

	/**
	 * Puts the event into the Intent as extra "event", which every event screen reads. Setting
	 * another event replaces it.
	 */
	public void setEvent(PWEvent event) {
		if (intent != null) {
			intent.putExtra("event", event);
		}
	}

	/**
	 * The entry's own Intent, not a copy; null when the entry only closes the menu.
	 */
	public Intent getIntent() {
		return intent;
	}

	public int getIconId() {
		return iconId;
	}

	public boolean hasDrawable() {
		return drawable != null;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public String getNavText() {
		return navText;
	}
}
