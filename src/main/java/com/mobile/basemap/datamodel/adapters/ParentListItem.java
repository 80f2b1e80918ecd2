/*
 * Lets a list item supply its child items and say whether it starts expanded.
 */
package com.mobile.basemap.datamodel.adapters;

import java.util.List;

public interface ParentListItem {

  List<?> getChildItemList();

  boolean isInitiallyExpanded();
}
