/*
 * Helpers for finding, inflating and enabling views and wiring click listeners; findView and
 * findChildView return null for a null activity or view, and setViewEnabled and setOnClickListener
 * ignore a null view, so chained calls skip instead of throwing.
 */
package com.velderia.util.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils
{
	public static <T extends View> T findView(final Activity activity, final int id)
	{
		T result;
		if (activity == null)
		{
			result = null;
		}
		else
		{
			// The cast is unchecked; a mismatched T surfaces as ClassCastException where the
			// caller assigns the result.
			result = (T)activity.findViewById(id);
		}
		return result;
	}

	public static View inflate(final Context context,
		final ViewGroup parent, final int layout)
	{
		// With attachToRoot false the parent only supplies layout parameters, and the caller must
		// add the view.
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	public static View getParentView(final View view)
	{
		View result = null;
		final ViewParent parent = view.getParent();
		// Parents that are not Views yield null.
		if (parent instanceof View)
		{
			result = (View)parent;
		}
		return result;
	}

	public static <T extends View> T findChildView(final View view, final int id)
	{
		T result = null;
		if (view != null)
		{
			result = (T)view.findViewById(id);
		}
		return result;
	}

	public static void setEnabled(final Activity activity
		, final int viewId, final boolean enabled)
	{
		final View view = ViewUtils.findView(activity, viewId);
		setViewEnabled(view, enabled);
	}

	public static void setOnClickListener(final View view, final View.OnClickListener listener)
	{
		if (view != null)
		{
			view.setOnClickListener(listener);
		}
	}

	public static void setViewEnabled(final View view, final boolean enabled)
	{
		if (view != null && view.isEnabled() != enabled)
		{
			view.setEnabled(enabled);
		}
	}

	public static <T extends Activity & View.OnClickListener> void bindClick(T screen, int id)
	{
		// The activity itself becomes the listener; with no such view nothing is bound.
		View view = ViewUtils.findView(screen, id);
		setOnClickListener(view, screen);
	}
}
