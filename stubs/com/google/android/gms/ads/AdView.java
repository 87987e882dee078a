// Stand-in for Google Mobile Ads' AdView, which no reachable registry serves and which is not
// rebuilt here: a view that shows nothing and ignores every request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}
}
