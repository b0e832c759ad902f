/*
 * Shows a progress bar over a splash image while run loads everything the other screens read from
 * ClimateCanvas2's static fields. These include stored or default options, screen size, the
 * language strings, the key and layout settings from key.ini, font and icon images, prebuilt
 * header and footer images, the city list and menu settings. Each finished stage calls
 * advanceProgress, which repaints the bar from progress2 before the next stage starts. The steps
 * depend on one another in order: textCodec before any resource read, options before screen size,
 * font metrics before the header and footer images, and cities before initMenu.
 */
package com.elnodor.forecast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import com.djaz.menu.MenuItem;
import com.djaz.menu.TextInputMap;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
extends ClimateCanvas2
implements Runnable {
    /**
     * Number of completed loading stages. paint passes it to the progress bar.
     */
    private int progress2 = 0;
    /**
     * Flat array read from storage or sity.ini. initMenu consumes it in groups of three.
     */
    private String[] cities;
    private ProgressBar progressBar;

    public SplashCanvas() {
        // Copies the canvas size into both ClimateCanvas2 and ProgressBar, so the bar and later
        // screens share one set of dimensions.
        ClimateCanvas2.screenHeight = ProgressBar.screenHeight = this.getHeight();
        ClimateCanvas2.clipHeight = ProgressBar.screenHeight;
        ClimateCanvas2.screenWidth = ProgressBar.screenWidth = this.getWidth();
        ClimateCanvas2.clipWidth = ProgressBar.screenWidth;
        // Places the bar in the bottom 13 pixels across the full width.
        this.progressBar = new ProgressBar(0, ClimateCanvas2.screenHeight - 13, ClimateCanvas2.screenWidth - 1, ClimateCanvas2.screenHeight - 1, 11);
        // Builds the worker thread around this Runnable at priority 7. The constructor does not
        // start it.
        this.worker = new Thread(this);
        this.worker.setPriority(7);
    }

    /**
     * repaint followed by serviceRepaints forces the bar to be drawn before returning, so it
     * advances visibly even though the loading runs on this same thread. A true argument also
     * requests garbage collection after a heavy stage.
     */
    private synchronized void advanceProgress(boolean bl) {
        ++this.progress2;
        this.repaint();
        this.serviceRepaints();
        if (bl) {
            System.gc();
        }
    }

    protected final void paint(Graphics graphics) {
        this.progressBar.draw(graphics, this.progress2);
    }

    /**
     * advanceProgress is called eleven times here, the same number passed as ProgressBar's last
     * constructor argument.
     */
    public final void run() {
        try {
            ProgressBar.background = Image.createImage("/res/splash.png");
            this.advanceProgress(false);
            // Must exist before readResource runs, because readResource decodes bytes through it.
            this.textCodec = new TextCodec();
            String cache = this.loadText("climate_option");
            // Twelve option slots. When nothing is stored, the defaults below fill every slot.
            ClimateCanvas2.optionValues = new String[12];
            if (cache == null) {
                ClimateCanvas2.optionValues[0] = "100";
                ClimateCanvas2.optionValues[1] = "0";
                ClimateCanvas2.optionValues[2] = "+0000";
                ClimateCanvas2.optionValues[3] = "1";
                ClimateCanvas2.optionValues[4] = "0";
                ClimateCanvas2.optionValues[5] = "2";
                ClimateCanvas2.optionValues[6] = "0";
                ClimateCanvas2.optionValues[7] = "0";
                ClimateCanvas2.optionValues[8] = "0";
                ClimateCanvas2.optionValues[9] = "0";
                ClimateCanvas2.optionValues[10] = "0";
                ClimateCanvas2.optionValues[11] = "0";
            } else {
                // pad older stored option strings up to the full field count
                while (ClimateCanvas2.countFields(cache) < 12) {
                    cache = new StringBuffer().append(cache).append("0|").toString();
                }
                ClimateCanvas2.optionValues = ClimateCanvas2.splitFields(cache);
            }
            this.advanceProgress(false);
            // Option 8 equal to "1" turns on full-screen mode. The height is read again afterwards
            // because switching modes changes what getHeight reports.
            ClimateCanvas2.fullScreen = ClimateCanvas2.optionValues[8].equals("1");
            this.setFullScreenMode(ClimateCanvas2.fullScreen);
            ClimateCanvas2.screenHeight = ProgressBar.screenHeight = this.getHeight();
            ClimateCanvas2.clipHeight = ProgressBar.screenHeight;
            int n;
            // A stored value above 50 in option 9 replaces the measured height. For example, "320"
            // sets screenHeight and clipHeight to 320, while the default "0" keeps the real
            // height.
            if ((n = Integer.parseInt(ClimateCanvas2.optionValues[9])) > 50) {
                ClimateCanvas2.screenHeight = ProgressBar.screenHeight = n;
                ClimateCanvas2.clipHeight = ProgressBar.screenHeight;
            }
            // Moves the bar to the bottom of the height chosen above.
            this.progressBar.setBounds(0, ClimateCanvas2.screenHeight - 13, ClimateCanvas2.screenWidth - 1, ClimateCanvas2.screenHeight - 1);
            cache = this.readResource("langpack.ini");
            this.advanceProgress(true);
            StringTable.strings = ClimateCanvas2.splitFields(cache);
            // key.ini must hold at least sixteen fields in this fixed order. A missing field or
            // non-numeric text throws and ends run through its catch.
            cache = this.readResource("key.ini");
            String[] arrstring = ClimateCanvas2.splitFields(cache);
            ClimateCanvas2.menuKey = Integer.parseInt(arrstring[0]);
            ClimateCanvas2.townKey = Integer.parseInt(arrstring[1]);
            ClimateCanvas2.selectKey = Integer.parseInt(arrstring[2]);
            ClimateCanvas2.backKey = Integer.parseInt(arrstring[3]);
            ClimateCanvas2.clockKey = Integer.parseInt(arrstring[4]);
            ClimateCanvas2.refreshKey = Integer.parseInt(arrstring[5]);
            ClimateCanvas2.maxRows = Integer.parseInt(arrstring[6]);
            ClimateCanvas2.exitKey = Integer.parseInt(arrstring[7]);
            ClimateCanvas2.itemWidth = Integer.parseInt(arrstring[8]);
            ClimateCanvas2.marginLeft = Integer.parseInt(arrstring[9]);
            ClimateCanvas2.marginTop = Integer.parseInt(arrstring[10]);
            ClimateCanvas2.spacing = Integer.parseInt(arrstring[11]);
            ClimateCanvas2.previousPageKey = Integer.parseInt(arrstring[12]);
            ClimateCanvas2.nextPageKey = Integer.parseInt(arrstring[13]);
            ClimateCanvas2.touchEnabled = Integer.parseInt(arrstring[14]) == 1;
            ClimateCanvas2.title = arrstring[15];
            // Game keys are used only when fields 8 and 9 of key.ini are both zero.
            ClimateCanvas2.gameKeysEnabled = ClimateCanvas2.itemWidth == 0 && ClimateCanvas2.marginLeft == 0;
            this.advanceProgress(false);
            Image image;
            // Icon frames are stacked vertically in squares as wide as the image. A 16-wide,
            // 64-tall image gives iconSize 16 and four frames.
            ClimateCanvas2.iconSize = (image = Image.createImage("/res/1.png")).getWidth();
            ClimateCanvas2.iconFrames = (n = image.getHeight()) / ClimateCanvas2.iconSize;
            ClimateCanvas2.arrowImage = Image.createImage("/res/res.png");
            this.advanceProgress(false);
            ClimateCanvas2.fontImage = Image.createImage("/res/font.png");
            // The font image is a grid of 16 columns by 14 rows. At 128 by 196 each cell is 8 by
            // 14, giving rowHeight 16, headerHeight 20, footerHeight 16 and blockHeight 17 * 5
            // + 28 = 113.
            ClimateCanvas2.charWidth = ClimateCanvas2.fontImage.getWidth() / 16;
            ClimateCanvas2.charHeight = ClimateCanvas2.fontImage.getHeight() / 14;
            ClimateCanvas2.rowHeight = ClimateCanvas2.charHeight + 2;
            ClimateCanvas2.lineHeight = ClimateCanvas2.charHeight + 3;
            ClimateCanvas2.headerHeight = ClimateCanvas2.charHeight + 6;
            // footerHeight never drops below 11. A charHeight of 8 gives rowHeight 10 and
            // footerHeight 11.
            ClimateCanvas2.footerHeight = ClimateCanvas2.rowHeight < 11 ? 11 : ClimateCanvas2.rowHeight;
            ClimateCanvas2.titleHeight = ClimateCanvas2.charHeight + 4;
            ClimateCanvas2.blockHeight = ClimateCanvas2.lineHeight * 5 + ClimateCanvas2.charHeight * 2;
            this.advanceProgress(true);
            // The header image is one header tall and screen wide. Its top and left edges are
            // drawn in one colour and its bottom and right edges in another, with a gradient
            // filling the inside.
            ClimateCanvas2.backgroundImage = Image.createImage(ClimateCanvas2.screenWidth, ClimateCanvas2.headerHeight);
            Graphics graphics = ClimateCanvas2.backgroundImage.getGraphics();
            graphics.setColor(16773053);
            graphics.drawLine(0, 0, ClimateCanvas2.screenWidth, 0);
            graphics.drawLine(0, 0, 0, ClimateCanvas2.headerHeight - 1);
            this.advanceProgress(false);
            graphics.setColor(8678144);
            graphics.drawLine(1, ClimateCanvas2.headerHeight - 1, ClimateCanvas2.screenWidth, ClimateCanvas2.headerHeight - 1);
            graphics.drawLine(ClimateCanvas2.screenWidth - 1, 1, ClimateCanvas2.screenWidth - 1, ClimateCanvas2.headerHeight - 1);
            ClimateCanvas2.fillGradient(graphics, 1, 1, ClimateCanvas2.screenWidth - 1, ClimateCanvas2.headerHeight - 2, 16763904, 11767555);
            this.advanceProgress(false);
            // The footer image is a single gradient across its whole area.
            ClimateCanvas2.footerImage = Image.createImage(ClimateCanvas2.screenWidth, ClimateCanvas2.footerHeight);
            graphics = ClimateCanvas2.footerImage.getGraphics();
            ClimateCanvas2.fillGradient(graphics, 0, 0, ClimateCanvas2.screenWidth, ClimateCanvas2.footerHeight, 14937854, 10460157);
            this.advanceProgress(false);
            // loadCities must come before initMenu, which reads the cities array.
            this.loadCities();
            this.advanceProgress(true);
            this.initMenu();
            this.advanceProgress(false);
            return;
        }
        catch (Exception exception) {
            System.out.println("\u0435\u0431\u043e\u043c!");
            return;
        }
    }

    /**
     * Prefers a stored "climate_sity" text, falls back to the bundled sity.ini, and leaves cities
     * null when neither can be read.
     */
    private void loadCities() {
        String string;
        this.cities = (string = this.loadText("climate_sity")) != null ? this.splitFields(string) : ((string = this.readResource("sity.ini")) != null ? this.splitFields(string) : null);
    }

    private void initMenu() {
        ClimateCanvas2.labels = new String[]{SplashCanvas.getString(4), SplashCanvas.getString(2), SplashCanvas.getString(5), SplashCanvas.getString(3), SplashCanvas.getString(108), SplashCanvas.getString(1), SplashCanvas.getString(0)};
        int n;
        // The menu is as wide as the longest label in character cells, but at least half the clip
        // width. With charWidth 8, a 12-character label and clipWidth 240, 96 loses to 120.
        ClimateCanvas2.menuWidth = (n = charWidth * SplashCanvas.maxLength(ClimateCanvas2.labels)) > clipWidth / 2 ? n : clipWidth / 2;
        ClimateCanvas2.menuItems = new Vector();
        ClimateCanvas2.menuItems.removeAllElements();
        if (this.cities != null) {
            // cities are stored as triples of two strings and a number
            for (int i = 0; i < this.cities.length; i += 3) {
                // A list whose length is not a multiple of three, or whose third field is not
                // numeric, throws here and aborts run.
                ClimateCanvas2.menuItems.addElement(new MenuItem(this.cities[i], this.cities[i + 1], Integer.parseInt(this.cities[i + 2])));
            }
        }
        // Each setting is parsed from its fixed slot of the option strings. Slot 10 picks the
        // keypad table: 0 selects charMapPrimary, and any other value selects charMapAlt.
        ClimateCanvas2.progress = Integer.parseInt(ClimateCanvas2.optionValues[0]);
        ClimateCanvas2.warningsOn = Integer.parseInt(ClimateCanvas2.optionValues[3]) == 1;
        ClimateCanvas2.previousBytes = Integer.parseInt(ClimateCanvas2.optionValues[4]);
        ClimateCanvas2.forecastFile = Integer.parseInt(ClimateCanvas2.optionValues[5]);
        ClimateCanvas2.dateFormat = Integer.parseInt(ClimateCanvas2.optionValues[6]);
        ClimateCanvas2.keypadMap = Integer.parseInt(ClimateCanvas2.optionValues[10]);
        TextInputMap.charMap = ClimateCanvas2.keypadMap == 0 ? charMapPrimary : charMapAlt;
    }

    /**
     * Returns the character count of the longest string, or 0 for an empty array. A null element
     * throws.
     */
    private static int maxLength(String[] arrstring) {
        int n = 0;
        String[] arrstring2;
        int n2 = (arrstring2 = arrstring).length;
        int n3 = 0;
        while (n3 < n2) {
            String string = arrstring2[n3];
            n = Math.max(string.length(), n);
            ++n3;
        }
        return n;
    }

    /**
     * Reads /res/ plus the name one byte at a time and decodes the bytes with textCodec. A missing
     * resource makes getResourceAsStream return null, and that failure, like any read error, comes
     * back as null.
     */
    private String readResource(String string) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/res/").append(string).toString());
            int n = 0;
            while ((n = inputStream.read()) != -1) {
                byteArrayOutputStream.write(n);
            }
            byteArrayOutputStream.close();
            inputStream.close();
            return this.textCodec.fromBytes(byteArrayOutputStream.toByteArray());
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Eleven rows: row i holds the characters that include digit i, and the last row holds only a
     * space. As instance initializers, both tables are built during construction, before run can
     * use them in initMenu.
     */
    private final char[][] charMapPrimary = new char[][]{{'0', '+', '-'}, {'1', '.', '-', '\'', '+', '!', '\"', '*', '#', '$', '%', '(', ')', '@', '&', '_', '~', '`', '^', '=', '\\', '|', ',', '/', '?', '<', '>', ':', ';', '[', ']'}, {'А', 'Б', 'В', 'Г', 'а', 'б', 'в', 'г', '2', 'A', 'B', 'C', 'a', 'b', 'c'}, {'Д', 'Е', 'Ё', 'Ж', 'З', 'д', 'е', 'ё', 'ж', 'з', '3', 'D', 'E', 'F', 'd', 'e', 'f'}, {'И', 'Й', 'К', 'Л', 'и', 'й', 'к', 'л', '4', 'G', 'H', 'I', 'g', 'h', 'i'}, {'М', 'Н', 'О', 'м', 'н', 'о', '5', 'J', 'K', 'L', 'j', 'k', 'l'}, {'П', 'Р', 'С', 'п', 'р', 'с', '6', 'M', 'N', 'O', 'm', 'n', 'o'}, {'Т', 'У', 'Ф', 'Х', 'т', 'у', 'ф', 'х', '7', 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's'}, {'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', 'ц', 'ч', 'ш', 'щ', 'ъ', '8', 'T', 'U', 'V', 't', 'u', 'v'}, {'Ы', 'Ь', 'Э', 'Ю', 'Я', 'ы', 'ь', 'э', 'ю', 'я', '9', 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z'}, {' '}};
    /**
     * Same row layout as charMapPrimary, but row 0 holds only '0', row 1 is a shorter punctuation
     * set ending in '1', and the Cyrillic letters are spread across the digit rows differently.
     */
    private final char[][] charMapAlt = new char[][]{{'0'}, {'.', ',', '-', '?', '!', '`', '@', ':', ';', '/', '(', ')', '1'}, {'А', 'Б', 'В', 'Г', 'а', 'б', 'в', 'г', '2', 'A', 'B', 'C', 'a', 'b', 'c'}, {'Д', 'Е', 'Ё', 'Ж', 'З', 'д', 'е', 'ё', 'ж', 'з', '3', 'D', 'E', 'F', 'd', 'e', 'f'}, {'И', 'Й', 'К', 'Л', 'и', 'й', 'к', 'л', '4', 'G', 'H', 'I', 'g', 'h', 'i'}, {'М', 'Н', 'О', 'П', 'м', 'н', 'о', 'п', '5', 'J', 'K', 'L', 'j', 'k', 'l'}, {'Р', 'С', 'Т', 'У', 'р', 'с', 'т', 'у', '6', 'M', 'N', 'O', 'm', 'n', 'o'}, {'Ф', 'Х', 'Ц', 'Ч', 'ф', 'х', 'ц', 'ч', '7', 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's'}, {'Ш', 'Щ', 'Ъ', 'Ы', 'ш', 'щ', 'ъ', 'ы', '8', 'T', 'U', 'V', 't', 'u', 'v'}, {'Ь', 'Э', 'Ю', 'Я', 'ь', 'э', 'ю', 'я', '9', 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z'}, {' '}};
}
