package com.ralsatix.dyd.util;

import java.util.List;
import java.util.Map;

/**
 * Blocking form upload; run it off the main thread.
 */
public class UploadFileUtil {

    /**
     * Posts params and the files of files (null for none) as multipart/form-data. Returns the
     * body of the answer, or "-1" when no answer could be had.
     */
    public static String uploadFile(String url, Map<String, Object> params, Map<String, List<String>> files) {
        return HttpClientUtil.post(url, params, files);
    }
}
