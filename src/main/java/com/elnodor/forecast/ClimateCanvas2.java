package com.elnodor.forecast;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.djaz.menu.MenuCheckItem;
import com.djaz.menu.MenuItem;

/** Базовый класс приложения – расширяет Canvas функцией управления доступом к остальным типам */
public abstract class ClimateCanvas2 extends Canvas {

    /** Ссылка на само MIDlet-приложение */
    public static MIDlet midlet = null;


    public static int screenWidth, screenHeight, clipHeight, clipWidth;
    public static Vector menuItems = null, selectedIndices = null, displayItems;
    public static int iconFrames = 0, iconSize = 0, menuWidth = 0;
    public static byte stateCode = 0;
    public static String encodedName = null, currentName = null, version = "0.7.3";
    public static String[] labels;
    public static int progress = 0;
    public static int sessionBytes = 0; //загружено за сеанс
    public static int previousBytes = 0;
    public static int forecastFile = 0;
    public static int dateFormat = 0;
    public static int keypadMap = 0;
    public static int counter = 0;
    public static boolean dirty = false, noSelection = false;
    public Thread worker = null;
    public static String[] optionValues;
    public static int menuKey, townKey, selectKey, backKey, clockKey, refreshKey;
    public static int maxRows, exitKey, itemWidth, marginLeft, marginTop;
    public static int spacing, previousPageKey;
    public static int nextPageKey;
    public static boolean warningsOn, fullScreen;
    public static boolean gameKeysEnabled;// game keys enabled flag
    public static boolean touchEnabled;
    public static String title;
    public static int auxValue = 0;

    public static int charHeight /*высота символа*/, charWidth /*ширина символа*/, rowHeight;
    public static int headerHeight /*высота заголовка*/, footerHeight /*футер высота*/, titleHeight, blockHeight;
    public static int lineHeight;
    public static TextCodec textCodec;
    public static Image fontImage /*шрифт*/, backgroundImage /*заголовок*/, footerImage /*подвал*/;
    public static Image arrowImage /*стрелки*/;

/// Флаг поддержки MIDP2.0
    public static boolean fullScreenSupported;
    
    static {
        // The platform profile list is searched for "MIDP-2.0"; fullScreenSupported stays false for any other
        // profile, and full-screen mode then depends on it.
        String profiles = System.getProperty("microedition.profiles");
        if (profiles.indexOf("MIDP-2.0")>-1) fullScreenSupported = true;
    }

    /** Очистить окно */
    protected static void clearCanvas(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255,255,255);
        g.fillRect(0,0, screenWidth, screenHeight);
    }

/** для MIDP2.0 */
    public void setFullScreenMode(boolean mode) {
        try {
            // The superclass call is made only on a MIDP-2.0 platform, and any exception it throws
            // is swallowed, so callers never see a failure.
            if (fullScreenSupported) super.setFullScreenMode(mode);
        } catch (Exception e) {};
    }

    public static String getString(int txtIndex) {
        return StringTable.strings[txtIndex];
    }

    /** Переводит код клавиши в игровой */
    protected final int mapGameKey(int keyCode) {
        int gameAction = getGameAction(keyCode);        
        // Only key codes below 30 that map to one of the five actions are replaced by game action
        // constants; codes of 30 and above, such as '0'..'9' (48..57), always pass through
        // unchanged.
        if (gameKeysEnabled && keyCode < 30 && (
               gameAction == UP 
            || gameAction == DOWN
            || gameAction == LEFT
            || gameAction == RIGHT
            || gameAction == FIRE)) {            
            return gameAction;
        } else {
            return keyCode;
        }
    }

