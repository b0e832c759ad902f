package com.djaz.menu;

/** A plain choice of a popup menu */
public class ListItem extends TextItem {

    public ListItem(String text) {
        super(text);
    }

    boolean focusable() {
        return true;
    }
}
