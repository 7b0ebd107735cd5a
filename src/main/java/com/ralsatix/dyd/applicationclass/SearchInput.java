/*
 * ORMLite row of table search_input keyed by the typed text, with inputDate holding the search
 * time; the extra constructor fills both fields at once.
 */
package com.ralsatix.dyd.applicationclass;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 商品搜索历史（以输入文字为主键）
 */
@DatabaseTable(tableName = "search_input")
public class SearchInput {

    /**
     * The text is the primary key, so two searches for the same text share one key rather than
     * forming separate entries.
     */
    @DatabaseField(id = true)
    public String inputText;

    /* 最近一次搜索的时间(毫秒)，历史按它排序 */
    @DatabaseField
    public long inputDate;

    /**
     * ORMLite builds rows through this constructor.
     */
    public SearchInput() {
    }

    public SearchInput(String inputText, long inputDate) {
        this.inputText = inputText;
        this.inputDate = inputDate;
    }
}
