package com.djaz.menu;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list of items under a title: full screen, or a popup over the lower left of the screen. The
 * focus moves over the focusable items; the focused one takes the other keys.
 */
public class Menu {

    /** Game actions, as the app hands the keys on */
    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;

    /** The area the menu draws in */
    public static int width, height;

    public boolean popup;
    /** Index of the focused item over all items, -1 while none is focusable */
    public int selectedIndex = -1;

    private final String title;
    private final Vector items = new Vector();
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final int rowHeight = font.getHeight() + 2;
    private int top;

    public Menu(String title) {
        this.title = title;
    }

    public void add(TextItem item) {
        insert(item, items.size());
    }

    public void insert(TextItem item, int index) {
        items.insertElementAt(item, index);
        if (index <= selectedIndex) {
            selectedIndex++;
        } else if (selectedIndex < 0 && item.focusable()) {
            selectedIndex = index;
        }
    }

    public void remove(int index) {
        items.removeElementAt(index);
        if (index < selectedIndex) selectedIndex--;
    }

    public void setSelection(int index) {
        selectedIndex = index;
        showFocus();
    }

    public void dispose() {
        items.removeAllElements();
    }

    private TextItem item(int index) {
        return (TextItem) items.elementAt(index);
    }

    private int visibleRows() {
        int rows = (height - rowHeight - 2) / rowHeight;
        return rows < 1 ? 1 : rows;
    }

    private void showFocus() {
        if (selectedIndex < top) top = selectedIndex;
        if (selectedIndex >= top + visibleRows()) top = selectedIndex - visibleRows() + 1;
    }

    /** True when the key changed the focus, the view or the focused item */
    public boolean processKey(int action) {
        if (action == UP || action == DOWN) {
            int step = action == UP ? -1 : 1;
            for (int i = selectedIndex + step; i >= 0 && i < items.size(); i += step) {
                if (item(i).focusable()) {
                    selectedIndex = i;
                    showFocus();
                    return true;
                }
            }
            // no focusable item that way: scroll the text instead
            if (action == UP && top > 0 || action == DOWN && top + visibleRows() < items.size()) {
                top += step;
                return true;
            }
            return false;
        }
        return selectedIndex >= 0 && item(selectedIndex).keyPressed(action);
    }

    public void paint(Graphics g) {
        int x = 0, y = 0;
        if (popup) {
            // the screen's bottom, as the canvas hands the whole of it to paint
            y = g.getClipY() + g.getClipHeight() - height;
        }
        g.setClip(x, y, width, height);
        g.setFont(font);
        g.setColor(0x00f4f4ff);
        g.fillRect(x, y, width, height);
        g.setColor(0x00303078);
        g.fillRect(x, y, width, rowHeight + 1);
        g.setColor(0x00ffffff);
        g.drawString(title, x + width / 2, y + 1, Graphics.TOP | Graphics.HCENTER);
        int rowY = y + rowHeight + 2;
        for (int i = top, last = Math.min(items.size(), top + visibleRows()); i < last; i++) {
            if (i == selectedIndex) {
                g.setColor(0x00ffd24a);
                g.fillRect(x + 1, rowY, width - 2, rowHeight);
            }
            g.setColor(0x00000000);
            item(i).paint(g, x + 1, rowY, width - 2, rowHeight);
            rowY += rowHeight;
        }
        g.setColor(0x00303078);
        g.drawRect(x, y, width - 1, height - 1);
    }
}
