/*
 * An immutable value for one laid-out line of a page, set once in the constructor and read back
 * through getters; PageInfo keeps a list of these.
 */
package com.pelverix.core.old;

/**
 * One line of text laid out on a page: its text, its index in the book's showable lines, its top
 * y and the spacing added between its characters.
 */
public class TextLine {

    private final String text;
    private final int index;
    private final float y;
    private final int charSpacing;

    public TextLine(String text, int index, float y, int charSpacing) {
        this.text = text;
        this.index = index;
        this.y = y;
        this.charSpacing = charSpacing;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public float getY() {
        return y;
    }

    public int getCharSpacing() {
        return charSpacing;
    }
}
