/*
 * Binds PWArticle rows using a row layout chosen by the caller, reusing recycled views. The
 * thumbnail loads from disk with Picasso only when the file exists under the folder that the app
 * config names for the article's type; otherwise it is hidden.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the article lists: thumbnail, title, date and, hidden, the article's cloud id.
 */
public class PWArticleAdapter extends ArrayAdapter<PWArticle> {
	private PWApplication pwApp;
	private int layout;

	public PWArticleAdapter(Context context, PWApplication pwApp, int layout, ArrayList<PWArticle> articles) {
		super(context, layout, articles);
		this.pwApp = pwApp;
		this.layout = layout;
	}

	/**
	 * Replaces the rows with the given articles.
	 */
	public void addAll(ArrayList<PWArticle> articles) {
		// With auto-notify off, clear and addAll do not each refresh the list, so it redraws once.
		// ArrayAdapter's notifyDataSetChanged turns auto-notify back on.
		setNotifyOnChange(false);
		clear();
		super.addAll(articles);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		PWArticle article = getItem(position);
		((TextView) view.findViewById(R.id.article_title)).setText(article.getTitle());
		((TextView) view.findViewById(R.id.article_date)).setText(article.getPublicationDate());
		((TextView) view.findViewById(R.id.article_id)).setText(article.getCloudId());

		// Thumbnails sit in the unpacked content of the article's list, whose folder the config
		// names "<article type>-local-path".
		ImageView thumbnail = (ImageView) view.findViewById(R.id.article_thumbnail);
		String localPath = pwApp.getConfig().get(article.getArticleType() + "-local-path");
		// The folder and imageUrl are joined with no separator, e.g. "/data/latest/" plus
		// "img/1.jpg" gives "/data/latest/img/1.jpg". A missing folder or a null or empty imageUrl
		// yields no file.
		File image = localPath != null && article.getImageUrl() != null && article.getImageUrl().length() > 0
				? new File(localPath + article.getImageUrl()) : null;
		if (image != null && image.exists()) {
			Picasso.with(getContext()).load(image).into(thumbnail);
			thumbnail.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still hold another article's image, so rows without a file hide
			// the view explicitly, and rows with one set it visible again.
			thumbnail.setVisibility(View.GONE);
		}
		return view;
	}
}
