package com.djaz.menu;

import javax.microedition.lcdui.Graphics;

/** A line of text in a Menu; the other items extend it */
public class TextItem {

    protected String text;

    public TextItem(String text) {
        this.text = text;
    }

    boolean focusable() {
        return false;
    }

    /** Handles a key while focused; true when something changed */
    boolean keyPressed(int action) {
        return false;
    }

    void paint(Graphics g, int x, int y, int w, int h) {
        g.drawString(text, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
    }
}
