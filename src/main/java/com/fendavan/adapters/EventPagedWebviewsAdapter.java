package com.fendavan.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendavan.activities.PWPagedWebViewsActivity;
import com.fendavan.data.PWWebPage;
import com.fendavan.ffn.R;

import java.util.ArrayList;

/**
 * Pages of PWPagedWebViewsActivity, one WebView per PWWebPage of the activity's page list, titled
 * with the page title. A page with HTML shows that HTML, resolved against its url; any other page
 * loads its url.
 */
public class EventPagedWebviewsAdapter extends PagerAdapter {
	private FragmentActivity activity;
	private ArrayList<PWWebPage> pages;

	public EventPagedWebviewsAdapter(FragmentActivity activity) {
		this.activity = activity;
		// The page list comes from the host activity, so this adapter only works inside
		// PWPagedWebViewsActivity.
		this.pages = ((PWPagedWebViewsActivity) activity).getPageList();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getTitle();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PWWebPage page = pages.get(position);
		WebView webView = (WebView) View.inflate(activity, R.layout.event_pager_webview, null);
		// Links and redirects open in the same page instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		if (page.getHtml() != null) {
			webView.loadDataWithBaseURL(page.getUrl(), page.getHtml(), "text/html", "UTF-8", null);
		} else {
			webView.loadUrl(page.getUrl());
		}
		container.addView(webView);
		return webView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
