// Stand-in for the maker's SDK (com.core.sdk): the title bar a screen asks for.
package com.core.sdk.core;

public class ActionBarMenu {

    private final String title;

    public ActionBarMenu(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
