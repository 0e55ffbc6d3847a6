package com.fendavan.custom;

import android.os.Bundle;

/**
 * Base of the article lists that load their articles once the screen is set up.
 */
public abstract class PWArticleListActivity extends PWSlidingFragmentActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setUpArticleList();
	}

	public abstract void setUpArticleList();
}
