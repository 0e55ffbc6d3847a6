/*
 * Inflates the pw_webview_fragment layout and returns it, without loading content or attaching
 * listeners.
 */
package com.fendavan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.ffn.R;

public class PWWebViewFragment extends Fragment {

	public PWWebViewFragment() {
		super();
	}
	
	 @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     // attachToRoot is false because the fragment manager adds the returned view to the
	     // container.
	     View root = inflater.inflate(R.layout.pw_webview_fragment, container, false);
	 	
	  
	   return root;
	   
	   }

}
