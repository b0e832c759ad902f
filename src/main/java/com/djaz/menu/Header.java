/*
 * A caption row that Menu's focus skips, because TextItem is not focusable; it fills its whole row
 * with a band, then centres its text.
 */
package com.djaz.menu;

import javax.microedition.lcdui.Graphics;

/** A caption between the groups of a Menu */
public class Header extends TextItem {

    public Header(String caption) {
        super(caption);
    }

    void paint(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x00c8d8f0);
        g.fillRect(x, y, w, h);
        g.setColor(0x00003080);
        g.drawString(text, x + w / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
    }
}
