package com.fendavan.activities;

import com.fendavan.custom.PWEventDetailActivity;
import com.fendavan.ffn.R;

/**
 * Shows one session or presentation (extras "session" and "event"); the fragment looks up its tab
 * strip through this activity.
 */
public class PWSessionDetailActivity extends PWEventDetailActivity {

	public PWSessionDetailActivity() {
		super(R.layout.event_session_detail_activity, "Session Detail");
	}
}
