/*
 * Lists the media store's images in a grid and lets the user tick paths up to a limit. onCreate
 * reads the limit and wires the grid and the done button. It then either asks for the read
 * permission or loads at once; the permission answer triggers a load in every case. mPhotoPaths
 * holds the grid rows by position, and mPickedPaths holds the ticked paths. togglePhoto changes
 * the ticked list and then refreshes both the grid, whose getView recomputes each checkbox from
 * that list, and the done button's count text.
 */
package com.ralsatix.dyd.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsatix.dyd.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker started by the action com.dyd.android.ACTION_MULTIPLE_PICK. Lists the device's
 * pictures (MediaStore, newest first) and lets the user tick up to the extra "count" of them.
 * Done returns RESULT_OK with the ticked file paths in the String[] extra "all_path".
 */
public class MultiplePhotoPickActivity extends BaseActivity {

    private static final int REQUEST_READ_IMAGES = 1;

    /**
     * Read from the extra "count". When the extra is absent it is 0, and every tick is refused
     * with the at-most toast.
     */
    private int mMaxCount;
    /**
     * Grid rows by position, filled only by loadPhotos.
     */
    private final List<String> mPhotoPaths = new ArrayList<String>();
    /** Ticked paths in the order they were ticked. */
    private final List<String> mPickedPaths = new ArrayList<String>();

    private GridView mGvPhotos;
    private TextView mTvEmpty;
    private Button mBtnDone;
    private PhotoAdapter mAdapter;

    /**
     * Shows a placeholder while loading and resets the view so a recycled cell never shows its old
     * photo. Images are kept in memory and decoded with an integer sample size to save memory.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.add_default)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_multiple_photo_pick);
        mMaxCount = getIntent().getIntExtra("count", 0);

        ((TextView) findViewById(R.id.tv_common_title_title)).setText(R.string.orders_pick_photo_title);
        findViewById(R.id.tv_common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvEmpty = (TextView) findViewById(R.id.tv_photo_pick_empty);
        mGvPhotos = (GridView) findViewById(R.id.gv_photo_pick);
        mAdapter = new PhotoAdapter();
        mGvPhotos.setAdapter(mAdapter);
        mGvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's position maps straight into mPhotoPaths, the list the adapter serves.
                togglePhoto(mPhotoPaths.get(position));
            }
        });

        mBtnDone = (Button) findViewById(R.id.btn_photo_pick_done);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The array follows tick order. With nothing ticked it is empty but is still sent
                // with RESULT_OK.
                data.putExtra("all_path", mPickedPaths.toArray(new String[mPickedPaths.size()]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Sets the starting text, 0 of the limit, before any photo is ticked.
        updateDoneButton();

        // Android 13 and later read images under READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Before Android 6, permissions are granted at install, so that case loads right away, as
        // does an already granted permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_READ_IMAGES);
        } else {
            loadPhotos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // without the permission the list stays empty and says so
        loadPhotos();
    }

    private void loadPhotos() {
        // Cleared first so that any repeated load starts from an empty list instead of adding
        // duplicate rows.
        mPhotoPaths.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query answers null when the media provider can't be reached
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is DATA, the only column requested, which holds the file path.
                    mPhotoPaths.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
        mTvEmpty.setVisibility(mPhotoPaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void togglePhoto(String path) {
        if (mPickedPaths.contains(path)) {
            mPickedPaths.remove(path);
        } else if (mPickedPaths.size() >= mMaxCount) {
            ToastUtil.showMessage(this, getString(R.string.orders_pick_photo_at_most, mMaxCount));
            return;
        } else {
            mPickedPaths.add(path);
        }
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        mBtnDone.setText(getString(R.string.orders_pick_photo_done, mPickedPaths.size(), mMaxCount));
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotoPaths.size();
        }

        @Override
        public String getItem(int position) {
            return mPhotoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows are just indexes into mPhotoPaths.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiplePhotoPickActivity.this)
                        .inflate(R.layout.item_multiple_photo_pick, parent, false);
            }
            // The checkbox is set from mPickedPaths on every bind, because recycled cells still
            // carry the state of their previous row.
            String path = getItem(position);
            // Paths from the media store are plain file paths, so the file scheme is added for the
            // image loader.
            ImageLoader.getInstance().displayImage("file://" + path,
                    (ImageView) convertView.findViewById(R.id.iv_photo_pick), options);
            ((CheckBox) convertView.findViewById(R.id.cb_photo_pick)).setChecked(mPickedPaths.contains(path));
            return convertView;
        }
    }
}
