/*
 * Picks compute work-group layouts and group counts for a three-axis dispatch size, and prepares
 * shader source for them. setupConstrains must run first: it stores the per-axis layout limits and
 * the invocation limit, and until then those static fields are zero. detectComputeSizes tries the
 * quick split in Nauve, and when that returns null it falls back to FullSearchAlg, which builds a
 * near-square X/Y tile from prime factors. Both paths share getDividers and getMultiplication, and
 * readShader plus setupPrecisionAndLayout supply the source whose placeholders receive the chosen
 * layout text.
 */
package com.fenriro.utils;

import android.opengl.GLES31;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import l.a;

import p.b;

@Keep
public class ComputeUtils {

    private static int sMaxSizeX;
    private static int sMaxSizeY;
    private static int sMaxSizeZ;
    public static int sMaxInvocation;


    /**
     * In debug mode a file under FileUtilsNN.basePath is tried first; readTextFile returns an
     * empty string on failure, which sends the lookup to the table keyed by the name's hash code.
     * Outside debug mode no file is read, and a name missing from the table throws.
     */
    public static String readShader(String shaderName) {
        String result = null;
        if (FileUtilsNN.isDebug) {
            result = FileUtilsNN.readTextFile(shaderName);
        }
        if (TextUtils.isEmpty(result)) {
            final int shaderHashCode = shaderName.hashCode();
            final String shader = b.a.get(shaderHashCode);

            if (shader == null) {
                //not in the built-in shader table
                if (FileUtilsNN.isDebug) {
                    result = FileUtilsNN.readTextFile(shaderName);
                } else {
                    throw new RuntimeException("Unknown shader");
                }
            } else {
                //built-in shader source
                result = b.a(shader);
            }
        }
        return result;
    }

    /**
     * Returns {layoutSize, groupCount}, with layoutSize * groupCount == dispatchSize. Each
     * candidate divider is a running product of the prime factors. Example: 12 with max 5
     * tries 2 (6 is too big), then 4, giving {3, 4}.
     */
    private static int[] balanceLayoutAndDispatch(int dispatchSize, int maxLayoutSize) {
        // Sizes already within the limit return early, including zero and negatives, which
        // getDividers cannot factor.
        if (dispatchSize <= maxLayoutSize) {
            return new int[]{dispatchSize, 1};
        }
        final List<Integer> dividers = getDividers(dispatchSize);
        for (int i = 0; i < dividers.size(); i++) {
            // Divider i is the product of the first i+1 ascending prime factors, so each try
            // divides the size further; the last try divides by the whole value and gives a size
            // of 1.
            final int divider = getMultiplication(dividers, i + 1);
            final int candidateSize = dispatchSize / divider;
            if (candidateSize <= maxLayoutSize) {
                return new int[]{candidateSize, divider};
            }
        }
        // Reached when no product of prime factors brings the size under the limit.
        throw new RuntimeException(" Can not balanceLayoutAndDispatch");
    }

    /**
     * Returns null when neither quick split fits, which makes detectComputeSizes run the full
     * search.
     */
    private static a Nauve(int dispatchX, int dispatchY, int dispatchZ) {
        //NAVIVE
        final int invocationSum = dispatchX * dispatchY * dispatchZ;
        //naive
        //1. If it fits all limits - apply it
        final boolean fits_NativeLayout = (invocationSum < sMaxInvocation);
        if (fits_NativeLayout) {

            // The whole volume is below the invocation limit, so any layout carved from it is too;
            // an axis is only split into groups where it exceeds that axis limit. Example: 8x8x1
            // with limit 128 gives layout 8x8x1 and one group per axis if each axis limit is at
            // least 8.
            final int[] x = balanceLayoutAndDispatch(dispatchX, sMaxSizeX);
            final int[] y = balanceLayoutAndDispatch(dispatchY, sMaxSizeY);
            final int[] z = balanceLayoutAndDispatch(dispatchZ, sMaxSizeZ);

            // Layout sizes come first and group counts last, the same order used in every
            // construction here.
            final a a = new a(x[0], y[0], z[0], x[1], y[1], z[1]);
            a.b(dispatchX, dispatchY, dispatchZ, sMaxInvocation);
            return a;
        }


        //2. If the XY layout fits in max invocations, dispatch along Z
        final int xy = dispatchX * dispatchY;
        final boolean xyFits = (xy < sMaxInvocation);
        if (xyFits) {
            // The whole XY plane becomes one work group and Z is covered by dispatchZ groups.
            final a a = new a(dispatchX, dispatchY, 1, 1, 1, dispatchZ);
            a.b(dispatchX, dispatchY, dispatchZ, sMaxInvocation);
            return a;
        }
        return null;


    }

