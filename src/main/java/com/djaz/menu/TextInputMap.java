package com.djaz.menu;

/** The multi-tap keypad map: row d holds the characters of digit key d, row 10 the space */
public class TextInputMap {

    public static char[][] charMap;
}