/// Методы для работы с RMS

    /** Возвращает список хранилищ RMS */
    protected static String[] listStores() {
        return RecordStore.listRecordStores();
    }

    protected static int countStores(String[] stores) {
        return stores != null ? stores.length : 0;
    }

    /** Очистить все сохранения, кроме climatecontrol (основной настройки) */
    protected final void clearStores() {
        String[] rsNames;
        // countStores turns a null list into 0, so with no stores the loop is skipped and only the
        // items are reset.
        int i, rsCount = countStores(rsNames = listStores());
        for (i = 0; i < rsCount; i++) {
            // The "climatecontrol" store is the only one kept.
            if (!rsNames[i].equals("climatecontrol"))
                RecordStoreWrapper.deleteStore( rsNames[i]);
        }
        resetItems();
    }

    /** Возвращает общий размер всех сохранений в байтах */
    protected final int totalStoreSize() {
        String[] rsNames;
        int i, rsCount = countStores(rsNames = listStores()), totalSize = 0;
        // Any exception ends the summation, and the bytes counted up to that store are returned.
        RecordStoreWrapper rms; try {
            for (i = 0; i < rsCount; i++) {
                rms = new RecordStoreWrapper( rsNames[i]);
                totalSize += rms.getSize( false);
                rms.close();
            }
        } catch (Exception e) {};
        return totalSize;
    }

    /** Возвращает свободное место в хранилище climatecontrol */
    protected static int getClimateFreeSpace() {
        int available = 0;
        // The store is opened with create set, so a missing "climatecontrol" store is created
        // here.
        RecordStoreWrapper rms = new RecordStoreWrapper( "climatecontrol");
        available = rms.getSize( true);
        rms.close();
        return available;
    }

