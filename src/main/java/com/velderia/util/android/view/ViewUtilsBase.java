/*
 * Adds nothing; exposes every ViewUtils static helper under this class's name.
 */
package com.velderia.util.android.view;

public class ViewUtilsBase
	extends ViewUtils
{
}
