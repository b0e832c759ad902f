/*
 * Drives the app end to end through Phone. Each test starts it in the emulator, presses keys on
 * the current screen as a user would, then checks the screen's state code, private fields read by
 * reflection, stored record texts and ClimateCanvas2's static counters. twoTownsDownloaded reaches
 * a real download. forecastShown instead writes a built forecast straight into a store and
 * restarts. forecast builds its records from the current day and quarter, so expected dates and
 * labels are computed the same way, not fixed.
 */
package com.elnodor.forecast;

import static com.elnodor.forecast.Phone.*;
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of shared/JOBS.md, run as a user runs it */
public class JobsTest {

    /** First start, Moscow and London ticked in the town list and downloaded */
    static void twoTownsDownloaded() throws Exception {
        // Sets the proxy before the first start, so the app's requests reach the local weather
        // server.
        useWeatherServer();
        firstStartThenMenu(2);
        press(SELECT, DOWN, DOWN, SELECT);
        down(3);
        press(SELECT);
        awaitDownload();
        // State 2 is the forecast screen, which later tests also expect after a download.
        waitFor("the forecast", () -> state() == 2);
    }

    /** A forecast that starts at a quarter of the day the given days from the phone's today */
    static String forecast(int days, int quarter, int records, char status) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // Layout: a date with a four-digit year, one quarter digit, fixed 26-character records,
        // then one status character; with 2 records that is 11 + 52 + 1 = 64 characters.
        StringBuffer sb = new StringBuffer(date(day, 4)).append(quarter);
        for (int i = 0; i < records; i++) sb.append("2  +3..+5745..7513 470..75");
        return sb.append(status).toString();
    }

    /** dd.mm. and the year's last digits */
    static String date(Calendar day, int yearDigits) {
        String year = String.valueOf(day.get(Calendar.YEAR));
        // substring(4 - yearDigits) keeps the year's last digits: 2 gives two digits, 4 the whole
        // year.
        return two(day.get(Calendar.DATE)) + "." + two(day.get(Calendar.MONTH) + 1) + "." + year.substring(4 - yearDigits);
    }

    static int quarter() {
        // Quarters run from 0 to 3: hour 13 gives 13 / 6 = 2.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6;
    }

    /** First start, Moscow ticked, the given forecast stored as its own, then a start that shows it */
    static void forecastShown(String data) throws Exception {
        firstStartThenMenu(2);
        press(SELECT);
        down(4);
        press(SELECT);
        // Writes to the store named by Moscow's code, as the saved town list in
        // townListAppliesTicksAndCancels shows. State 2 marks the town as having data, so the next
        // start shows it without a download.
        ClimateCanvas2.saveBytes("27612", ClimateCanvas2.textCodec.toBytes(data));
        ClimateCanvas2.getItem(0).setState(2);
        press(EXIT);
        start();
    }

    static String two(int n) {
        // Pads day and month to two digits: 7 gives "07".
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    @Test
    public void startLoadsOptionsStringsKeysAndTownsThenOpensSettingsOrIntro() throws Exception {
        firstStart();
        assertEquals("settings on a first run", 128, state());
        // These values come from what the app loads at start: 121 strings, the menu key code, game
        // keys on, the first option and the three default towns.
        assertEquals(121, StringTable.strings.length);
        assertEquals(-6, ClimateCanvas2.menuKey);
        assertTrue(ClimateCanvas2.gameKeysEnabled);
        assertEquals("100", ClimateCanvas2.optionValues[0]);
        assertEquals(3, ClimateCanvas2.getItemCount());
        assertEquals("Санкт-Петербург", ClimateCanvas2.getItem(1).getName());
        assertEquals("26063", ClimateCanvas2.getItem(1).getKey());
        confirmSettings();
        assertEquals("intro while no town has data", 0, state());
    }

    @Test
    public void mainMenuPicksItsItems() throws Exception {
        firstStart();
        confirmSettings();
        press(MENU);
        // State 8 is the main menu; three steps down from where it opens reaches settings.
        assertEquals(8, state());
        down(3);
        press(SELECT);
        assertEquals("settings", 128, state());
    }

    @Test
    public void townChooserOpensTheChosenTownsForecast() throws Exception {
        twoTownsDownloaded();
        // Phone.start resets counter to 0, and it must reach 1 once the chooser opens a forecast.
        assertEquals(0, ClimateCanvas2.counter);
        press(CHOOSER);
        assertEquals(16, state());
        press(DOWN, SELECT);
        waitFor("London's forecast", () -> state() == 2 && ClimateCanvas2.counter == 1);
        assertEquals("London", field(main(), "label"));
    }

    @Test
    public void forecastPagesShowEachRecordAndPageOnKeys() throws Exception {
        forecastShown(forecast(0, quarter(), 3, '0'));
        waitFor("the pages", () -> state() == 2 && main().currentPage == 2);
        ClimateCanvas c = main();
        assertEquals(3, c.pageCount);
        assertEquals("+3..+5\u00B0C", field(c, "temperature"));
        assertEquals("70..75 %", field(c, "humidity"));
        assertEquals("Ветер В ", field(c, "windName"));
        assertEquals(" 4", field(c, "wind"));
        assertEquals("745..751 мм рт.ст.", field(c, "pressureRange"));
        assertEquals("-12", field(c, "pressure"));
        // The shown page is two quarters past the forecast's first quarter. At quarter 3 that
        // gives 5: day name strings[50 + 5/4] = strings[51] and quarter name strings[63 + 5%4] =
        // strings[64].
        int quarter = quarter() + 2;
        assertEquals(StringTable.strings[50 + quarter / 4] + " " + StringTable.strings[63 + quarter % 4], field(c, "dateLabel"));
        press(RIGHT, RIGHT);
        assertEquals(2, c.pageIndex);
        press(LEFT);
        assertEquals(1, c.pageIndex);
        assertEquals("frames in res/1.png", 3, ClimateCanvas2.iconFrames);
        Object frame = field(c, "loadProgress");
        // Keeps the current loadProgress value and waits for it to change, which proves the icon
        // keeps animating.
        waitFor("the icon's next frame", () -> !frame.equals(field(main(), "loadProgress")));
    }

    @Test
    public void forecastPagesReachDaysPastTheNamedOnesAndForecastsThatAreOver() throws Exception {
        int quarter = quarter();
        forecastShown(forecast(0, quarter, 20, '0').replace("745..751", "765..771"));
        waitFor("the last page", () -> state() == 2 && main().currentPage == 19);
        Calendar day = Calendar.getInstance();
        // Page 19 lies quarter + 19 quarters after today's start. At quarter 1 that is 20
        // quarters, so 5 days on, labelled with quarter name strings[63 + 0].
        day.add(Calendar.DATE, (quarter + 19) / 4);
        assertEquals(date(day, 2) + " " + StringTable.strings[63 + (quarter + 19) % 4], field(main(), "dateLabel"));
        assertEquals("above 760", "+8", field(main(), "pressure"));

        press(EXIT);
        // Yesterday's forecast from its quarter 0, with 4 + quarter records: at quarter 2 its six
        // records end at today's quarter 1. So all of it is over, yet the screen still reaches its
        // last page, 3 + quarter = 5.
        ClimateCanvas2.saveBytes("27612", ClimateCanvas2.textCodec.toBytes(forecast(-1, 0, 4 + quarter, '0')));
        start();
        waitFor("all of a forecast whose last quarter is over", () -> state() == 2 && main().currentPage == 3 + quarter);
    }

    @Test
    public void townListAppliesTicksAndCancels() throws Exception {
        firstStartThenMenu(2);
        assertEquals(64, state());
        down(6);
        press(SELECT);
        assertEquals("cancel goes back", 0, state());
        menu(2);
        press(SELECT);
        down(4);
        press(SELECT);
        assertEquals("the ticked town has no data yet", 0, state());
        assertEquals(1, ClimateCanvas2.getItemCount());
        assertEquals(1, ClimateCanvas2.getItem(0).getCount());
        // climate_sity holds the town list as name|code|state| fields; after the tick, Moscow
        // alone is left, with state 1.
        assertEquals("Москва|27612|1|", ClimateCanvas2.loadText("climate_sity"));
    }

    @Test
    public void addTownLooksTheNameUpOnTheServer() throws Exception {
        useWeatherServer();
        firstStartThenMenu(2);
        down(3);
        press(SELECT);
        assertEquals(4, state());
        type("577777766666555522222555556666664444444");
        down(2);
        press(SELECT);
        awaitDownload();
        assertEquals(64, state());
        assertEquals(4, ClimateCanvas2.getItemCount());
        assertEquals("Мурманск", ClimateCanvas2.getItem(3).getName());
        assertEquals("22113", ClimateCanvas2.getItem(3).getKey());

        down(4);
        press(SELECT);
        // A space in the key string sleeps 1200 ms, past InputField's 1000 ms pause, so the next 9
        // starts a new character instead of cycling.
        type("9 999999");
        down(2);
        press(SELECT);
        // The test reads dirty as the sign that the download screen shows its error box; one
        // SELECT then dismisses it.
        waitFor("the error box", () -> ClimateCanvas2.dirty);
        assertTrue(screen() instanceof DownloadScreen);
        press(SELECT);
        assertEquals("an unknown name is not added", 4, ClimateCanvas2.getItemCount());
    }

    @Test
    public void downloadSavesTheTickedTownsAndRefreshesTheShownOne() throws Exception {
        twoTownsDownloaded();
        String moscow = ClimateCanvas2.loadText("27612");
        // The first 11 characters, date and quarter, show that the stored forecast starts at the
        // current quarter. The rest must be whole 26-character records plus one status character.
        assertEquals(forecast(0, quarter(), 0, '0').substring(0, 11), moscow.substring(0, 11));
        assertEquals(0, (moscow.length() - 12) % 26);
        assertEquals(2, ClimateCanvas2.getItem(1).getStatus());
        assertNotNull(ClimateCanvas2.loadText("03772"));
        int downloaded = ClimateCanvas2.sessionBytes;
        press(REFRESH);
        awaitDownload();
        // REFRESH fetches only the shown town again, so the session count grows by exactly that
        // town's text length.
        assertEquals(downloaded + moscow.length(), ClimateCanvas2.sessionBytes);
    }

    @Test
    public void settingsTakeTheOffsetAndSaveTheOptions() throws Exception {
        firstStart();
        press(BACK, BACK, BACK, BACK, BACK);
        type("00 0530");
        // The typed offset 0530 is held as 5 * 3600 + 30 * 60 = 19800 seconds.
        assertEquals(19800, DateHelper.timeOffset);
        DateHelper clock = new DateHelper();
        clock.shiftTime(-2);
        String typedAt = clock.getTimeString() + " " + clock.formatDate(2, 1, 0, '.');
        clock.shiftTime(0);
        String clockLine = main().clockText;
        assertTrue(clockLine, clockLine.equals(typedAt) || clockLine.equals(clock.getTimeString() + " " + clock.formatDate(2, 1, 0, '.')));
        press(DOWN, RIGHT, DOWN, LEFT, DOWN, DOWN, SELECT);
        down(3);
        press(BACK, BACK, BACK, BACK);
        down(2);
        press(SELECT);
        assertEquals(0, state());
        String[] saved = ClimateCanvas2.splitFields(ClimateCanvas2.loadText("climate_option"));
        assertEquals("an empty height field keeps the height", "0", saved[9]);
        assertEquals("+0530", saved[2]);
        // Stored values are one below the Spinner's 1-based index: RIGHT wraps file 3 to 1, stored
        // "0", and LEFT wraps date format 1 to 5, stored "4".
        assertEquals("file 3 steps round to 1", "0", saved[5]);
        assertEquals("date format 1 steps back to 5", "4", saved[6]);
        assertEquals("sound", "1", saved[1]);
    }

    @Test
    public void memoryInfoResetsCountersAndClearsStores() throws Exception {
        twoTownsDownloaded();
        menu(4);
        assertEquals(512, state());
        press(SELECT);
        // SELECT on the first memory item zeroes the session bytes; DOWN, SELECT then deletes
        // every store except climatecontrol.
        assertEquals(0, ClimateCanvas2.sessionBytes);
        press(DOWN, SELECT);
        String[] stores = RecordStore.listRecordStores();
        assertEquals(1, stores.length);
        assertEquals("climatecontrol", stores[0]);
        press(DOWN, DOWN, SELECT);
        assertEquals("nothing left to show", 0, state());
    }

    @Test
    public void aboutOpensAndGoesBack() throws Exception {
        firstStartThenMenu(5);
        assertEquals(32, state());
        press(BACK);
        assertEquals(0, state());
    }

    @Test
    public void clockShowsWhileItsKeyIsHeld() throws Exception {
        firstStart();
        confirmSettings();
        // Calls the canvas directly so the key stays down between the two checks, while press
        // would release it at once.
        main().keyPressed(CLOCK);
        assertEquals(Boolean.TRUE, field(main(), "showClock"));
        main().keyReleased(CLOCK);
        assertEquals(Boolean.FALSE, field(main(), "showClock"));
    }

    @Test
    public void exitSavesAndTheNextStartShowsTheForecast() throws Exception {
        twoTownsDownloaded();
        press(EXIT);
        // EXIT ends the MIDlet, so the emulator's current MIDlet is no longer the one started.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        start();
        waitFor("the first town's forecast", () -> state() == 2);
        // The new start reads the stores the last run left and opens the first town.
        assertEquals("Москва", field(main(), "label"));
    }

    @Test
    public void downloadOnStartFetchesFirst() throws Exception {
        twoTownsDownloaded();
        menu(3);
        down(5);
        press(SELECT);
        down(4);
        press(SELECT, EXIT);
        start();
        awaitDownload();
        // Both towns' texts are taken to be as long as Moscow's, so a start that fetched both adds
        // twice that length.
        assertEquals("both towns fetched at the start", ClimateCanvas2.loadText("27612").length() * 2, ClimateCanvas2.sessionBytes);
    }

    @Test
    public void warningShowsUntilAKeyIsPressed() throws Exception {
        useWeatherServer();
        firstStartThenMenu(2);
        down(3);
        press(SELECT);
        type("577777766666555522222555556666664444444");
        press(DOWN, SELECT, DOWN, SELECT);
        awaitDownload();
        // The warning follows the added town's download; RIGHT then hides it and turns warningsOn
        // off.
        waitFor("the warning", () -> Boolean.TRUE.equals(field(main(), "showWarning")));
        assertTrue(ClimateCanvas2.warningsOn);
        press(RIGHT);
        assertFalse(ClimateCanvas2.warningsOn);
    }
}