/// ---------------------------------------------------------------------------

    /** Рисует вертикальными линиями горизонтальный градиент от цвета from к цвету to */
    public static void fillGradient(Graphics g, int x1, int y1, int x2, int y2, int from, int to) {
        int r1 = from >> 16 & 0xff;
        int g1 = from >> 8 & 0xff;
        int b1 = from & 0xff;
        int r2 = to >> 16 & 0xff;
        int g2 = to >> 8 & 0xff;
        int b2 = to & 0xff;
        // Columns run from x1 to x2-1, so x2 is exclusive; each vertical line spans y1 to y2.
        for (int x = x1; x <= x2 - 1; x++) {
            int[] rgb = blendColor(r1, g1, b1, r2, g2, b2, x, x1, x2 - 1);
            g.setColor(rgb[0], rgb[1], rgb[2]);
            g.drawLine(x, y1, x, y2);
        }
    }

    /** Линейная интерполяция цвета для позиции pos на отрезке [start, end] */
    public static int[] blendColor(int r1, int g1, int b1, int r2, int g2, int b2, int pos, int start, int end) {
        // The weights (pos-start) and (end-pos) add up to end-start, so pos=start gives the first
        // color and pos=end the second. Start and end must differ. For example, red 0 to 255 over
        // start 0 and end 10 gives (255*5)/10 = 127 at pos 5, truncated by integer division.
        return new int[]{(r2 * (pos - start) + r1 * (end - pos)) / (end - start),
                (g2 * (pos - start) + g1 * (end - pos)) / (end - start),
                (b2 * (pos - start) + b1 * (end - pos)) / (end - start)};
    }

    public static int charAdvance(int c) {
        // There are four advance widths: charWidth-3 for the listed punctuation, 'i', 'l' and space;
        // charWidth-2 for codes 242, 210 and 227; charWidth-1 for the next listed codes; charWidth for
        // everything else.
        return (c != '`') && (c != '!') && (c != '(') && (c != ')') && (c != ':') && (c != ';')
                && (c != '\'') && (c != '.') && (c != ',') && (c != 'i') && (c != 'l')
                && (c != ' ') && (c != '[') && (c != ']') && (c != '|') ? 
            ((c != 242) && (c != 210) && (c != 227) ? 
                ((c != 254) && (c != 246) && (c != 248) && (c != 249) && (c != 204) && (c != 251) 
                && (c != 228) && (c != 198) && (c != 216) && (c != 230) && (c != 236) && (c != 214) 
                && (c != 222) && (c != 244) && (c != 212) && (c != 219) && (c != 196) && (c != 217) ? charWidth-1: charWidth): charWidth-2): charWidth-3;
    }

    /** Зарисовать заданный (single-byte) символ */
    public static void drawChar(Graphics g, int chr, int x, int y_offset, int yShift) {
        chr -= 32;// таблица шрифта начинается с пробела
        // The font image is a grid 16 glyphs wide. Code 65 becomes 33, which is column 1, row 2.
        int l = chr % 16, k = chr / 16; //(x,y)
        // The clip exposes one glyph cell at x+y_offset, yShift. The whole image is then shifted
        // so that only this glyph falls inside it.
        g.setClip(x + y_offset, yShift, charWidth, charHeight);// strip
        g.drawImage(fontImage, (x - l * charWidth + y_offset) - 1, 0 - k * charHeight + yShift, Graphics.LEFT|Graphics.TOP);
    }

    /** Вычисляет ширину заданного массива символов (в байтах) */
    public static int textWidth(byte[] b) {
        int w = 0;
        for (int c : b) w += charAdvance(c & 0xff); // widened to 0..255 as drawBytes does
        return w;
    }
    /** Вычисляет ширину заданной строки */
    public static int stringWidth(String s) {
        return textWidth(textCodec.toBytes(s));
    }
    /** Рисует полученный массив байтов, i - координата x, j - координата y */
    public static void drawBytes(Graphics g, byte[] bytes, int i, int j) {
        
        int z=0, k=0; byte[] b = bytes;
        for(int l=b.length, i1=0; i1 < l; i1++, k+=charAdvance(z)) {
            // Bytes are widened to 0..255. Drawing stops once j is below the screen or the next
            // glyph would take k, the width so far, past screenWidth.
            z = b[i1] >= 0 ? b[i1] : b[i1] + 256; if(j > screenHeight || k + charWidth > screenWidth) break;
            if(i1 > 0 && i == 1 && z == 32 && k == 0) k -= charWidth - 3;
            // Space and lower codes use up their advance but are not drawn.
            if(z > 32) drawChar(g,z,k, i,j);
        }
        // The clip is restored to clipWidth x clipHeight, not to the full screenWidth x screenHeight.
        g.setClip(0, 0, clipWidth, clipHeight);
    }

    /** Рисует строку в точке (xPos, yPos) */
    public static void drawText(Graphics g, String txt, int xPos, int yPos) {
        drawBytes(g, textCodec.toBytes(txt), xPos, yPos);
    }

    /** Зарисовать полосу заголовка */
    public static void drawTitleBar(Graphics g, String cap) {
        final int hdrH = charHeight+3;
        g.setClip(0, 0, screenWidth, hdrH);
        g.drawImage(backgroundImage, -1, -1, Graphics.LEFT|Graphics.TOP);
        g.setColor(0x333300);
        g.drawRect(0, 0, screenWidth-1, hdrH-1);
        drawText(g, cap, screenWidth/2 - stringWidth(cap)/2, 1);// middle
    }

    /** Зарисовать полосу заголовка со стрелками */
    public static void drawHeaderWithArrows(Graphics g, int curj, int curi, int pages, String ttl) {
        final int hdrH = headerHeight;
        int arrowY = hdrH/2-4;
            int signHeight = 8, signWidth = 5;
            g.setClip(0, 0, screenWidth, hdrH);
            g.drawImage(backgroundImage, 0, 0, Graphics.LEFT|Graphics.TOP);
            drawText(g, ttl, screenWidth/2 - stringWidth(ttl)/2, hdrH/2-charHeight/2);// SCREEN middle
            g.setClip(3, arrowY, signWidth, signHeight); // левая стрелка
            // The arrow image holds 5-pixel frames side by side. Drawing at 3 shows frame 0 in the
            // left clip; drawing at -7 shows frame 2.
            g.drawImage(arrowImage, (curj == 0)? 3: -signWidth-2, arrowY, 0);
            g.setClip(screenWidth-signWidth-3,arrowY,signWidth,signHeight); // правая стрелка
            // In the right clip, screenWidth-13 shows frame 1 when curi has reached pages-1, and screenWidth-23 shows
            // frame 3 otherwise.
            g.drawImage(arrowImage, screenWidth - (pages-1 <= curi ? 13 : 23), arrowY, 0);
    }

    /** Зарисовать полосу подвала экрана */
    public static void drawFooter(Graphics g, byte[] txt, int dy) {
        g.setClip(0, headerHeight + dy, screenWidth, footerHeight);
        g.drawImage(footerImage, 0, headerHeight + dy, Graphics.LEFT|Graphics.TOP);
        g.setColor(0x886600);
        g.drawLine(0, headerHeight+footerHeight-1 + dy, screenWidth, headerHeight+footerHeight-1 + dy);
        // The text is centred inside the band. With footerHeight 15 and charHeight 8, it starts 7-4 = 3 pixels
        // below headerHeight+dy.
        drawBytes(g, txt, screenWidth/2 - textWidth(txt)/2, headerHeight + (footerHeight-1)/2-charHeight/2 + dy);// центровка по высоте
    }

