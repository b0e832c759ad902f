/*
 * A focusable label drawn inside a centred frame; FIRE latches a pressed flag, which the owner
 * polls and clears.
 */
package com.djaz.menu;

import javax.microedition.lcdui.Graphics;

/** A button: FIRE presses it, and it stays pressed until setPressed(false) */
public class Button extends ListItem {

    private boolean pressed;

    public Button(String label) {
        super(label);
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    boolean keyPressed(int action) {
        if (action != Menu.FIRE) return false;
        pressed = true;
        return true;
    }

    void paint(Graphics g, int x, int y, int w, int h) {
        // The frame leaves a sixth of the width on each side: w=120 puts it at x+20, 80 wide.
        g.drawRect(x + w / 6, y, w - w / 3, h - 1);
        g.drawString(text, x + w / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
    }
}
