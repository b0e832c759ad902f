package com.elnodor.forecast;

/** Таблица текстовых строк приложения */
public final class StringTable {

    /**
     * This must be filled before any getTxt call, including field initializers in
     * AboutScreenBuilder.
     */
    public static String strings[];
}
