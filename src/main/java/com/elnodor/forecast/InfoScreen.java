/*
 * Paints a full-screen information page: a filled background, a header drawn by ClimateCanvas2,
 * then four text lines from StringTable, each centred, with the second line chosen by the enabled
 * flag.
 */
package com.elnodor.forecast;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen {
    protected boolean enabled = false;

    public InfoScreen(boolean bl) {
        this.enabled = bl;
    }

    public final void drawInfo(Graphics graphics) {
        graphics.setClip(0, 0, ClimateCanvas2.screenWidth, ClimateCanvas2.screenHeight);
        graphics.setColor(14937854);
        graphics.fillRect(0, 0, ClimateCanvas2.screenWidth, ClimateCanvas2.screenHeight);
        // Uses entry 12 or 13 depending on enabled. The third line joins entries 14 and 2 with a
        // space.
        String[] arrstring = new String[]{InfoScreen.getText(11), InfoScreen.getText(this.enabled ? 12 : 13), new StringBuffer().append(InfoScreen.getText(14)).append(" ").append(InfoScreen.getText(2)).toString(), InfoScreen.getText(15)};
        int n = arrstring.length;
        ClimateCanvas2.drawHeaderWithArrows(graphics, 0, 0, 0, InfoScreen.getText(16));
        // lines are centred vertically below the header
        int n2 = (ClimateCanvas2.clipHeight - ClimateCanvas2.headerHeight) / 2 - n * ClimateCanvas2.rowHeight / 2;
        // With clipHeight 208, headerHeight 20 and rowHeight 16, the first line sits at 188 / 2
        // - 32 = 62.
        for (int i = 0; i < n; ++i) {
            String string = arrstring[i];
            // x centres each line by subtracting half its measured width from half of clipWidth.
            ClimateCanvas2.drawText(graphics, string, ClimateCanvas2.clipWidth / 2 - ClimateCanvas2.stringWidth(string) / 2, n2 + i * ClimateCanvas2.rowHeight);
        }
    }

    /**
     * Reads the table that SplashCanvas fills from langpack.ini. An index past its end throws.
     */
    private static String getText(int n) {
        return StringTable.strings[n];
    }
}
