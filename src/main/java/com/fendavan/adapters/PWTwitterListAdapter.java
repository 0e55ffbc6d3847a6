/*
 * Lists PWTweet items as rows showing a user name, a message and an avatar; rows cannot be
 * selected. addAll replaces the contents of the shared tweets list and notifies the view, while
 * getView binds each row through a ViewHolder stored as the row's tag. Picasso loads the avatar at
 * a size chosen from the screen_size string resource. The class also holds a blocking bitmap
 * download helper, and an AsyncTask that decodes an avatar only while the image view's tag still
 * matches the request.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWTweet;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class PWTwitterListAdapter extends ArrayAdapter<PWTweet> {
	protected PWApplication eventApplication;

	private String searchUrl =  
			"http://search.twitter.com/search.json?q=@FDIC2013&rpp=25&page=1";

	private SharedPreferences prefs;
	private ArrayList<PWTweet> tweets;
	private Context mContext;
	private PWEvent event;

	PWEventHelper eventHelper;

	public PWTwitterListAdapter(Context context, int textViewResourceId, 
			PWEvent event, ArrayList<PWTweet> tweetList) 
	{
		// tweetList serves both as the base adapter's list and as the tweets field, which getCount
		// and getView read.
		super(context, textViewResourceId, tweetList);
		this.tweets = tweetList;
		this.mContext = context;
		this.event = event;

		this.eventHelper = PWEventHelper.getPwEventHelper(context, 
				event.getEventString());
	}

	public void addAll(Collection<? extends PWTweet> collection) 
	{
		// Replaces rather than appends: a list of 25 tweets followed by addAll of 10 leaves 10.
		this.tweets.clear();
		this.tweets.addAll(collection);

		notifyDataSetChanged();
		
	}

	/**
	 * Caching the views on the row through setTag avoids repeating findViewById when a row is
	 * reused; name is set only when the row is first inflated.
	 */
	static class ViewHolder 
	{
		String name;
		TextView message;
		TextView userName;
		ImageView image;

	}

	public Bitmap getBitmap(String str) 
	{
		// The download runs on the calling thread, and any exception is swallowed, so the caller
		// gets null on failure.
		Bitmap b = null;
		try 
		{
			URL imageURL = new URL(str);
			InputStream in = imageURL.openConnection().getInputStream();
			b = BitmapFactory.decodeStream(in);
			in.close();
		} 
		catch (Exception e) {}
		
		return b;
	}

	public boolean isEnabled(int position) 
	{
		// False for every position, so no row can be clicked or selected.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		PWTweet item = tweets.get(position);

		ViewHolder holder;


		if(v == null)
		{ 
			LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflator.inflate(R.layout.event_twitter_list_item, null);
			holder = new ViewHolder();

			holder.userName = (TextView) v.findViewById(R.id.username);
			// Colors are applied only when a row is inflated; reused rows keep them, because every
			// row uses the same colors.
			holder.userName.setTextColor(mContext.getResources().getColor(eventHelper.getHighlightTextColor(this.event.getEventString())));
			holder.message = (TextView) v.findViewById(R.id.message);
			holder.message.setTextColor(mContext.getResources().getColor(eventHelper.getStandardTextColor(this.event.getEventString())));
			holder.image = (ImageView) v.findViewById(R.id.avatar);
			holder.name = item.getUserName();

			v.setTag(holder);

		}
		else
			holder = (ViewHolder) v.getTag();

		holder.userName.setText(item.getUserName());
		holder.message.setText(PWFileUtility.stripHtml(item.getMessage())); 
		// The image view is tagged with the current URL, the kind of tag that GetAvatar compares
		// against.
		holder.image.setTag(item.getImageUrl());

		// The screen_size resource picks the avatar edge in pixels: hdpi gives 75, xhdpi 100,
		// xxhdpi 150, xxxhdpi 200, and any other value keeps 50.
		final String dimenString = mContext.getString(R.string.screen_size);

		int size = 50;

		if (dimenString.equals("hdpi"))
			size = 75;
		else if (dimenString.equals("xhdpi"))
			size = 100;
		else if (dimenString.equals("xxhdpi"))
			size = 150;
		else if (dimenString.equals("xxxhdpi"))
			size = 200;

		// Picasso loads asynchronously and cancels an earlier request for the same reused image
		// view, so a recycled row cannot show a stale avatar.
		Picasso.with(mContext).load(item.getImageUrl()).resize(size, size).into(holder.image);


		return v;

	}

	class PWImageInfo
	{
		String url;
		ImageView iv;
		Object tag;

		private PWImageInfo(String url, ImageView iv, Object tag) 
		{
			this.url = url;
			this.iv = iv;
			this.tag = tag;
		}

		public String getUrl() { return url;}
		public ImageView getIv() { return iv; }
		public Object getTag() { return tag; }
	}

	private class GetAvatar extends AsyncTask<PWImageInfo, Integer, Bitmap>
	{
		private String url;
		private ImageView imageView;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
			if(imageView != null)
				imageView.setImageBitmap(result);
		}

		@Override
		protected Bitmap doInBackground(PWImageInfo... params) 
		{
			Bitmap b = null;

			try 
			{
				url = params[0].getUrl();

				imageView = params[0].getIv();

				URL avatar = new URL(url);

				// The tags are compared by reference: the download happens only if the view still
				// carries the same tag object; otherwise the result is null, and onPostExecute
				// then clears the image.
				if(imageView.getTag() == params[0].getTag())
				{
					b = BitmapFactory.decodeStream(avatar.openConnection().getInputStream());
				}
				else
				{
					b = null;
				}

			} 
			catch (IOException e) 
			{
				// A malformed URL is also an IOException, so it ends up here too, with a null
				// result.
				Log.e("GetAvatar", "There is an error getting avatards");
			}	
			return b;
		}
	}
	/**
	 * The count comes from tweets, the list that addAll replaces.
	 */
	@Override
	public int getCount()
	{
		return tweets.size();
	}
}
