/*
 * Builds text by multi-tap. A digit or '#' picks a keypad row, filtered by mode. Pressing the same
 * key again within PAUSE cycles the last character through that row, and another key or the pause
 * commits it. Each press also starts a thread that waits PAUSE; if no later press has changed
 * tapTime, it clears tapKey and repaints owner, so the underline gives way to a cursor.
 */
package com.djaz.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A text field typed by multi-tap over TextInputMap.charMap. Mode 1 offers only digits, '+' and
 * '-'; other modes every character of a row.
 */
public class InputField extends ListItem {

    /** Repainted when a multi-tap pause commits a character */
    public static Canvas owner;

    /**
     * Milliseconds within which a repeat of the same key cycles the last character instead of
     * appending a new one.
     */
    private static final int PAUSE = 1000;
    private static final int SPACE_KEY = '#';

    private final int maxLength, mode;
    private int tapKey = -1, tapIndex;
    private long tapTime;

    public InputField(int maxLength, int mode) {
        super("");
        this.maxLength = maxLength;
        this.mode = mode;
    }

    public void setText(String text) {
        this.text = text;
        tapKey = -1;
    }

    public String getText() {
        return text;
    }

    boolean keyPressed(int action) {
        String row;
        if (action >= '0' && action <= '9') {
            row = offered(TextInputMap.charMap[action - '0']);
        } else if (action == SPACE_KEY) {
            row = offered(TextInputMap.charMap[10]);
        } else if (action == Menu.UP || action == Menu.DOWN || action == Menu.LEFT
                || action == Menu.RIGHT || action == Menu.FIRE) {
            return false;
        } else {
            // Any other action deletes the last character and closes the open one; on empty text
            // it reports no change.
            tapKey = -1;
            if (text.length() == 0) return false;
            text = text.substring(0, text.length() - 1);
            return true;
        }
        long now = System.currentTimeMillis();
        // A row with only one character never cycles, so repeating its key appends another copy.
        if (action == tapKey && now - tapTime < PAUSE && row.length() > 1) {
            tapIndex = (tapIndex + 1) % row.length();
            text = text.substring(0, text.length() - 1) + row.charAt(tapIndex);
        } else {
            tapKey = -1;
            // An empty row, which mode 1 filtering can give, or text already at maxLength rejects
            // the key and leaves nothing open.
            if (row.length() == 0 || text.length() >= maxLength) return false;
            tapIndex = 0;
            text = text + row.charAt(0);
            tapKey = action;
        }
        // The stamp lets the timer thread tell whether a newer press has come since it started, so
        // only the last press's thread closes the character.
        final long stamp = tapTime = now;
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(PAUSE);
                } catch (InterruptedException e) {}
                if (tapTime == stamp && tapKey != -1) {
                    tapKey = -1;
                    if (owner != null) owner.repaint();
                }
            }
        }.start();
        return true;
    }

    /** The characters of a keypad row that this field's mode takes */
    private String offered(char[] chars) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (mode != 1 || (c >= '0' && c <= '9') || c == '+' || c == '-') sb.append(c);
        }
        return sb.toString();
    }

    void paint(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x + 1, y, w - 3, h - 1);
        String shown = text;
        // Drops leading characters until the text fits in w-10, so the end being typed stays
        // visible.
        while (shown.length() > 0 && g.getFont().stringWidth(shown) > w - 10) {
            shown = shown.substring(1);
        }
        g.drawString(shown, x + 4, y + 1, Graphics.TOP | Graphics.LEFT);
        int end = x + 4 + g.getFont().stringWidth(shown);
        if (tapKey != -1) {
            // the character still open to multi-tap is underlined
            g.drawLine(end - g.getFont().charWidth(shown.charAt(shown.length() - 1)), y + h - 3, end, y + h - 3);
        } else {
            g.drawLine(end + 1, y + 2, end + 1, y + h - 3);
        }
    }
}
