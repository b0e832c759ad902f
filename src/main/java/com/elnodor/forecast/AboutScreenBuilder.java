/*
 * Builds the about menu: each entry of a fixed text array becomes a text item, the free-heap
 * figure is refreshed first, and a back item ends the list.
 */
package com.elnodor.forecast;

import com.djaz.menu.BackItem;
import com.djaz.menu.Menu;
import com.djaz.menu.TextItem;

    /** Выводит все данные про наше приложение */
public final class AboutScreenBuilder {

    private Runtime r = Runtime.getRuntime();
    /**
     * Holds the total heap at construction, shown at index 11 in kilobytes.
     */
    private long freeSpace = r.totalMemory();
    private String[] aboutStrings = {
        getTxt(35) + ClimateCanvas2.version, getTxt(36),
        "(C) Northwind", "northwind.example",
        "(C) Bluefield", "bluefield.example",
        getTxt(37), "climate.bluefield.example",
        "E-Mail:", "climate@bluefield.example",
        getTxt(40), (freeSpace / 1024L) + " Kbyte",
        getTxt(41), ""
    };
    
    private static String getTxt(int txtIndex) {
        return StringTable.strings[txtIndex];
    }
    
    public final Menu createAboutMenu() {
        Menu amenu;
        Runtime runtime = r;

        System.gc();
        // Overwrites index 13, the blank entry after getTxt(41), on each call; for example, 524288
        // free bytes becomes "512 Kbyte".
        aboutStrings[13] = (runtime.freeMemory() / 1024L) + " Kbyte";
        amenu = new Menu(getTxt(1));
        
        for (int i = 0, z = aboutStrings.length; i < z; i++) {
            amenu.add(new TextItem(aboutStrings[i]));
        }
        amenu.add(new BackItem());

        return amenu;
    }
}
