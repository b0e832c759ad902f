/*
 * A row that Menu's focus skips; it draws only a horizontal line across its middle, inset from
 * both sides.
 */
package com.djaz.menu;

import javax.microedition.lcdui.Graphics;

/** A dividing line */
public class Separator extends TextItem {

    public Separator() {
        super("");
    }

    void paint(Graphics g, int x, int y, int w, int h) {
        g.drawLine(x + 2, y + h / 2, x + w - 3, y + h / 2);
    }
}
