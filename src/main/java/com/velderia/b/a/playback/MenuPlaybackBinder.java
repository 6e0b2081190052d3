/*
 * Connects an options menu to a PlaybackController. Selecting home, pause or stop calls rewind,
 * pause or stop, and onSearchChanged sets the visibility of the pause and stop items from
 * isPlaying. bindMenu must run before visibility updates take effect; until a menu is bound,
 * onSearchChanged does nothing.
 */
package com.velderia.b.a.playback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import com.velderia.util.android.view.MenuVisibility;

public final class MenuPlaybackBinder {

    private final PlaybackController controller;

    private final int pauseItemId;
    private final int stopItemId;

    public MenuPlaybackBinder(PlaybackController controller, int pauseItemId, int stopItemId) {
        this.controller = controller;
        this.pauseItemId = pauseItemId;
        this.stopItemId = stopItemId;
    }

    /**
     * Shows the pause and stop items only while the controller is playing.
     */
    public void onSearchChanged() {
        if (menuBinding != null) {
            menuBinding.setItemsVisible(controller.isPlaying());
        }
    }

    /**
     * Null until bindMenu runs; each later bindMenu call replaces it, so only the most recent menu
     * is updated.
     */
    private MenuVisibility menuBinding = null;

    public void bindMenu(Menu menu) {
        menuBinding = new MenuVisibility(menu, pauseItemId, stopItemId);
    }

    public boolean onMenuItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        final boolean itemSelected;
        // Home is tested first, then pause, then stop, so if two ids coincide the earlier branch
        // wins. An unmatched id returns false, so the caller can treat it as unhandled.
        if (itemId == android.R.id.home) {
            controller.rewind();
            itemSelected = true;
        }
        else if (itemId == pauseItemId) {
            controller.pause();
            itemSelected = true;
        }
        else if (itemId == stopItemId) {
            controller.stop();
            itemSelected = true;
        }
        else {
            itemSelected = false;
        }
        return itemSelected;
    }

    private final TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            MenuPlaybackBinder.this.onSearchChanged();
        }

    };

}
