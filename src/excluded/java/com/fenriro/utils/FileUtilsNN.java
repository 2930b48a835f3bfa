/*
 * Loads text and little-endian float files from the directory set by setResourcesBasePath, and
 * holds the debug flag that ComputeUtils.readShader checks. Both readers resolve names against
 * basePath, so it must be set before they are used.
 */
package com.fenriro.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.Keep;

import g.g.f_2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FileUtilsNN {

    @Keep
    public static boolean isDebug = false;
    @SuppressLint("StaticFieldLeak")
    public static String basePath = null;

    // Float data cache sized by byte count (10 MB); the instance is not kept
    static {
        new f_2(10 * 1024 * 1024) {
            @Override
            public int sizeOf(Object key, Object value) {
                return ((float[]) value).length * 4;
            }
        };
    }

    /**
     * Each line gets "\r\n" appended, the last one included, so the text always ends with a line
     * break. Any failure is printed and an empty string returned, which readShader treats as not
     * found.
     */
    public static String readTextFile(String fileName) {

        String result = "";
        try {

            // With a null basePath, File(null, name) resolves the name on its own.
            final BufferedReader reader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(new File(basePath, fileName))));
            final StringBuilder sb = new StringBuilder();
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
                sb.append("\r\n");
            }
            reader.close();
            result = sb.toString();


        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Copies until read signals end of stream; the stream is not closed here, and readFloats
     * closes it in its finally block.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[10240];
        int count;
        while ((count = is.read(buffer, 0, 10240)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }


    public static float[] readFloats(String fileName) {
        try {
            final File file = new File(basePath, fileName);

            final FileInputStream fis = new FileInputStream(file);
            final byte[] content;
            try {
                content = readStream(fis);
            } finally {
                fis.close();
            }
            // content.length / 4 drops any trailing bytes, so a 10-byte file gives 2 floats.
            final ByteBuffer bb = ByteBuffer.allocateDirect(content.length);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put(content);
            bb.rewind();
            final FloatBuffer floatBuffer = bb.asFloatBuffer();
            final float[] _data = new float[content.length / 4];

            floatBuffer.get(_data);
            return _data;

        } catch (Exception e) {
            // Any failure, a missing file included, becomes an unchecked exception naming the
            // file.
            throw new RuntimeException("FLOAT Data reading error fileName = " + fileName);
        }

    }

    @Keep
    public static void setContext(final Context context) {
        context.getExternalFilesDir(null);
        context.getApplicationContext();
    }

    @Keep
    public static void setResourcesBasePath(String s) {
        basePath = s;
    }


}
