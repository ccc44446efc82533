/*
 * Holds one laid-out page in final fields: the rendered bitmap, the text lines on it, the line
 * height and the two margins. The constructor keeps the given list itself, so later changes the
 * caller makes to it show through getLines.
 */
package com.pelverix.core;

import android.graphics.Bitmap;

import com.pelverix.core.old.TextLine;

import java.util.ArrayList;

/**
 * One page of a book as the reader shows it: the page drawn as a bitmap, its text lines, the line
 * height and the left and right margins.
 */
public class PageInfo {

    private final Bitmap bitmap;
    private final ArrayList<TextLine> lines;
    private final float lineHeight;
    private final int marginLeft;
    private final int marginRight;

    public PageInfo(Bitmap bitmap, ArrayList<TextLine> lines, float lineHeight, int marginLeft, int marginRight) {
        this.bitmap = bitmap;
        this.lines = lines;
        this.lineHeight = lineHeight;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ArrayList<TextLine> getLines() {
        return lines;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }
}