/// Поддержка MVC: методы для взаимодействия с View

    /** Инициализировать список пунктов */
    public final void rebuildDisplayItems() {
        displayItems = new Vector();
        int i = 0,z = getItemCount();
        for (;i < z; i++) {
            MenuItem mi = getItem(i);
            // A check box is ticked for each item whose count is above zero; the list order
            // matches menuItems.
            displayItems.addElement(new MenuCheckItem(mi.getName(), mi.getCount()>0, true));
        }
    }

    /** Возвращает кол-во элементов */
    public static int getItemCount() {
        return menuItems.size();
    }

    /** Возвращает i-ый элемент списка */
    public static MenuItem getItem(int i) {
        return (MenuItem) menuItems.elementAt(i);
    }

    public static int getIndexAt(int i) {
        // Indices are stored as decimal strings, so each one is parsed back here.
        return Integer.parseInt((String)selectedIndices.elementAt(i));
    }

/// End

    /** Собрать индексы пунктов, у которых есть сохранения */
    public final void rebuildSelection() {
        selectedIndices = new Vector();
        int i = 0, z = getItemCount();
        MenuItem item;
        for (;i < z; i++)
            if ((item = getItem(i)).getCount() > 0)
                selectedIndices.addElement(String.valueOf(i));
        selectedIndices.trimToSize();
    }

    /** Сбросить состояние всех пунктов, прогресс = 100 */
    public final void resetItems() {
        int i = 0, z = getItemCount();
        for (;i < z; i++) ((MenuItem)menuItems.elementAt(i)).setState(0);
        progress = 100;
    }

    private String serializeItems() {
        String saveStr = "";
        int i = 0,z = getItemCount();
        for (;i < z; i++) {
            MenuItem mi = getItem(i);
            // Each item gives three '|'-terminated fields, name|store|count|, so a '|' inside a
            // name or store name shifts every later field.
            saveStr = saveStr + mi.getName() + '|';
            saveStr = saveStr + mi.getStoreName() + '|';
            saveStr = saveStr + String.valueOf(mi.getCount()) + '|';
        }
        return saveStr;
    }

    /** Удаляет пункты с заданными индексами вместе с их хранилищами */
    public final void removeItems(Vector delIdxs) {
        int i = 0, z = delIdxs.size(), idx = 0;
        for (; i < z; i++) {
            // delIdxs must hold ascending original indices. Each earlier removal shifts later
            // items down by one, so [2,5] removes 2 and then 4.
            idx = Integer.parseInt((String)(delIdxs.elementAt(i))) - i;
            progress = 0;
            // The store name is read before the element is removed, since afterwards idx points at
            // another item.
            RecordStoreWrapper.deleteStore( getItem( idx).getStoreName());
            menuItems.removeElementAt(idx);
            menuItems.trimToSize();//new capacity is set to size (== length)
        }
    }

    /** Применяет выбор пунктов: обновляет состояния, удаляет отмеченные и сохраняет список */
    public final void applySelection(Vector bItems) {
        Vector delIdxs = new Vector();
        boolean needToDelete = false;
        int i = 0, z = getItemCount();
        MenuCheckItem mcItem;
        MenuItem mi;
        for (; i < z; i++) {
            mi = getItem(i);
            mcItem = (MenuCheckItem)bItems.elementAt(i);
            if (mcItem.checked && mi.getCount() > 1)
                ((MenuItem)menuItems.elementAt(i)).setState(2);
            else if (mcItem.checked && mi.getCount() < 2)
                ((MenuItem)menuItems.elementAt(i)).setState(1);
            else if (mcItem.checked || mcItem.changed)  {
                delIdxs.addElement(String.valueOf(i));
                needToDelete = true;
            } else
                ((MenuItem)menuItems.elementAt(i)).setState(0);//исходное состояние
        }
        // Removal waits until the loop ends, because removing earlier would shift the indices
        // still being read.
        if(needToDelete) removeItems(delIdxs);

        rebuildSelection();
        // Флаг: не осталось ни одного пункта с сохранениями
        noSelection = selectedIndices.size() < 1;
        rebuildDisplayItems();
        // The item list is rewritten only after removal, so deleted items are not saved.
        saveState(0x2);
    }