    /**
     * Only X and Y are tiled; Z keeps a layout of 1 and gets dispatchZ groups. Tile sides are
     * products of leading prime factors, so each side divides its axis and the group counts below
     * are exact.
     */
    private static a FullSearchAlg(int dispatchX, int dispatchY, int dispatchZ) {
        final List<Integer> dividers_x = getDividers(dispatchX);
        final List<Integer> dividers_y = getDividers(dispatchY);

        final int DIVIDERS_X_SIZE = dividers_x.size();
        final int DIVIDERS_Y_SIZE = dividers_y.size();
        final int[][] multsXY = new int[DIVIDERS_X_SIZE][DIVIDERS_Y_SIZE];
        final float BEST_DIFFERENCE = Float.MAX_VALUE;
        final int BEST_MULT_XY = 0;

        //build variants
        for (int x = 0; x < DIVIDERS_X_SIZE; x++) {
            for (int y = 0; y < DIVIDERS_Y_SIZE; y++) {

                // Index x means the product of the first x factors, from 1 up to the value without
                // its largest factor, so the full axis size is never a candidate.
                final int multiplicationX = getMultiplication(dividers_x, x);
                final int multiplicationY = getMultiplication(dividers_y, y);
                multsXY[x][y] = multiplicationX * multiplicationY;
            }
        }
        //search var!
        int best_X = 0;
        int best_Y = 0;
        int best_XY = BEST_MULT_XY;
        float best_difference = BEST_DIFFERENCE;
        for (int x = DIVIDERS_X_SIZE - 1; x >= 0; x--) {
            for (int y = DIVIDERS_Y_SIZE - 1; y >= 0; y--) {

                final int currentXY = multsXY[x][y];
                final int currentMultX = getMultiplication(dividers_x, x);
                final int currentMultY = getMultiplication(dividers_y, y);
                // Zero for a square tile and nearer 1 as the sides differ more; sides 8 and 2 give
                // 6/10 = 0.6.
                final float difference = (float) Math.abs(currentMultX - currentMultY) / (currentMultX + currentMultY);

                // A candidate replaces the best only if it fits the limit (inclusive here, while
                // Nauve compares strictly), is at least as large and is strictly more square.
                // Example: 16x16 with limit 128 first meets 8x8 = 64 with difference 0, which
                // nothing later beats, giving 2x2 groups.
                if (currentXY <= sMaxInvocation) {
                    //it fits
                    if (currentXY >= best_XY) {
                        if (difference < best_difference) {
                            best_X = x;
                            best_Y = y;
                            best_XY = currentXY;
                            best_difference = difference;
                        }
                    }
                }
            }
        }
        // If nothing fits, both indices stay 0, giving a 1x1 tile with the full axis sizes as
        // group counts.
        int size_x = getMultiplication(dividers_x, best_X);
        int size_y = getMultiplication(dividers_y, best_Y);
        int size_z = 1;

        // Math.max keeps counts at least 1 for zero or negative inputs, whose factor lists are
        // empty.
        int dispatch_x = Math.max(dispatchX / size_x, 1);
        int dispatch_y = Math.max(dispatchY / size_y, 1);
        int dispatch_z = Math.max(dispatchZ, 1);

        final a a = new a(size_x, size_y, size_z, dispatch_x, dispatch_y, dispatch_z);
        a.b(dispatchX, dispatchY, dispatchZ, sMaxInvocation);

        return a;

    }


    public static a detectComputeSizes(l.b lb) {
        return detectComputeSizes(lb.c(), lb.b(), lb.a());
    }

