/*
 * Exposes the locally saved member record, read through PreferenceUtil.getMemberInfo, as a cursor
 * whose columns are Member's declared field names, under the "member" path of a fixed authority.
 * The constructor builds the static URI matcher that query depends on. Insert, update and delete
 * change nothing: insert returns the given uri, and update and delete return -1.
 */
package com.ralsatix.dyd.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ralsatix.dyd.applicationclass.Member;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.XXLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过URI对外提供本地保存的MEMBER信息。
 */
public class UpgradeContentProvider extends ContentProvider {
    private static final String TAG = "";
    private static UriMatcher sUriMatcher;
    private static String AUTH;
    private static final int MEMBERS = 1;

    /**
     * Assigns static fields, so every new instance rebuilds the shared matcher. AUTH must equal
     * the authority the provider is registered under, or no URI will match.
     */
    public UpgradeContentProvider() {
        String pkg = "com.dianyadian.consumer";
        AUTH = pkg + ".upgrade.provider";
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTH, "member", MEMBERS);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return -1;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same directory MIME type for every URI, including ones the matcher rejects.
        return "vnd.android.cursor.dir/vnd.com.dyd.android.gds.upgrade.provider.member";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return uri;
    }

    @Override
    public boolean onCreate() {

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        XXLog.d(TAG, "query uri: " + uri);
        MatrixCursor cursor = null;
        Field[] itemFields;
        switch (sUriMatcher.match(uri)) {
            case MEMBERS:
                // getDeclaredFields also returns private and static fields. Column names and
                // values both come from this one array, so their order lines up even though the
                // JVM does not fix that order.
                itemFields = Member.class.getDeclaredFields();
                String[] columns = new String[itemFields.length];
                int i = 0;
                for (; i < columns.length; i++) {
                    columns[i] = itemFields[i].getName();
                }
                Member member = PreferenceUtil.getMemberInfo();
                // The capacity is 1 with a saved member and 0 without, so an empty cursor with the
                // column names is returned when nothing is saved.
                cursor = new MatrixCursor(columns, member == null ? 0 : 1);
                List<Object> values = new ArrayList<>();
                if (member != null) {
                    for (i = 0; i < itemFields.length; i++) {
                        Field field = itemFields[i];
                        // Needed to read Member's private fields through reflection.
                        field.setAccessible(true);
                        try {
                            values.add(field.get(member));
                        } catch (IllegalAccessException e) {
                            XXLog.e(TAG, "query", e);
                        }
                    }
                    cursor.addRow(values);
                }
                break;
            default:
                break;
        }
        // Stays null for any URI other than the member path.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return -1;
    }

}
