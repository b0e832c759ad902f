package com.djaz.menu;

import com.elnodor.forecast.RecordStoreWrapper;

/**
 * A town: its name, its code (also the name of its record store) and its state (0 not ticked,
 * 1 ticked without data, 2 with data).
 */
public class MenuItem extends ListItem {

    private final String key;
    private int state;

    public MenuItem(String name, String key, int state) {
        super(name);
        this.key = key;
        this.state = state;
    }

    public String getName() {
        return text;
    }

    public String getTitle() {
        return text;
    }

    public String getKey() {
        return key;
    }

    public String getStoreName() {
        return key;
    }

    public int getCount() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The town's stored forecast: record 1 of its store */
    public byte[] getData() {
        RecordStoreWrapper store = new RecordStoreWrapper(key);
        byte[] data = store.readRecord();
        store.close();
        return data;
    }
}
