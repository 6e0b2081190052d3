/*
 * Shows or hides a set of menu items together, skipping calls that repeat the last applied
 * visibility.
 */
package com.velderia.util.android.view;

import android.view.Menu;
import android.view.MenuItem;

public final class MenuVisibility
{
	private final Menu menu;
	private final int[] itemIds;

	private Boolean lastVisible = null;

	public MenuVisibility(final Menu menu, final int... itemIds)
	{
		this.menu = menu;
		this.itemIds = itemIds;
	}

	public void setItemsVisible(final boolean visible)
	{
		// Starts null so the first call applies; both sides are the cached Boolean constants, so
		// reference comparison suffices.
		if (lastVisible != Boolean.valueOf(visible))
		{
			for (final int id : itemIds)
			{
				final MenuItem item = menu.findItem(id);
				if (item != null)
				{
					item.setVisible(visible);
				}
			}
			lastVisible = visible;
		}
	}
}
