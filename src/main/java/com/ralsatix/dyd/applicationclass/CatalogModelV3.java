/*
 * Holds a shop's two catalog levels as two separate flat lists.
 */
package com.ralsatix.dyd.applicationclass;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺的两级分类（/Goods/ListVersionTwoPointTwo）
 */
public class CatalogModelV3 {

    /**
     * Both lists start empty rather than null, and the getters return the live lists themselves,
     * so any change made by a caller shows up here.
     */
    private List<CatalogGroup> catalogGroups = new ArrayList<CatalogGroup>();

    private List<CatalogChild> catalogChildren = new ArrayList<CatalogChild>();

    public List<CatalogGroup> getCatalogGroups() {
        return catalogGroups;
    }

    public List<CatalogChild> getCatalogChildren() {
        return catalogChildren;
    }
}
