package com.djaz.menu;

/** The back label at the end of a list; the back key does the going back */
public class BackItem extends ListItem {

    public BackItem() {
        super("<<");
    }
}
