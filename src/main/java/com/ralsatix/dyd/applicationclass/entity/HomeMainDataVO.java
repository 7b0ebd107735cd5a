/*
 * Read-only tree for the main shop's home section: a shop id, a left and a right activity item
 * each wrapping one BaseGoodsVO, a hot-sale block with a goods list, and a list of category
 * entries. The nested static classes have only private fields and getters, so no shown code builds
 * or changes them. Any object or list in the tree is null when its field was never set, so readers
 * must check each level.
 */
package com.ralsatix.dyd.applicationclass.entity;

import java.util.List;

/**
 * 首页主店铺：活动、热销与分类热销
 */
public class HomeMainDataVO {
    private String shopId;
    private HomeLeftActivitiesVO leftActItem;
    private HomeActivitiesRightVO rightActItem;
    private SaleHotVO saleHotItem;
    private List<CategoryHotVO> categoryList;

    public String getShopId() {
        return shopId;
    }

    public HomeLeftActivitiesVO getLeftActItem() {
        return leftActItem;
    }

    public HomeActivitiesRightVO getRightActItem() {
        return rightActItem;
    }

    public SaleHotVO getSaleHotItem() {
        return saleHotItem;
    }

    /**
     * Returns the stored list itself, not a copy, so every caller shares and can alter it.
     */
    public List<CategoryHotVO> getCategoryList() {
        return categoryList;
    }

    /**
     * 左侧活动：一件活动商品
     */
    public static class HomeLeftActivitiesVO {
        private String mainTitle;
        private BaseGoodsVO goods;

        public String getMainTitle() {
            return mainTitle;
        }

        public BaseGoodsVO getGoods() {
            return goods;
        }
    }

    /**
     * 右侧活动：一件商品与已售数量，点击打开 actionUri
     */
    public static class HomeActivitiesRightVO {
        private int saleCount;
        /**
         * Only the right-hand item carries an action address; the left item holds just a title and
         * goods.
         */
        private String actionUri;
        private BaseGoodsVO goods;

        public int getSaleCount() {
            return saleCount;
        }

        public String getActionUri() {
            return actionUri;
        }

        public BaseGoodsVO getGoods() {
            return goods;
        }
    }

    /**
     * 热销商品
     */
    public static class SaleHotVO {
        private String mainTitle;
        private String subTitle;
        private String actionName;
        /**
         * Null when unset, so callers must check it before iterating.
         */
        private List<BaseGoodsVO> goodsList;

        public String getMainTitle() {
            return mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getActionName() {
            return actionName;
        }

        public List<BaseGoodsVO> getGoodsList() {
            return goodsList;
        }
    }

    /**
     * 分类热销
     */
    public static class CategoryHotVO {
        private String categoryId;
        private String categoryName;
        private String categoryDesc;
        private String categoryImg;

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryDesc() {
            return categoryDesc;
        }

        public String getCategoryImg() {
            return categoryImg;
        }
    }
}
