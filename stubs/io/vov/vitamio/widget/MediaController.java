/*
 * Stand-in for Vitamio's media controller. The screens that use Vitamio show their own controller
 * popup, so this one only has to exist.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	public MediaController(Context context) {
		super(context);
	}
}
