// Stands in for cn.edu.hust.cm.common.app.WidgetUtils, a small widget helper library: a toast.
package cn.edu.hust.cm.common.app;

import android.content.Context;
import android.widget.Toast;

public class WidgetUtils {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
