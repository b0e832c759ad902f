/*
 * A focusable item that moves a 1-based index over its options on LEFT and RIGHT, wrapping at both
 * ends, and paints the chosen option between arrow marks.
 */
package com.djaz.menu;

import javax.microedition.lcdui.Graphics;

/** Shows one of its options; LEFT and RIGHT step round them */
public class Spinner extends ListItem {

    private final String[] options;
    private int selected;

    /** selected counts from 1 */
    public Spinner(String[] options, int selected) {
        super("");
        this.options = options;
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

    boolean keyPressed(int action) {
        if (action == Menu.LEFT) {
            // Wraps from the first option to the last: with 5 options, 1 goes to 5, and RIGHT
            // takes 5 back to 1.
            selected = selected > 1 ? selected - 1 : options.length;
        } else if (action == Menu.RIGHT) {
            selected = selected < options.length ? selected + 1 : 1;
        } else {
            return false;
        }
        return true;
    }

    void paint(Graphics g, int x, int y, int w, int h) {
        g.drawString("<", x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
        // The index counts from 1, hence the minus one.
        g.drawString(options[selected - 1], x + w / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(">", x + w - 3, y + 1, Graphics.TOP | Graphics.RIGHT);
    }
}
