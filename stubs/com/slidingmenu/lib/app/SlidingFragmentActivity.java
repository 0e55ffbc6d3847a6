// Stand-in for the SlidingMenu library (see com.slidingmenu.lib.SlidingMenu): an ActionBarSherlock
// activity whose content sits in a SlidingMenu with a behind view.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity implements SlidingActivityBase {
	private final SlidingActivityHelper helper = new SlidingActivityHelper(this);

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		SlidingMenu menu = helper.attach();
		if (menu != null) {
			super.setContentView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		SlidingMenu menu = helper.setContent(view);
		if (menu != null) {
			super.setContentView(menu, params);
		}
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setBehindContentView(View view) {
		helper.getSlidingMenu().setMenu(view);
	}

	@Override
	public void setBehindContentView(View view, LayoutParams layoutParams) {
		setBehindContentView(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return helper.getSlidingMenu();
	}

	@Override
	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	public void showContent() {
		getSlidingMenu().showContent();
	}

	@Override
	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		getSlidingMenu().showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
		// The action bar stays in place either way: this stand-in moves the content only.
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return helper.onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
	}
}
