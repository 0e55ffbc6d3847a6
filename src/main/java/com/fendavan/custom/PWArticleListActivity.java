package com.fendavan.custom;

/**
 * Base of the article lists: the list is set up when the screen first starts, before the
 * subclass's onStart body, which may start loading articles into it.
 */
public abstract class PWArticleListActivity extends PWSlidingFragmentActivity {
	private boolean articleListSetUp;

	@Override
	protected void onStart() {
		super.onStart();
		if (!articleListSetUp) {
			articleListSetUp = true;
			setUpArticleList();
		}
	}

	public abstract void setUpArticleList();
}
