// Stand-in for the SlidingMenu library (see com.slidingmenu.lib.SlidingMenu): the part shared by
// SlidingActivity and SlidingFragmentActivity, which puts the activity's content inside the menu.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

class SlidingActivityHelper {
	private final Activity activity;
	private SlidingMenu slidingMenu;
	private boolean attached;

	SlidingActivityHelper(Activity activity) {
		this.activity = activity;
	}

	SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(activity);
		}
		return slidingMenu;
	}

	/** Puts the content into the menu; returns the menu when the window still has to take it. */
	SlidingMenu setContent(View content) {
		getSlidingMenu().setContent(content);
		return attach();
	}

	/** Returns the menu when the window still has to take it, null once it has. */
	SlidingMenu attach() {
		if (attached) {
			return null;
		}
		attached = true;
		return getSlidingMenu();
	}

	boolean onKeyUp(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return false;
	}
}
