package com.fendavan.custom;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the app's fragments: setUpDesign runs once the fragment's view exists.
 */
public abstract class PWFragment extends SherlockFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpDesign(getActivity());
	}

	public abstract void setUpDesign(Context context);
}
