/*
 * A focusable tick box; FIRE flips checked and sets changed, which this class never clears, so the
 * owner can tell that the user touched it.
 */
package com.djaz.menu;

import javax.microedition.lcdui.Graphics;

/** A check box: FIRE toggles the tick and marks it changed */
public class CheckBox extends ListItem {

    public boolean checked, changed;

    public CheckBox(String label, boolean checked, boolean changed) {
        super(label);
        this.checked = checked;
        this.changed = changed;
    }

    boolean keyPressed(int action) {
        if (action != Menu.FIRE) return false;
        checked = !checked;
        changed = true;
        return true;
    }

    void paint(Graphics g, int x, int y, int w, int h) {
        // The box is a square four pixels shorter than the row: h=16 gives a 12-pixel box and puts
        // the label at x+18.
        int s = h - 4;
        g.drawRect(x + 2, y + 2, s, s);
        if (checked) {
            g.drawLine(x + 4, y + h / 2, x + 1 + s / 2, y + h - 4);
            g.drawLine(x + 1 + s / 2, y + h - 4, x + s, y + 4);
        }
        g.drawString(text, x + s + 6, y + 1, Graphics.TOP | Graphics.LEFT);
    }
}
