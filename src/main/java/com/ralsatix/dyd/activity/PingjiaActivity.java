/*
 * Lets the user rate an order with stars, a speed slider and up to 100 characters of text, attach
 * up to four pictures, and submit it all to the server together with the picture files. onCreate
 * builds the views and listeners, then fills them from a Comment passed in the intent when one is
 * present. Pictures arrive from the camera or a multi-picker through onActivityResult; handleImage
 * scales each one into a new local file and adds it to mPicList, and loadCommentPicView redraws
 * the thumbnail strip from that list. submitPingJia validates the input, then sends the request on
 * a worker thread, which reports its outcome to mHandler on the main thread. That handler shows a
 * message and then either opens a coupon page or goes back. mPhotoPath is shared between the
 * camera launch and handleImage, and it is kept across recreation of the screen.
 */
package com.ralsatix.dyd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.applicationclass.Comment;
import com.ralsatix.dyd.applicationclass.CommentPicModel;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.BitmapUtil;
import com.ralsatix.dyd.util.HttpClientUtil;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ProgressUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.views.CustomDialog;
import com.ralsatix.dyd.views.ErrorView;
import com.ralsatix.dyd.views.ErrorView.ErrorType;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingjiaActivity extends BaseActivity {
    private static final String TAG = PingjiaActivity.class.getSimpleName();
    private static final int DIALOG_DISPLAY_TIME = 2000;
    /**
     * Four S letters pad the milliseconds to four digits, so 45 ms becomes 0045 in a file name.
     */
    private static final String DATE_TIME_FORMAT = "yyyyMMdd_HHmmssSSSS";
    private static final String PHOTO_FILE_SUFFIX = ".jpg";
    /**
     * Read once when the class loads; every picture file this screen writes goes directly into
     * this directory.
     */
    private static final String IMAGE_STORE_PATH = Environment.getExternalStorageDirectory().toString();

    /**
     * Message codes that the worker thread sends to mHandler.
     */
    private static final int CAN_NOT_CONNEC_NETWORK = 1;
    private static final int UPLOAD_FILE_OK = 11;
    private static final int FAILED_UPLOAD_FILE = 12;
    private static final int PARSE_JSON_EXCEPTON = 13;
    private static final String SUBMIT_PING_JIA_API = "/Order/SetRateImg";
    /**
     * Cap on attached pictures; the picker is also given the number of slots still free under it.
     */
    private static final int SHARE_PICTURE_COUNT = 4;

    private TextView mTvTitle, mTvReturn;
    private TextView mTvPingJiaContent;
    private RatingBar mTbMarks;
    private SeekBar mSbSpeed;
    private Button mBtnSubmit;
    private LinearLayout mLltAddPicture, mLltCommentPicGroups;
    private ErrorView mErrorView;
    private View mContentView;
    /**
     * Order number from the "orderNo" extra; it is sent as "tid" and appended to the coupon URL.
     */
    private String tid;

    private InputMethodManager imm;
    /**
     * Source file for handleImage: the camera's output file before the camera starts, or each
     * picked path in turn.
     */
    private File mPhotoPath;
    /**
     * Non-null when an existing comment is being edited; it fills the form and sets updatepj to 1.
     */
    private Comment comment;
    private boolean isBackOrderList;
    /**
     * Written by checkPingJiaContent on the main thread, then cleared and refilled by
     * prepareReqData on the worker.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Filled on the worker from the success reply before UPLOAD_FILE_OK is sent, then read by the
     * handler and sendCoupon.
     */
    private int redirecttype;
    private String redirectUrl;
    /**
     * Sent as pjshsj; it stays 30 until the slider reports a change.
     */
    private int mSendSpeed = 30;
    public static final int TAKE_PHOTO = 1;
    public static final int PICK_PHOTO = 2;
    /**
     * Kept in thumbnail order; each item's big path is a local file that this screen creates and
     * deletes.
     */
    private List<CommentPicModel> mPicList = new ArrayList<CommentPicModel>();

    private PopupWindow mPopupWindow;
    private Dialog progressDialog;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shown and clickable again first for every message, including PARSE_JSON_EXCEPTON,
            // which has no case of its own. Only UPLOAD_FILE_OK hides the button again.
            mBtnSubmit.setVisibility(View.VISIBLE);
            mBtnSubmit.setClickable(true);
            switch (msg.what) {
            case CAN_NOT_CONNEC_NETWORK:
                mBtnSubmit.setVisibility(View.VISIBLE);
                ToastUtil.showMessage(PingjiaActivity.this, R.string.tip_net_error);
                showNetErrorView();
                break;
            case UPLOAD_FILE_OK:
                mBtnSubmit.setVisibility(View.INVISIBLE);
                // The coupon page opens only when both the app switch and the server's
                // redirecttype are 1; otherwise the server message is shown and the screen goes
                // back after 2000 ms, so the message can be read first.
                if (DydApplication.getSendCouponSwitch() == 1
                        && redirecttype == 1) {
                    sendCoupon();
                } else {
                    ToastUtil.showMessage(PingjiaActivity.this, msg.obj.toString());
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    }, DIALOG_DISPLAY_TIME);
                }
                break;
            case FAILED_UPLOAD_FILE:
                mBtnSubmit.setVisibility(View.VISIBLE);
                ToastUtil.showMessage(PingjiaActivity.this, msg.obj.toString());
                break;
            default:
                break;
            }

            // The progress dialog is dismissed for every message code, including unhandled ones.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * The placeholder shows while an image loads and when the URI is empty; IN_SAMPLE_INT shrinks
     * the decoded image by a whole-number factor.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.add_default)
            .showImageForEmptyUri(R.drawable.add_default)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because every findViewById there depends on
        // it.
        super.setContentView(R.layout.a_ping_jia);
        // Views are found before listeners attach to them, and both happen before initContents
        // writes into them.
        initView();
        initAction();
        Intent intent = getIntent();
        tid = intent.getStringExtra("orderNo");
        comment = (Comment) intent.getParcelableExtra("comment");
        isBackOrderList = intent.getBooleanExtra("backOrderList", false);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (comment != null) {
            initContents();
        }
        // The camera's file, for a screen recreated while the camera was open.
        if (savedInstanceState != null) {
            mPhotoPath = (File) savedInstanceState.getSerializable("photoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoPath", mPhotoPath);
    }

    /**
     * Runs on the worker thread and rebuilds params from scratch. Result is the whole-star rating,
     * as checkPingJiaContent stores it. updatepj is 1 when an existing comment came in the intent,
     * and 0 for a new one.
     */
    private void prepareReqData() {
        params.clear();
        params.put("tid", tid);
        params.put("Content", mTvPingJiaContent.getText().toString());
        params.put("Result", (int) mTbMarks.getRating());
        params.put("updatepj", comment == null ? 0 : 1);
        params.put("pjshsj", mSendSpeed);
    }

    private void initView() {
        initTitleView();
        initMarksView();
        initSendGoodsSpeedView();
        initPingJiaContentView();
        initAddPictureView();
        initSubmitView();
        initNetworkFailedView();
    }

    private void initTitleView() {
        mTvReturn = (TextView) findViewById(R.id.tv_common_title_back);
        mTvTitle = (TextView) findViewById(R.id.tv_common_title_title);
        mTvTitle.setText(getResources().getString(R.string.pj_ping_jia_title));
    }

    private void initMarksView() {
        mTbMarks = (RatingBar) findViewById(R.id.rb_comment_rating);
        // A rating of 0 is pushed back to 1, so one star is the lowest value sent; setRating calls
        // this listener again with 1, which then does nothing.
        mTbMarks.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 0) {
                    mTbMarks.setRating(1f);
                }
            }
        });
    }

    private void initSendGoodsSpeedView() {
        mSbSpeed = (SeekBar) findViewById(R.id.sb_sent_goods_speed);
        mSbSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // The raw progress is stored; every change, including one from setProgress in
                // initContents, also logs a statistics event.
                mSendSpeed = progress;
                XXLog.d(TAG, String.valueOf(mSendSpeed));
                StatisticsUtil.onEvent(PingjiaActivity.this, R.string.dyd_event_cust_eva_eva_rate);
            }
        });
    }

    private void initPingJiaContentView() {
        mTvPingJiaContent = (TextView) findViewById(R.id.et_ping_jia_content);
        mTvPingJiaContent.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                StatisticsUtil.onEvent(PingjiaActivity.this, R.string.dyd_event_cust_eva_eva_content);
                // Returning false lets the editor's own action still run after the event is
                // logged.
                return false;
            }
        });
    }

    private void initAddPictureView() {
        mLltCommentPicGroups = (LinearLayout) findViewById(R.id.llt_comment_pic_centent);
        mLltAddPicture = (LinearLayout) findViewById(R.id.llt_add_comment_pic);
    }

    private void initSubmitView() {
        mBtnSubmit = (Button) findViewById(R.id.btn_submit_ping_jia);
    }

    private void initNetworkFailedView() {
        mErrorView = (ErrorView) findViewById(R.id.ev_comment_error_view);
        mContentView = findViewById(R.id.sv_comment_content_view);
    }

    /**
     * Replaces the form with the network error view; reload shows the form again and resubmits,
     * which runs validation again.
     */
    private void showNetErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mErrorView.setErrorType(ErrorType.NETWORK);
        mErrorView.setReloadListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showContentView();
                submitPingJia();
            }
        });
    }

    private void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void initAction() {
        initTitleAction();
        initAddPictureAction();
        initSubmitAction();
    }

    private void initTitleAction() {
        mTvReturn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initAddPictureAction() {
        mLltAddPicture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyBoard();
                showPopupWindow();
                StatisticsUtil.onEvent(PingjiaActivity.this, R.string.dyd_event_cust_eva_take_photos);
            }
        });
    }

    private void initSubmitAction() {
        mBtnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPingJia();
            }

        });
    }

    private void initContents() {
        // Rating, slider and text are copied from the comment passed in the intent.
        mTbMarks.setRating(comment.getF_pjjg());
        mSbSpeed.setProgress((int) comment.getF_pjshsj());
        mTvPingJiaContent.setText(comment.getF_pjnr());

        String[] picUrl = comment.getF_pjtpurl();
        if (picUrl != null && picUrl.length > 0) {
            // Only the first SHARE_PICTURE_COUNT URLs are used; each one is downloaded into a new
            // local file so it can be uploaded like a fresh picture, while its thumbnail still
            // loads from the remote URL.
            for (int i = 0; i < picUrl.length && i < SHARE_PICTURE_COUNT; i++) {
                CommentPicModel item = new CommentPicModel();
                String filePath = generatePicPath();
                item.setBigPicPath(filePath);
                item.setBigPicUri(picUrl[i]);
                storeToDisk(picUrl[i], filePath);
                mPicList.add(item);
            }
            // The add button hides at SHARE_PICTURE_COUNT and reappears in setOnClick when one is
            // deleted.
            if (mPicList.size() >= SHARE_PICTURE_COUNT) {
                mLltAddPicture.setVisibility(View.GONE);
            }
            loadCommentPicView();
        }
    }

    /**
     * Builds a time-stamped .jpg path in IMAGE_STORE_PATH, first making sure that directory's
     * parent exists; no file is created here.
     */
    private String generatePicPath() {
        File file = new File(IMAGE_STORE_PATH);

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        String timeStamp = new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
        String bigImgPath = IMAGE_STORE_PATH + File.separator + timeStamp + PHOTO_FILE_SUFFIX;

        return bigImgPath;
    }

    private void submitPingJia() {
        hideKeyBoard();
        if (checkPingJiaContent()) {
            // Blocks repeated taps while a request is running; mHandler makes the button clickable
            // again when any reply arrives.
            mBtnSubmit.setClickable(false);
            progressDialog = ProgressUtil.showProgressDialog(this,
                    R.string.is_submitting);
            // The file list is taken on the main thread before the worker starts.
            final Map<String, List<String>> fileMap = collectFilesInfo();

            // A new single-thread executor is made for each submission; shutdown lets the queued
            // task finish, and the thread ends after it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Order matters: params are rebuilt first, auth values are applied next, and
                    // the signature is made last; substring(1) drops the leading slash, giving
                    // Order/SetRateImg.
                    prepareReqData();
                    AuthUtil.convertAuth(params);
                    AuthUtil.signature(params, SUBMIT_PING_JIA_API.substring(1));
                    XXLog.i(TAG, "params----" + params.toString());
                    String respValue = HttpClientUtil
                            .post(Configuration.APPURL + SUBMIT_PING_JIA_API, params, fileMap);

                    XXLog.d(TAG, respValue);

                    // A null, blank or "-1" reply is handled as a network failure, which shows the
                    // error view.
                    if (StringUtil.isNullorBlank(respValue)
                            || respValue.equals("-1")) {
                        mHandler.obtainMessage(CAN_NOT_CONNEC_NETWORK).sendToTarget();
                    } else {
                        try {
                            JsonObject json = JsonUtil
                                    .parseStringtoJSON(respValue);
                            int code = JsonUtil.getCode(json);

                            if (JsonUtil.isReqeustSuccess(code)) {
                                // If the data object or either field is missing, the resulting
                                // exception is caught below and sent as PARSE_JSON_EXCEPTON.
                                redirectUrl = json.getAsJsonObject("data").get("redirecturl").getAsString();
                                redirecttype = json.getAsJsonObject("data").get("redirecttype").getAsInt();
                                mHandler.obtainMessage(UPLOAD_FILE_OK, json.get("msg").getAsString()).sendToTarget();
                                StatisticsUtil.onEvent(PingjiaActivity.this, R.string.dyd_event_cust_eva_cancel_eva);
                            } else {
                                // The failure message is queued first; then the code and reply are
                                // passed to onHandleServerCode.
                                mHandler.obtainMessage(FAILED_UPLOAD_FILE, json.get("msg").getAsString()).sendToTarget();
                                onHandleServerCode(code, json, SUBMIT_PING_JIA_API);
                            }
                        } catch (Exception e) {
                            XXLog.e(TAG, "SUBMIT_PING_JIA_API", e);
                            mHandler.obtainMessage(PARSE_JSON_EXCEPTON).sendToTarget();
                        }
                    }
                }
            });

            executor.shutdown();
        }
    }

    /**
     * Gathers the local path of every picture under the single key "files"; for example, two
     * pictures give {"files": [p1, p2]}. With no pictures the map is empty rather than holding an
     * empty list.
     */
    private Map<String, List<String>> collectFilesInfo() {
        List<String> fileList = new ArrayList<String>();
        if (mPicList.size() > 0) {
            for (CommentPicModel item : mPicList) {
                fileList.add(item.getBigPicPath());
            }
        }

        Map<String, List<String>> fileMap = new HashMap<String, List<String>>();

        if (!fileList.isEmpty()) {
            fileMap.put("files", fileList);
        }
        return fileMap;
    }

    /**
     * Opens the redirect page with the URL <redirectUrl>?token=<member token>&tid=<order number>.
     * The "?" is always appended, and finish() removes this screen so going back from the coupon
     * page does not return here.
     */
    private void sendCoupon() {
        Intent intent = new Intent(this, HtmlPageLoaderActivity.class);
        StringBuilder url = new StringBuilder(redirectUrl);
        url.append("?")
                .append("token")
                .append("=")
                .append(PreferenceUtil.getMemberInfo().getToken());
        url.append("&")
                .append("tid")
                .append("=")
                .append(tid);
        intent.putExtra("url", url.toString());
        intent.putExtra("title", getString(R.string.send_coupon_page_title));
        startActivity(intent);
        finish();
    }

    /**
     * Rejects blank text, and text over 100 characters with the excess count; for example, 130
     * characters reports 30. On success it stores rating, text and speed in params, which
     * prepareReqData then rebuilds on the worker.
     */
    private boolean checkPingJiaContent() {
        String pingJiaContent = mTvPingJiaContent.getText().toString();
        if (StringUtil.isNullorBlank(pingJiaContent)) {
            ToastUtil.showMessage(this, R.string.ping_jia_content_is_empty);
            return false;
        } else if (pingJiaContent.length() > 100) {
            ToastUtil.showMessage(this,
                    getString(R.string.ping_jia_content_can_not_more_than_100,
                            pingJiaContent.length() - 100));
            return false;
        } else {
            params.put("Result", (int) mTbMarks.getRating());
            params.put("Content", pingJiaContent);
            params.put("pjshsj", mSendSpeed);
            return true;
        }
    }

    private void showHintDialog(String message) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this, R.layout.d_ping_jia_dialog);
        customBuilder.setMessage(message);
        Dialog dialog = customBuilder.create();
        dialog.show();
    }

    private void hideKeyBoard() {
        // Hides the keyboard only when a view has focus and is attached to a window.
        if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * super finishes the screen first; then every local picture file is deleted, including files
     * downloaded for an existing comment. A successful submit also ends up here after its delay,
     * so the same cleanup, tab switch and statistics event happen then.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        for (CommentPicModel item : mPicList) {
            File file = new File(item.getBigPicPath());
            if (file.exists()) {
                file.delete();
            }
        }
        if (isBackOrderList) {
            Intent intent = new Intent(this, MainActivity.class);
            // Tab index 2 of MainActivity is opened when the screen was started with backOrderList
            // set to true.
            intent.putExtra("tab_index", 2);
            startActivity(intent);
        }
        StatisticsUtil.onEvent(PingjiaActivity.this, R.string.dyd_event_cust_eva_cancel_eva);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, R.string.page_title_order_comment);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the progress dialog does not outlive the window when the screen is
        // paused mid-request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        StatisticsUtil.onPageEnd(this, R.string.page_title_order_comment);
    }

    /**
     * Builds a new full-screen chooser popup on each call. Tapping the anchor view, pressing any
     * key or tapping cancel closes it; the background drawable lets outside touches reach the
     * popup.
     */
    private void showPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.pop_edit_cust_info_photo_import, null);
        mPopupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        Button btnPhotography = (Button) v.findViewById(R.id.btn_edit_cust_info_photography);
        Button btnAlbum = (Button) v.findViewById(R.id.btn_edit_cust_info_album);
        Button btnCancel = (Button) v.findViewById(R.id.btn_edit_cust_info_cancel);

        v.findViewById(R.id.v_pop_shop_list_anchor).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.getContentView().setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mPopupWindow.dismiss();
                return true;
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        btnPhotography.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "output" extra makes the camera write the full image to mPhotoPath, which
                // onSaveInstanceState keeps in case the screen is recreated.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                String timeStamp = new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
                mPhotoPath = new File(IMAGE_STORE_PATH + File.separator + timeStamp + PHOTO_FILE_SUFFIX);
                intent.putExtra("output", Uri.fromFile(mPhotoPath));
                startActivityForResult(intent, TAKE_PHOTO);
            }
        });
        btnAlbum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.dyd.android.ACTION_MULTIPLE_PICK");
                // Asks the picker for only the free slots; for example, with one picture attached
                // it requests 3.
                intent.putExtra("count", SHARE_PICTURE_COUNT - mPicList.size());
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        mPopupWindow.update();
        mPopupWindow.showAtLocation((View) findViewById(R.id.llt_comment_content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code leaves the list unchanged. The popup is dismissed in every case;
        // a screen recreated while the camera or the picker was open has none.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case TAKE_PHOTO:
                // The work is posted to the view's queue, so handleImage runs later on the main
                // thread rather than inside this callback.
                mLltAddPicture.post(new Runnable() {

                    @Override
                    public void run() {
                        handleImage();
                    }
                });
                break;
            case PICK_PHOTO:
                // Each path in "all_path" is copied into mPhotoPath in turn, so every picked file
                // gets its own scaled copy and list entry.
                final String[] pathArray = data.getStringArrayExtra("all_path");
                if (pathArray != null && pathArray.length > 0) {
                    mLltAddPicture.post(new Runnable() {

                        @Override
                        public void run() {
                            for (String path : pathArray) {
                                mPhotoPath = new File(path);
                                handleImage();
                            }
                        }
                    });
                }
                break;
            }
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Scales mPhotoPath into a new time-stamped file sized to comment_pic_size; if scaling fails,
     * nothing is added. The add button hides once the list reaches four pictures.
     */
    private void handleImage() {
        File file = new File(IMAGE_STORE_PATH);

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        String timeStamp = new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
        String storeImgPath = IMAGE_STORE_PATH + File.separator + timeStamp + PHOTO_FILE_SUFFIX;

        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 80.6 becomes 81.
        int imageSize = (int) (getResources().getDimension(R.dimen.comment_pic_size) + 0.5f);
        if (BitmapUtil.scaleImage(mPhotoPath.toString(), storeImgPath, imageSize, imageSize)) {
            CommentPicModel item = new CommentPicModel();
            item.setBigPicPath(storeImgPath);
            item.setBigPicUri(Uri.fromFile(new File(storeImgPath)).toString());
            XXLog.d(TAG, "image size: " + new File(storeImgPath).length());
            mPicList.add(item);
            if (mPicList.size() >= SHARE_PICTURE_COUNT) {
                mLltAddPicture.setVisibility(View.GONE);
            }
            loadCommentPicView();
        }
    }

    /**
     * Downloads the image synchronously through ImageLoader and writes it as a JPEG at quality
     * 100. Errors are logged, and the finally block closes the stream and recycles the bitmap.
     */
    private void storeToDisk(String url, String filePath) {
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            XXLog.e(TAG, "Failed to write image file to disk", e);
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                BitmapUtil.recycleBitmap(bitmap);
            } catch (Exception e) {
                XXLog.e(TAG, "Failed to close image file", e);
            }
        }
    }

    /**
     * Rebuilds the whole thumbnail strip from mPicList on every call, so views always match the
     * list order. A file URI is used for new pictures and the remote URL for ones taken from the
     * comment.
     */
    private void loadCommentPicView() {
        mLltCommentPicGroups.removeAllViews();
        for (final CommentPicModel item : mPicList) {
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.item_comment_pic_list, mLltCommentPicGroups, false);
            ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_comment_pic);
            ImageView ivDeletePic = (ImageView) view.findViewById(R.id.iv_delete_comment_pic);

            ivDeletePic.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getBigPicUri(), ivPicture, options);

            setOnClick(ivPicture, item, false);
            setOnClick(ivDeletePic, item, true);
            mLltCommentPicGroups.addView(view);
        }
    }

    /**
     * The captured item is removed by object identity, and a deleted picture's local file is
     * removed with it.
     */
    private void setOnClick(View v, final CommentPicModel item, final boolean isDelete) {
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDelete) {
                    // A full list means the add button is hidden, so removing one brings it back.
                    if (mPicList.size() == SHARE_PICTURE_COUNT) {
                        mLltAddPicture.setVisibility(View.VISIBLE);
                    }
                    File file = new File(item.getBigPicPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    mPicList.remove(item);
                    loadCommentPicView();
                } else {
                    Intent intent = new Intent(PingjiaActivity.this, ItemViewPagerActivity.class);
                    intent.putExtra("imageUrls", getAllBigPicUris());
                    // The list position of the tapped item picks the starting page; for example,
                    // the third thumbnail gives 2, which matches the order of getAllBigPicUris.
                    intent.putExtra("currentItem", mPicList.indexOf(item));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Copies each item's URI into an array in list order, sized to the current list.
     */
    private String[] getAllBigPicUris() {
        String[] uriArray = new String[mPicList.size()];
        int index = 0;
        for (CommentPicModel item : mPicList) {
            uriArray[index++] = item.getBigPicUri();
        }
        return uriArray;
    }

}
