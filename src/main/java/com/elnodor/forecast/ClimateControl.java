/*
 * Runs the application's lifecycle: startApp shows a splash canvas, blocks until its worker thread
 * ends, then builds the menu canvas and opens it. A download screen created by showDownloadScreen
 * later calls onLoaded, which may play a sound and then reopens the menu.
 */
package com.elnodor.forecast;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ClimateControl extends MIDlet {

	private Display display;
	private ClimateCanvas menuScreen;

	/**
	 * Read once per instance; the platform name it holds decides in onLoaded and playSound which
	 * sound path runs.
	 */
	private String platform= System.getProperty( "microedition.platform");

	public ClimateControl() {
		display= Display.getDisplay( this);
	}

	public void startApp() {
		// show the splash screen and wait for its worker to finish
		SplashCanvas splashScreen= new SplashCanvas();
		display.setCurrent( splashScreen);
		splashScreen.worker.start();
		try {
			splashScreen.worker.join();
		} catch( InterruptedException ie) {}
		// Set before the menu is built so screens such as DownloadScreen can reach this MIDlet
		// through the shared static field.
		ClimateCanvas2.midlet= this;
		menuScreen= new ClimateCanvas();
		menuScreen.openCurrent();
	}

	public final void showMenu() {
		display.setCurrent( menuScreen);
	}

	// called by DownloadScreen when a download ends
	public final void onLoaded( boolean success) {
		// play a sound if the download succeeded and sound is enabled
		if( success && Integer.parseInt( ClimateCanvas2.optionValues[ 1]) == 1) {
			if( (ClimateCanvas2.touchEnabled || platform.equals( "M55")) && ClimateCanvas2.title != null) {
				playSound( ClimateCanvas2.title);
			} else {
				playDefaultAlert();
			}
		}
		// Reset whether or not the download succeeded, before the menu is reopened.
		ClimateCanvas2.optionValues[ 0]= "0";
		menuScreen.openCurrent();
	}

	private void playSound( String theSound) {
		String mime;
		// A null MIME type, from a name not ending in wav or mid, falls through to the default
		// alert on every platform.
		if( (( mime= mimeTypeOf( theSound)) != null) && !platform.equals( "M55")) {
			new ResourceSoundPlayer( theSound, mime).play();
		} else if( (mime != null) && platform.equals( "M55")) {
			new SiemensSoundPlayer( theSound).play();
		} else {
			playDefaultAlert();
		}
	}

	private void playDefaultAlert() {
		AlertType.INFO.playSound( display);
	}

	private static String mimeTypeOf( String theSound) {
		String mime= null;
		if( theSound.endsWith( "wav")) {
			mime= "audio/x-wav";
		} else if( theSound.endsWith( "mid")) {
			mime= "audio/midi";
		}
		return mime;
	}

	public void pauseApp() {}

	public void destroyApp( boolean unconditional) {}

	public final void showDownloadScreen() {
		display.setCurrent( new DownloadScreen());
	}

	public final void exitApp() {
		try {
			destroyApp( false);
			notifyDestroyed();
		} catch( Exception e) {}
	}
}
