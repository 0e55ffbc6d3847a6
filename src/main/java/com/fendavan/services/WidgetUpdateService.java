package com.fendavan.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the home-screen widget's stack its list of latest articles.
 */
public class WidgetUpdateService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(getApplicationContext(), intent);
	}
}