/// Начало блока методов для сохранения и чтения настроек
    public final void saveState(int what) {
        // Any value other than 0x1 and 0x2 saves nothing.
        switch (what) {
            case (0x1):
                saveOption();
                break;
            case (0x2):
                saveText("climate_sity", serializeItems());
                break;
        }
    }

    /**
     * Only slots 0, 2-6, 8 and 10 are set here, so optionValues needs at least 11 elements; other
     * slots are written back as loaded, and a null slot becomes the text "null".
     */
    private void saveOption() {
        optionValues[0] = String.valueOf(progress);
        optionValues[2] = ClimateCanvas.offsetText;
        optionValues[3] = warningsOn ? "1" : "0";
        // Slot 4 stores the sum previousBytes + sessionBytes, not each part.
        optionValues[4] = String.valueOf(previousBytes + sessionBytes);
        optionValues[5] = String.valueOf(forecastFile);
        optionValues[6] = String.valueOf(dateFormat);
        optionValues[8] = fullScreen ? "1" : "0";
        optionValues[10] = String.valueOf(keypadMap);
        saveText("climate_option", joinFields( optionValues));
    }

    /** Apply standard encoding and write the text record.
     * Should be called to save the simple text strings only. */
    public final void saveText(String storeName, String entityText) {
        saveBytes( storeName, textCodec.toBytes( entityText));// encodes byte[] from String
    }

    /** Write the source record to a RecordStore with given name. */
    public static void saveBytes(String storeName, byte[] entity) {
        // The store is deleted first so that the single record lands as record 1 in a fresh store,
        // which is what readRecord expects. All failures are ignored.
        RecordStoreWrapper.deleteStore( storeName);
        RecordStoreWrapper store = new RecordStoreWrapper( storeName);
        store.writeRecord( entity);
        store.close();
    }

    /** Read the text record */
    public static String loadText(String storeName) {
        String entityText = null;
        RecordStoreWrapper store = new RecordStoreWrapper( storeName);
        byte[] src = store.readRecord();
        store.close();
        // A store with no readable record 1 gives null; a missing store is created empty on open.
        if (src != null)
            entityText = textCodec.fromBytes( src); // text decoding
        return entityText;
    }

    /** Return the count of separator char's in given char[]. */
    public static int countSeparators(char[] chars) {
        int count = 0;
        for (char c : chars) if (c == '|') count++;
        return count;
    }

    /** Return the count of separator char's in given text. */
    public static int countFields(String codestr) { return countSeparators(codestr.toCharArray()); }
    
    /** Split the record codestr, delimited by terminator symbol (| char)
     * into the substrings fields */
    public static String[] splitFields(String codestr) {
        char[] strchars = codestr.toCharArray();
        // The array is sized by separator count, so the text must end with '|'. Characters after
        // the last separator would index past the array. "a||b|" gives {"a", "", "b"}, and an
        // empty text gives an empty array.
        int count = countSeparators(strchars), index = 0;
        String[] splitStr = new String[count]; // output fields array
        for (int i = 0, strSize=strchars.length; i < strSize; i++) {
            if (splitStr[index] == null) splitStr[index] = ""; // initialize current source record
            if (strchars[i] == '|') index++;// next record
            else {
                splitStr[index] = splitStr[index] + strchars[i];
            }
        }
        return splitStr;
    }
    
    /** Join the fields into the plain text, each one terminated by the | char. */
    public static String joinFields(String[] fields) {
        String result = "";
        // Every field, the last included, ends with '|', which is the form splitFields needs.
        for (int i = 0, count = fields.length; i < count; i++)
            result = result + fields[i] + '|';
        return result;
    }
/// Конец

    /** Запомнить имя пункта, состояние 1 */
    public final void setPendingName(String itemName) {
        currentName = itemName;
        encodedName = textCodec.encode(itemName);
        // stateCode values 1 to 4 are set only by these four methods.
        stateCode = 0x1;
    }

    /* Состояние 2 */
    public final void setStateSaved() {
        stateCode = 0x2;
    }

    /* Состояние 3 */
    public final void setStateCleared() {
        stateCode = 0x3;
    }

    /* Запомнить имя пункта, состояние 4 */
    public final void setAltName(String itemName) {
        currentName = itemName;
        encodedName = textCodec.encode(itemName);
        stateCode = 0x4;
    }
}
