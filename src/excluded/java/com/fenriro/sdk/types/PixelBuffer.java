/*
 * Immutable holder for a pixel buffer: its data, pixel format, width and heigth are set once by
 * the constructor and read back through public final fields or matching getters, while @Keep stops
 * code shrinking from removing or renaming the class and its members.
 */
package com.fenriro.sdk.types;

import androidx.annotation.Keep;

@Keep
public final class PixelBuffer {
    public final Data data;

    public final PixelFormat format;

    public final int width;

    public final int heigth;

    public PixelBuffer(Data data,
            PixelFormat format,
            int width,
            int heigth) {
        this.data = data;
        this.format = format;
        this.width = width;
        this.heigth = heigth;
    }

    public Data getData() {
        return this.data;
    }

    public PixelFormat getFormat() {
        return this.format;
    }

    public int getHeigth() {
        return this.heigth;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        // Builds a single line such as PixelBuffer{data=…,format=…,width=640,heigth=480}, using
        // the toString of data and format; a null field prints as null.
        return new StringBuilder()
            .append("PixelBuffer{")
            .append("data=")
            .append(this.data)
            .append(",format=")
            .append(this.format)
            .append(",width=")
            .append(this.width)
            .append(",heigth=")
            .append(this.heigth)
            .append("}")
            .toString();
    }
}
