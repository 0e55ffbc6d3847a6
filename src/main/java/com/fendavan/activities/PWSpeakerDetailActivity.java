package com.fendavan.activities;

import com.fendavan.custom.PWEventDetailActivity;
import com.fendavan.ffn.R;

/**
 * Shows one speaker (extras "speaker" and "event"); the fragment looks up its tab strip through this
 * activity.
 */
public class PWSpeakerDetailActivity extends PWEventDetailActivity {

	public PWSpeakerDetailActivity() {
		super(R.layout.event_speaker_detail_activity, "Speaker Detail");
	}
}
