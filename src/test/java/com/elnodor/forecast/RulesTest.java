/*
 * Tests that drive the app through the Phone helpers imported statically above (press, type, down,
 * screen, field, waitFor). They check date counting and formatting, the '|'-separated field
 * format, the single-byte text codec, parsing of the time offset, downloads against local HTTP
 * servers, applying town ticks, and menu key handling. Tests share static state:
 * DateHelper.timeOffset, StringTable.strings and the lists in ClimateCanvas2. Tests that move the
 * clock reset the offset at the end, and the server field is stopped after each test.
 */
package com.elnodor.forecast;

import static com.elnodor.forecast.Phone.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.djaz.menu.Button;
import com.djaz.menu.CheckBox;
import com.djaz.menu.Header;
import com.djaz.menu.InputField;
import com.djaz.menu.Menu;
import com.djaz.menu.MenuCheckItem;
import com.djaz.menu.MenuItem;
import com.djaz.menu.Spinner;
import com.djaz.menu.TextInputMap;
import com.sun.net.httpserver.HttpServer;

/** The rules the jobs rest on: dates, fields, the offset, the server's answers, ticks, menus */
public class RulesTest {

    /**
     * The server the running test started, or null when it started none; serverAnswering,
     * serverTrickling and the hang-up test replace it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** The app's strings, as the splash screen loads them */
    static void loadStrings() throws Exception {
        InputStream in = RulesTest.class.getResourceAsStream("/res/langpack.ini");
        byte[] b = new byte[4096];
        int n = in.read(b);
        // Copies the bytes into an array of exactly n so fromBytes decodes only what was read, not
        // the buffer's trailing zeros.
        byte[] text = new byte[n];
        System.arraycopy(b, 0, text, 0, n);
        StringTable.strings = ClimateCanvas2.splitFields(new TextCodec().fromBytes(text));
    }

    /** Sets the phone's clock to noon of the given day */
    static void clockAt(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from zero, hence month - 1; the 30 seconds keep the time string at
        // 12:00 while a test runs.
        c.set(year, month - 1, day, 12, 0, 30);
        // The offset is in seconds: the target time minus the real time. For a target one day
        // ahead this is about 86400.
        DateHelper.timeOffset = (c.getTime().getTime() - System.currentTimeMillis()) / 1000;
    }

