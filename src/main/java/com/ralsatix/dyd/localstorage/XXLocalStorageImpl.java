/*
 * Keeps recent search entries and locations in the local SQLite database through two ORMLite DAOs
 * from the shared XXLSDataHelper. Saving works as an upsert keyed on text: if a row with the same
 * inputText or address exists, only its timestamp is refreshed; otherwise a new row is created.
 * Reads return at most five rows, newest first by that timestamp, so saving again moves an entry
 * back to the top. Each SQLException is logged and swallowed, so callers get null, false or no
 * effect instead of an exception.
 */
package com.ralsatix.dyd.localstorage;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.ralsatix.dyd.applicationclass.SearchInput;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.localstorage.impl.XXLSDataHelper;
import com.ralsatix.dyd.util.XXLog;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class XXLocalStorageImpl implements XXLocalStorage {

    private static final String TAG = XXLocalStorageImpl.class.getSimpleName();
    private final OrmLiteSqliteOpenHelper mOrmLiteSqliteOpenHelper = XXLSDataHelper
            .getInstance();
    private Dao<SearchInput, String> mSearchInputs;

    private Dao<XXLocation, String> mXXLocations;

    /**
     * If getDao fails, the error is only logged and the matching DAO field stays null.
     */
    public XXLocalStorageImpl() {
        try {
            mSearchInputs = mOrmLiteSqliteOpenHelper.getDao(SearchInput.class);

            mXXLocations = mOrmLiteSqliteOpenHelper.getDao(XXLocation.class);
        } catch (SQLException e) {
            XXLog.e(TAG, "--dao--init--", e);
        }
    }

    @Override
    public void saveSearchInput(SearchInput input) {

        try {
            List<SearchInput> inputs = mSearchInputs.queryForEq("inputText",
                    input.inputText);

            // A match leaves the passed object unsaved, so its other fields are dropped. Example:
            // saving "coffee" twice keeps one row whose inputDate becomes the current epoch
            // milliseconds.
            if (inputs == null || inputs.isEmpty()) {
                mSearchInputs.create(input);
            } else {
                SearchInput searchInput = inputs.get(0);
                searchInput.inputDate = new Date().getTime();
                mSearchInputs.update(searchInput);
            }
        } catch (SQLException e) {
            XXLog.e(TAG, "--saveSearchInput--", e);
        }
    }

    @Override
    public List<SearchInput> getAllSearchInput() {

        List<SearchInput> list = null;

        try {
            // An ascending flag of false sorts newest first, and limit keeps five rows. The result
            // stays null if the query throws.
            list = mSearchInputs.queryBuilder()
                    .limit(5L)
                    .orderBy("inputDate", false).query();

        } catch (SQLException e) {

            XXLog.e(TAG, "--getAllSearchInput--", e);
        }

        return list;
    }

    @Override
    public void clearAllSearchInput() {
        try {
            // A delete builder with no where clause removes every row in the table.
            mSearchInputs.deleteBuilder().delete();

        } catch (SQLException e) {
            XXLog.e(TAG, "--clearAllSearchInput--", e);
        }
    }

    @Override
    public void saveLocation(XXLocation location) {
        // The address is the dedupe key, so locations without one are not stored.
        if (location == null || location.getAddress() == null) {
            return;
        }

        try {
            List<XXLocation> locations = mXXLocations.queryForEq(
                    "address", location.getAddress());

            if (locations == null || locations.isEmpty()) {
                mXXLocations.create(location);
            } else {
                XXLocation xxLocation = locations.get(0);
                // Unlike SearchInput's long millisecond timestamp, updateDate holds a Date.
                xxLocation.updateDate = new Date();
                mXXLocations.update(xxLocation);
            }
        } catch (SQLException e) {
            XXLog.e(TAG, "saveLocation", e);
        }
    }

    @Override
    public List<XXLocation> getAllLocation() {
        List<XXLocation> list = null;
        try {
            list = mXXLocations.queryBuilder()
                    .limit(5L).orderBy

                            ("updateDate", false)
                    .query();
        } catch (SQLException e) {
            XXLog.e(TAG, "getAllLocation", e);
        }
        return list;
    }

    @Override
    public boolean removeAllLocation() {
        boolean succ = false;
        try {

            // delete returns the number of rows removed, so an already empty table reports false,
            // the same as a failure.
            if (mXXLocations.deleteBuilder().delete() != 0)
                succ = true;

        } catch (SQLException e) {
            XXLog.e(TAG, "removeAllLocation", e);
        }
        return succ;
    }

}
