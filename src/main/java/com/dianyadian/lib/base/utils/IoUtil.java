package com.dianyadian.lib.base.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IoUtil {

    /**
     * Appends the whole stream, read as UTF-8 text, to buffer and closes the stream.
     */
    public static void readToBufferFromStream(StringBuffer buffer, InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] chars = new char[4096];
            int n;
            while ((n = reader.read(chars)) != -1) {
                buffer.append(chars, 0, n);
            }
        } finally {
            reader.close();
        }
    }
}
