package com.velderia.b.a.adapter;

/**
 * This interface should be used for items within adapters whose id is persistent.
 *
 */
public interface IdentifiableItem {

    /**
     * StableIdAdapter returns this value from getItemId for every in-range position.
     */
    long getId();

}
