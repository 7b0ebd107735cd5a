/*
 * Turns a URI into navigation. PublicUtil.getUriType classifies the URI, and the result either
 * opens the in-app web page activity or fires a system ACTION_VIEW intent. For web URIs that carry
 * parameters, ShareManager parses the string into a ShareVO; its web URL and share settings go to
 * the web page activity as extras. One lazily created instance is shared through a double-checked
 * getInstance.
 */
package com.ralsatix.dyd.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianyadian.lib.base.utils.StringUtil;
import com.ralsatix.dyd.activity.HtmlPageLoaderActivity;
import com.ralsatix.dyd.applicationclass.entity.ShareVO;
import com.ralsatix.dyd.applicationclass.type.EUriType;
import com.ralsatix.dyd.util.PublicUtil;
import com.ralsatix.dyd.util.StatisticsUtil;
import com.ralsatix.dyd.util.XXLog;

public class IntentManager {

    private static final String TAG = "IntentManager";

    private static IntentManager instance;

    private IntentManager() {
    }

    public static IntentManager getInstance() {
        if (instance == null) {
            synchronized (IntentManager.class) {
                if (instance == null) {
                    instance = new IntentManager();
                }
            }
        }
        return instance;
    }

    public void goHtmlPageLoaderActivity(Context context, String url, String title, ShareVO shareObj) {
        // A null context or blank url returns without starting anything.
        if (context == null || StringUtil.isNullorBlank(url)) {
            return;
        }
        Intent it = new Intent(context, HtmlPageLoaderActivity.class);
        it.addCategory("com.ralsatix.dyd.config.HTML5");
        it.putExtra("url", url);
        it.putExtra("share_data", shareObj);
        it.putExtra("title",title);
        context.startActivity(it);
    }

    public void handleUriAction(Context context, String uri, String title) {
        EUriType uriType = PublicUtil.getUriType(uri);
        switch (uriType) {
            case URI_TYPE_WEB_NORMAL:
                // Plain web links open with an empty title and a fresh ShareVO.
                getInstance().goHtmlPageLoaderActivity(context, uri, "", new ShareVO());
                break;
            case URI_TYPE_WEB_PARAMS:
                // The page opened is the parsed url value, not the raw uri string. A uri with no
                // url pair passes a null or empty URL, which goHtmlPageLoaderActivity ignores.
                ShareVO shareObj = ShareManager.getInstance().parseUrlParams(uri);
                goHtmlPageLoaderActivity(context, shareObj.getWebUrl(),"", shareObj);
                break;
            case URI_TYPE_ACTION:
                try {
                    // Exceptions from parsing or from startActivity, such as no app handling the
                    // scheme, are logged and reported with the URI appended instead of
                    // propagating.
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    context.startActivity(it);
                } catch (Exception e) {
                    XXLog.e(TAG, "uri error :" + uri);
                    StatisticsUtil.reportError(context, e.getMessage() + uri);
                }
                break;
            // Unknown URIs are only logged; nothing is opened.
            case URI_TYPE_UNKNOWN:
                XXLog.e(TAG, "uri is unknown :" + uri);
                break;
            default:
                break;
        }
    }

    public void handleUriAction(Context context, String uri) {
        handleUriAction(context, uri, "");
    }
}
