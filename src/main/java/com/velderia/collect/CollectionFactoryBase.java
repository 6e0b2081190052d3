/*
 * Empty base class; ArrayLists extends it but inherits no members from it.
 */
package com.velderia.collect;

public class CollectionFactoryBase {
}
