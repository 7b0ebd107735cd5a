/*
 * Formats a server time string relative to a reference time for order lists.
 */
package com.ralsatix.dyd.util;

import android.content.Context;

import com.dianyadian.consumer.R;
import com.dianyadian.lib.base.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final int COMPANY_ESTABLISHED_YEAR = 2014;

    private static final String TAG = DateUtil.class.getSimpleName();

    /**
     * Parses formatDate with SERVER_DATE_FORMAT and compares its calendar day with serverTime's.
     * The same day gives "HH:mm", the previous day gives the yesterday label plus "HH:mm", another
     * year gives "yyyy-MM-dd HH:mm", and anything else gives "MM-dd HH:mm". For example, a parsed
     * time of 08:30 on the same day returns "08:30". Blank input or a year before
     * COMPANY_ESTABLISHED_YEAR returns "", and an unparsable string returns null.
     */
    public static String formatOrderDate(Context context, long serverTime, String formatDate) {

        String result = null;
        if (StringUtil.isNullorBlank(formatDate)) {
            return "";
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime);
        int currentYear = calendar.get(Calendar.YEAR);
        String serverDateYMD = dayFormat.format(calendar.getTime());
        // The same calendar is moved back one day for yesterday's key and then reused for the
        // parsed date, so currentYear must be read before this step.
        calendar.add(Calendar.DATE, -1);
        String yesterdayDateYMD = dayFormat.format(calendar.getTime());
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE_FORMAT);


            calendar.setTime(serverFormat.parse(formatDate));

            int dateYear = calendar.get(Calendar.YEAR);
            // 公司成立之前
            if (dateYear < COMPANY_ESTABLISHED_YEAR) {
                return "";
            }

            String dateYMD = dayFormat.format(calendar.getTime());

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            if (dateYMD.equals(serverDateYMD)) {
                result = timeFormat.format(calendar.getTime());
            } else if (dateYMD.equals(yesterdayDateYMD)) {
                result = context.getResources().getString(R.string.operate_time_yesterday) + timeFormat.format(calendar.getTime());
            } else if (dateYear != currentYear) {
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                result = dateTimeFormat.format(calendar.getTime());
            } else {
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
                result = dateTimeFormat.format(calendar.getTime());
            }

        } catch (ParseException e) {
            XXLog.e(TAG, "format date error: ", e);
        }

        return result;
    }
}
