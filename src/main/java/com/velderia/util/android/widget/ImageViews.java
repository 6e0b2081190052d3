/*
 * Sets the drawable of an ImageView found by id in an activity, using the findView lookup
 * inherited from ViewUtils.
 */
package com.velderia.util.android.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.velderia.util.android.view.ViewUtils;

public class ImageViews
	extends ViewUtils
{
	public static void setImage(final Activity activity, final int imageViewId, final Drawable image)
	{
		((ImageView)findView(activity, imageViewId)).setImageDrawable(image);
	}
}
