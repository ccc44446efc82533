/*
 * StringItem is given null at construction and getStr is overridden to return words, so the text
 * shown always follows the parsed words field.
 */
package com.pelverix.model;

/**
 * A hot search word of the server; with a landing (landModel) a tap opens it instead of searching.
 * Shown as a StringItem of its words.
 */
public class SearchHotWordsItem extends StringItem {

    private String words;

    private MsgLandModel landModel;

    public SearchHotWordsItem() {
        super(null);
    }

    public String getWords() {
        return words;
    }

    public MsgLandModel getLandModel() {
        return landModel;
    }

    @Override
    public String getStr() {
        return words;
    }
}
