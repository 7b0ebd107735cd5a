/*
 * Storage contract for two kinds of local history, search inputs and recent locations, each with
 * its own save, list and clear operations.
 */
package com.ralsatix.dyd.localstorage;

import com.ralsatix.dyd.applicationclass.SearchInput;
import com.ralsatix.dyd.applicationclass.XXLocation;

import java.util.List;

/**
 * 本地保存的搜索历史与最近定位
 */
public interface XXLocalStorage {

    /**
     * SearchInput is keyed by its text, so saving a repeated text targets the key that already
     * exists.
     */
    void saveSearchInput(SearchInput input);

    /**
     * 最近的搜索，新的在前；失败时为 null
     */
    List<SearchInput> getAllSearchInput();

    void clearAllSearchInput();

    void saveLocation(XXLocation location);

    /**
     * 最近使用的定位，新的在前；失败时为 null
     */
    List<XXLocation> getAllLocation();

    /**
     * 有记录被删除时返回 true
     */
    boolean removeAllLocation();
}
