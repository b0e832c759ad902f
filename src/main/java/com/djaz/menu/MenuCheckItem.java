package com.djaz.menu;

/** A town's check box in the town list */
public class MenuCheckItem extends CheckBox {

    public MenuCheckItem(String label, boolean selected, boolean changed) {
        super(label, selected, changed);
    }
}
