/*
 * Wraps one CatalogBase as a catalog-type goods list row; the constructor stores it without
 * checking for null.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 目录
 */
public class GoodsListItemCatalog implements GoodsListItem {

    public CatalogBase catalog;

    public GoodsListItemCatalog(CatalogBase catalog) {
        this.catalog = catalog;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_CATALOG;
    }
}
