package com.elnodor.forecast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * ClimateControl in MicroEmulator, started headless as the emulator starts it, with its keys
 * pressed on the current screen. Record stores are files under user.home (set by the build to a
 * folder of its own), so they last from one start to the next as on a phone.
 */
final class Phone {

    // the emulator's key codes for key.ini's keys; the app maps the arrows and select to game actions
    static final int MENU = -6, CHOOSER = 42, BACK = -7, CLOCK = 35, REFRESH = 48, EXIT = -8;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

    static ClimateControl midlet;
    static int weatherPort;

    /** A phone that never ran the app */
    static void firstStart() throws Exception {
        File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            File[] stores = suites[i].listFiles();
            for (int j = 0; stores != null && j < stores.length; j++) stores[j].delete();
        }
        start();
    }

    /** Starts the MIDlet, in a state as fresh as a new VM's */
    static void start() throws Exception {
        ClimateCanvas2.stateCode = 0;
        ClimateCanvas2.dirty = false;
        ClimateCanvas2.noSelection = false;
        ClimateCanvas2.sessionBytes = 0;
        ClimateCanvas2.counter = 0;
        DateHelper.timeOffset = 0;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", ClimateControl.class.getName()});
        midlet = (ClimateControl) MIDletBridge.getCurrentMIDlet();
        settle();
    }

    static Canvas screen() {
        return (Canvas) Display.getDisplay(midlet).getCurrent();
    }

    static ClimateCanvas main() {
        return (ClimateCanvas) screen();
    }

    static int state() {
        return main().state;
    }

    /** Presses and releases each key, letting the screen paint in between as the phone does */
    static void press(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            settle();
            Canvas c = screen();
            if (c instanceof DownloadScreen) {
                ((DownloadScreen) c).keyPressed(codes[i]);
            } else {
                ((ClimateCanvas) c).keyPressed(codes[i]);
                ((ClimateCanvas) c).keyReleased(codes[i]);
            }
            settle();
        }
    }

    /** A value the screen keeps to itself */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void down(int times) throws Exception {
        for (int i = 0; i < times; i++) press(DOWN);
    }

    /** Types text into the focused field by multi-tap, pausing where a key repeats */
    static void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            if (c == ' ') Thread.sleep(1200);
            else press(c);
        }
        Thread.sleep(1200);
    }

    static void settle() throws Exception {
        Thread.sleep(50);
        if (MIDletBridge.getCurrentMIDlet() != midlet) return; // ended
        Canvas c = screen();
        if (c != null) c.serviceRepaints();
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
        }
        settle();
    }

    /** Waits for the download screen to hand back to the main screen */
    static void awaitDownload() throws Exception {
        waitFor("the download", () -> screen() instanceof ClimateCanvas && state() != 1);
    }

    /** Picks an item of the main menu */
    static void menu(int item) throws Exception {
        press(MENU, UP, UP, UP, UP, UP, UP);
        down(item);
        press(SELECT);
    }

    /** From a first start's settings, with OK, to the intro screen */
    static void confirmSettings() throws Exception {
        down(9);
        press(SELECT);
    }

    /** A first start, its settings confirmed, then an item of the main menu */
    static void firstStartThenMenu(int item) throws Exception {
        firstStart();
        confirmSettings();
        menu(item);
    }

    /** The weather stand-in from stubs/ behind weather.example, through the proxy settings */
    static synchronized void useWeatherServer() throws Exception {
        if (weatherPort == 0) {
            ServerSocket s = new ServerSocket(0);
            int port = s.getLocalPort();
            s.close();
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/weather/WeatherServer.java", String.valueOf(port)).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            weatherPort = port;
        }
        proxy(weatherPort);
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
