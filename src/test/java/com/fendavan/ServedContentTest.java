package com.fendavan;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run against the content-server stand-in: a server of its own for each
 * test, whose config the app uses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedContentTest {
	protected Context context;
	protected SharedPreferences prefs;
	protected TestContent content;

	@Before
	public void startContent() throws Exception {
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		content = TestContent.start(context);
		content.useServedConfig();
	}

	@After
	public void stopContent() throws Exception {
		content.stop();
	}
}