    public static a detectComputeSizes(int dispatchX, int dispatchY, int dispatchZ) {
        //NAVIVE
        {
            a naive = Nauve(dispatchX, dispatchY, dispatchZ);
            if (naive != null) {
                return naive;
            }
        }

        //FULL SEARCH
        a fullSearch = FullSearchAlg(dispatchX, dispatchY, dispatchZ);
        return fullSearch;

    }


    /**
     * Returns the prime factorisation in ascending order with repeats by always dividing out the
     * smallest divisor, e.g. 12 gives [2, 2, 3]; values below 2 give an empty list.
     */
    private static List<Integer> getDividers(int val) {
        final List<Integer> result = new ArrayList<>();
        int target = val;

        while (target > 1) {
            for (int d = 2; d <= target; d++) {
                if (target % d == 0) {
                    target /= d;
                    result.add(d);
                    break;
                }
            }
        }
        //SORTED
        return result;
    }

    /**
     * Product of the first size entries; size 0 gives 1, and a size above the list length throws.
     */
    private static int getMultiplication(List<Integer> val, int size) {
        int result = 1;
        for (int i = 0; i < size; i++) {
            final int pow = val.get(i);
            result *= pow;
        }
        return result;
    }


    /**
     * GLES31 queries read the current GL context, so this must run on a thread with a current GLES
     * 3.1 context before any size detection. Group counts, texture size and storage-block limits
     * are only logged; the one array is reused, so each value is logged before the next query
     * overwrites it.
     */
    public static void setupConstrains() {

        final int[] max_numbers = new int[3];

        GLES31.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_COUNT, 0, max_numbers, 0);
        GLES31.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_COUNT, 1, max_numbers, 1);
        GLES31.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_COUNT, 2, max_numbers, 2);


        Log.e("ComputeLimits", " MAX_COMPUTE_WORK_GROUP_COUNT " + " x = " + max_numbers[0] + " y = " + max_numbers[1] + " z = " + max_numbers[2]);

        GLES31.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_SIZE, 0, max_numbers, 0);
        GLES31.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_SIZE, 1, max_numbers, 1);
        GLES31.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_SIZE, 2, max_numbers, 2);


        Log.e("ComputeLimits", " GL_MAX_COMPUTE_WORK_GROUP_SIZE " + " x = " + max_numbers[0] + " y = " + max_numbers[1] + " z = " + max_numbers[2]);


        sMaxSizeX = max_numbers[0];
        sMaxSizeY = max_numbers[1];
        sMaxSizeZ = max_numbers[2];



        GLES31.glGetIntegerv(GLES31.GL_MAX_COMPUTE_WORK_GROUP_INVOCATIONS, max_numbers, 0);
        Log.e("ComputeLimits", " GL_MAX_COMPUTE_WORK_GROUP_INVOCATIONS  = " + max_numbers[0]);

        sMaxInvocation = max_numbers[0];


        {
            GLES31.glGetIntegerv(GLES31.GL_MAX_TEXTURE_SIZE, max_numbers, 0);
            Log.e("ComputeLimits", " GL_MAX_TEXTURE_SIZE  = " + max_numbers[0]);
        }

        {
            GLES31.glGetIntegerv(GLES31.GL_MAX_SHADER_STORAGE_BLOCK_SIZE, max_numbers, 0);
            Log.e("ComputeLimits", " GL_MAX_SHADER_STORAGE_BLOCK_SIZE  = " + max_numbers[0]);
        }
        {
            GLES31.glGetIntegerv(GLES31.GL_MAX_COMPUTE_SHADER_STORAGE_BLOCKS, max_numbers, 0);
            Log.e("ComputeLimits", " GL_MAX_COMPUTE_SHADER_STORAGE_BLOCKS  = " + max_numbers[0]);
        }

        {
            p.a.d("Data GET");
        }


    }

    /**
     * String.replace swaps every occurrence of each marker; a shader lacking a marker keeps that
     * part unchanged.
     */
    public static String setupPrecisionAndLayout(String shader, a a) {
        final String layoutText = a.a();
        final String preText = "precision highp float;\nprecision highp int;\n";
        final String newShader = shader.replace("//[LAYOUT]", layoutText).replace("//[PRECISION]", preText);
        return newShader;
    }
}