    /** A server in place of weather.example that answers every request with the given body */
    void serverAnswering(final String body, final long delay) throws Exception {
        // Port 0 lets the system pick a free port, which is read back and passed to proxy.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            try {
                // A delay lets a test act while the download screen is still waiting;
                // backKeyCancelsADownload uses 3000 ms.
                Thread.sleep(delay);
            } catch (InterruptedException e) {}
            // ISO-8859-1 gives one byte per character, so the declared length matches the
            // characters sent.
            byte[] b = body.getBytes("ISO-8859-1");
            x.sendResponseHeaders(200, b.length);
            OutputStream out = x.getResponseBody();
            out.write(b);
            out.close();
        });
        server.start();
        proxy(server.getAddress().getPort());
    }

    /**
     * A server that sends a long answer in small parts, one each 100 ms, and notes at its end
     * whether it was all sent or the phone hung up
     */
    void serverTrickling(final String[] end) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.getResponseHeaders().set("Connection", "close");
            // 3000 is the length announced up front: 30 writes of 100 bytes.
            x.sendResponseHeaders(200, 3000);
            OutputStream out = x.getResponseBody();
            try {
                // Each write is flushed at once, so a write after the phone closes the connection
                // throws IOException, and "hung up" is recorded.
                for (int i = 0; i < 30; i++, Thread.sleep(100)) {
                    out.write(new byte[100]);
                    out.flush();
                }
                out.close();
                end[0] = "all sent";
            } catch (IOException | InterruptedException e) {
                end[0] = "hung up";
            }
        });
        server.start();
        proxy(server.getAddress().getPort());
    }

    /** From a first start to the add-a-town screen, a name typed and confirmed */
    static void addTown() throws Exception {
        firstStartThenMenu(2);
        down(3);
        press(SELECT);
        type("2");
        down(2);
        press(SELECT);
    }

    static Object errorText() throws Exception {
        return field(screen(), "errorText");
    }

    @Test
    public void daysBetweenCountsAcrossMonthsYearsAndLeapYears() throws Exception {
        loadStrings();
        // Today is set to 29 Feb 2028 so the dates span the leap day, a month end, a year end and
        // a non-leap February.
        clockAt(2028, 2, 29);
        DayCounter counter = new DayCounter();
        String[] dates = {"29.02.2028", "01.03.2028", "31.01.2028", "31.12.2027", "01.03.2029", "28.02.2025", "15.07.2031"};
        for (int i = 0; i < dates.length; i++) {
            String d = dates[i];
            // The expected count comes from java.time, with the "dd.mm.yyyy" text cut into year,
            // month and day.
            LocalDate date = LocalDate.of(Integer.parseInt(d.substring(6)), Integer.parseInt(d.substring(3, 5)), Integer.parseInt(d.substring(0, 2)));
            assertEquals(d, ChronoUnit.DAYS.between(LocalDate.of(2028, 2, 29), date), counter.daysBetween(d));
        }
        // Resets the shared offset so later tests see the real clock.
        DateHelper.timeOffset = 0;
    }

    @Test
    public void dateHelperFormatsEachDateOption() throws Exception {
        loadStrings();
        clockAt(2028, 2, 29);
        DateHelper clock = new DateHelper();
        clock.shiftTime(0);
        assertEquals("29.02.2028", clock.formatDate(2, 1, 0, '.'));
        assertEquals("12:00", clock.getTimeString());
        // Offset 0 formats today. 86400 is one day on, 1 March. -3 * 86400 is three days back, 26
        // February.
        assertEquals("Вт 29 февраля -", clock.formatShortDate(0));
        assertEquals("Ср 1 мар -", clock.formatLongDate(86400));
        assertEquals("Сб 26.02 -", clock.formatMonthDay(-3 * 86400));
        // Shows the shifted formats leave the helper's own date on the 29th.
        assertEquals("back on today after a shifted format", 29, clock.getDayOfMonth());
        DateHelper.timeOffset = 0;
    }

    @Test
    public void fieldsSplitAndJoin() {
        // A trailing separator only closes the last field, while an empty field between two
        // separators is kept.
        assertArrayEquals(new String[] {"a", "", "b"}, ClimateCanvas2.splitFields("a||b|"));
        assertEquals(0, ClimateCanvas2.splitFields("").length);
        assertEquals("a||b|", ClimateCanvas2.joinFields(new String[] {"a", "", "b"}));
        // One town record holds three fields: name, code and state.
        assertEquals(3, ClimateCanvas2.countFields("Москва|27612|2|"));
    }

    @Test
    public void textCodecKeepsCyrillicInSingleBytes() {
        TextCodec codec = new TextCodec();
        byte[] b = codec.toBytes("Ёё°Яa");
        // Each character, Cyrillic letters included, becomes exactly one byte.
        assertArrayEquals(new byte[] {(byte) 0xA8, (byte) 0xB8, (byte) 0xB0, (byte) 0xDF, 'a'}, b);
        assertEquals("Ёё°Яa", codec.fromBytes(b));
        // Each non-ASCII byte and the space become %XX in uppercase hex, while ASCII letters and
        // digits pass through.
        assertEquals("%CC%F3%F0%20a1", codec.encode("Мур a1"));
    }

    @Test
    public void timeOffsetTakesSignHoursAndMinutesOnly() throws Exception {
        firstStart();
        // Each pair is the typed text and the offset in seconds it must give. For example "00
        // 0530" gives 5 h 30 min, 5 * 3600 + 30 * 60 = 19800. The first three pairs each give -1 h
        // 30 min, -5400.
        String[][] typed = {{"000 0130", "-5400"}, {"00 0760", "-5400"}, {"00 039 9", "-5400"}, {"00 0530", "19800"}};
        for (int i = 0; i < typed.length; i++) {
            // Five BACK presses clear what the previous round typed.
            press(BACK, BACK, BACK, BACK, BACK);
            type(typed[i][0]);
            assertEquals(typed[i][0], Long.parseLong(typed[i][1]), DateHelper.timeOffset);
        }
        press(BACK);
        // Deleting one character leaves four, which the app does not take as an offset, so 19800
        // stays.
        assertEquals("four characters are not an offset", 19800, DateHelper.timeOffset);
    }

    @Test
    public void addedTownTakesTheCodeWithoutTheLineEnd() throws Exception {
        // The newline after the code must not become part of the stored key.
        serverAnswering("12345\n", 0);
        addTown();
        awaitDownload();
        // Index 3 is the town added after the three a first start holds.
        assertEquals("12345", ClimateCanvas2.getItem(3).getKey());
        assertEquals("А", ClimateCanvas2.getItem(3).getName());
    }

    @Test
    public void downloadShowsAnErrorForAShortAnswerAndForAHangUp() throws Exception {
        serverAnswering("ab", 0);
        addTown();
        waitFor("the error box", () -> ClimateCanvas2.dirty);
        // A two-byte answer is too short and shows string 25 of the language pack.
        assertEquals(StringTable.strings[25], errorText());
        press(SELECT);
        // After the box is dismissed the list still has three towns, so nothing was added.
        assertEquals(3, ClimateCanvas2.getItemCount());

        server.stop(0);
        // a server that hangs up without an answer, once the download screen is up
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}
            // Closes the exchange without sending any headers, so the phone sees a network failure
            // rather than an answer.
            x.close();
        });
        server.start();
        proxy(server.getAddress().getPort());
        down(3);
        press(SELECT);
        type("2");
        down(2);
        press(SELECT);
        waitFor("the network error", () -> ClimateCanvas2.dirty);
        // The error text starts with the name of the java.net exception class.
        assertTrue(String.valueOf(errorText()).startsWith("java.net."));
    }

    @Test
    public void backKeyCancelsADownload() throws Exception {
        serverAnswering("12345", 3000);
        addTown();
        // BACK arrives during the server's 3 s delay, before any answer.
        press(BACK);
        assertTrue((Boolean) field(screen(), "cancelled"));
        DownloadScreen download = (DownloadScreen) screen();
        waitFor("the download to stop", () -> !download.worker.isAlive());
        // two quick presses on the box
        download.keyPressed(SELECT);
        download.keyPressed(SELECT);
        awaitDownload();
        assertEquals(64, state());
    }

    /**
     * The timeout guards against a hang if BACK never closes the connection.
     */
    @Test(timeout = 30000)
    public void aKeyLeavesADownloadRunningAndBackHangsUp() throws Exception {
        String[] end = new String[1];
        serverTrickling(end);
        addTown();
        // Waits until some bytes have arrived, so the key and BACK land mid-transfer.
        waitFor("the answer", () -> (Integer) field(screen(), "progressValue") > 5);
        // as the phone sends a key: on the display's event thread, which also paints
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(SELECT);
        Thread.sleep(300);
        // BACK while the server is still writing must close the connection, which makes the
        // server's next write fail.
        press(BACK);
        waitFor("the answer's end", () -> end[0] != null);
        assertEquals("hung up", end[0]);
    }

    @Test
    public void applySelectionKeepsTicksAndRemovesUntickedChangedTowns() throws Exception {
        firstStart();
        // Murmansk is added unticked and unchanged, so it stays with state 0, while London is
        // ticked and unchanged, so it gets state 1.
        ClimateCanvas2.menuItems.addElement(new MenuItem("Мурманск", "22113", 2));
        ClimateCanvas2.getItem(0).setState(2);
        // A store named by 26063 stands for saved forecast data of the town that gets removed.
        ClimateCanvas2.saveBytes("26063", new byte[] {1});
        Vector ticks = new Vector();
        ticks.addElement(new MenuCheckItem("Москва", true, true));
        // Saint Petersburg is unticked and changed, so it is dropped from the saved list.
        ticks.addElement(new MenuCheckItem("Санкт-Петербург", false, true));
        ticks.addElement(new MenuCheckItem("London", true, false));
        ticks.addElement(new MenuCheckItem("Мурманск", false, false));
        main().applySelection(ticks);
        assertEquals("Москва|27612|2|London|03772|1|Мурманск|22113|0|", ClimateCanvas2.loadText("climate_sity"));
        String stores = String.join(",", RecordStore.listRecordStores());
        assertFalse("the removed town's store goes with it", stores.contains("26063"));
        // Only the two ticked towns end up selected.
        assertEquals(2, ClimateCanvas2.selectedIndices.size());
    }

    @Test
    public void menuMovesOverFocusableItemsAndHandsKeysToTheFocusedOne() throws Exception {
        firstStart();
        // One row of characters per digit key, so pressing '2' repeatedly cycles a, b, 2.
        TextInputMap.charMap = new char[][] {{'0', '+', '-'}, {'1', '.'}, {'a', 'b', '2'}, {'3'}, {'4'}, {'5'}, {'6'}, {'7'}, {'8'}, {'9'}, {' '}};
        Menu menu = new Menu("m");
        Menu.height = 200;
        menu.add(new Header("h"));
        InputField number = new InputField(3, 1);
        menu.add(number);
        InputField name = new InputField(9, 131);
        menu.add(name);
        menu.add(new Header("h"));
        CheckBox check = new CheckBox("c", false, false);
        menu.add(check);
        Spinner spinner = new Spinner(new String[] {"x", "y", "z"}, 1);
        menu.add(spinner);
        Button button = new Button("b");
        menu.add(button);
        assertEquals("headers are skipped", 1, menu.selectedIndex);

        // Pressing '0' twice steps from '0' to '+'. The field's length of 3 keeps "2+1" and drops
        // the rest.
        for (int key : new int[] {'2', '0', '0', '1', '1', '5'}) menu.processKey(key);
        assertEquals("mode 1 takes digits and signs only, up to its length", "2+1", number.getText());
        // -7 deletes the last character and reports the key as handled.
        assertTrue(menu.processKey(-7));
        assertEquals("another key deletes", "2+", number.getText());

        menu.processKey(6);
        // '2' pressed twice gives 'b', and '#' ends that character so the next '2' starts 'a'.
        for (int key : new int[] {'2', '2', '#', '2'}) menu.processKey(key);
        assertEquals("b a", name.getText());
        // The pause outlasts the multi-tap window, so the next '2' appends a new 'a'.
        Thread.sleep(1100);
        menu.processKey('2');
        assertEquals("after a pause the same key starts a new character", "b aa", name.getText());

        menu.processKey(6);
        // Moving down skips the second header at index 3.
        assertEquals(4, menu.selectedIndex);
        menu.processKey(8);
        assertTrue(check.checked && check.changed);
        menu.processKey(6);
        menu.processKey(2);
        assertEquals("left steps round", 3, spinner.getSelected());
        menu.processKey(5);
        assertEquals(1, spinner.getSelected());
        menu.processKey(6);
        menu.processKey(8);
        assertTrue(button.isPressed());
        // At the last item, moving down is not handled and returns false.
        assertFalse("no item below", menu.processKey(6));
        menu.processKey(1);
        assertEquals(5, menu.selectedIndex);
    }
}
