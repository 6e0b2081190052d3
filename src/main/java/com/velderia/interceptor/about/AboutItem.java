/*
 * Immutable row of the about list, holding a title and subtitle for display and a numeric id
 * reported through getId.
 */
package com.velderia.interceptor.about;

import com.velderia.b.a.adapter.IdentifiableItem;

final class AboutItem implements IdentifiableItem {

	final String title;
	final String subtitle;

	private final int itemId;

	AboutItem(int itemId, String title, String subtitle) {
		this.itemId = itemId;
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public long getId() {
		return itemId;
	}
}
