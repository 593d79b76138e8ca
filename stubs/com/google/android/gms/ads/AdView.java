// Stand-in for the ad service's banner view: not the real ad library. It shows no ads; the game
// only shows and hides it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}
}
