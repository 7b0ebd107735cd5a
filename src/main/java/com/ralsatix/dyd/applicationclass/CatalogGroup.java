/*
 * A first-level catalog entry carrying a promotion flag read from the server and a checked state
 * used only locally.
 */
package com.ralsatix.dyd.applicationclass;

/**
 * 一级分类
 */
public class CatalogGroup extends CatalogBase {

    /* 是否活动(促销)栏目 0：否 */
    private int ishdlm;

    /* 是否选中，只在本地使用 */
    private transient boolean checked;

    public int getIshdlm() {
        return ishdlm;
    }

    /**
     * The field is transient, so it is skipped by serialization and starts out false.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
