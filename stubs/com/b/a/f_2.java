// Stand-in for the image loader library that the app calls as f_2.b(ctx).a(url).a(imageView);
// it hands the work on to Picasso.
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class f_2 {
	private final Context mContext;
	private String mUrl;

	private f_2(Context context) {
		mContext = context;
	}

	public static f_2 b(Context context) {
		return new f_2(context);
	}

	public f_2 a(String url) {
		mUrl = url;
		return this;
	}

	public void a(ImageView view) {
		Picasso.with(mContext).load(mUrl).into(view);
	}
}
