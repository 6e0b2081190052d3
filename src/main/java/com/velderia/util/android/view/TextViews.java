/*
 * Sets the text of a TextView found by id in an activity, using the inherited findView lookup.
 */
package com.velderia.util.android.view;

import android.app.Activity;
import android.widget.TextView;

public class TextViews
	extends ViewUtils
{
	public static void setText(final Activity activity, final int textViewId, final CharSequence text)
	{
		((TextView)findView(activity, textViewId)).setText(text);
	}
}
