/*
 * Downloads forecast or town data over HTTP on a worker thread started by the constructor, while
 * paint shows progress, errors or cancellation. The shared stateCode picks the mode: 2 fetches one
 * forecast per selected index, 3 one forecast for counter, 1 and 4 look up a town and add it as a
 * menu item. run reports through showProgress and the finished, failed and cancelled flags; paint
 * then shows a message box or, once finished, saves state and calls the MIDlet's onLoaded.
 */
package com.elnodor.forecast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import com.djaz.menu.MenuItem;

public final class DownloadScreen extends ClimateCanvas2 implements Runnable {

	private int progressValue;
	private String message;
	private ProgressBar progressBar;
	private boolean finished, failed, cancelled, aborted;
	private String errorText= "";
	private String fileName;
	private byte[] payload;
	private Vector townUrls;
	private int chunkSize= 100;

	public DownloadScreen() {
		progressValue= 1;
		message= getString( 44);
		finished= false;
		failed= false;
		cancelled= aborted= false;
		setFullScreenMode( fullScreen);

		// Only the size matters in states 2 and 3; state 4 keeps a second empty slot because
		// addTown switches stateCode to 3, so the second pass fetches the forecast of the town
		// just added.
		townUrls= new Vector();
		if( stateCode == 2) {
			townUrls.setSize( selectedIndices.size());
		} else if( stateCode == 1) {
			townUrls.addElement( encodedName);
		} else if( stateCode == 3) {
			townUrls.setSize( 1);
		} else if( stateCode == 4) {
			townUrls.addElement( encodedName);
			townUrls.setSize( 2);
		}

		progressBar= new ProgressBar( 0, screenHeight-13, screenWidth-1, screenHeight-1, chunkSize);
		worker= new Thread( this);
		worker.start();
	}

	private void showProgress( String aMessage, int aValue) {
		message= aMessage;
		progressValue= aValue;
		repaint();
		// serviceRepaints makes the worker wait until this progress is painted.
		serviceRepaints();
	}

	protected final void paint( Graphics g) {
		if( failed) {
			failed= false;
			// Marks the run dirty so the later notifyLoaded reports failure; the box stays until a
			// repaint reaches the finished branch.
			ClimateCanvas2.dirty= true;
			new MessageBox( getString( 26), errorText).draw( g);
		} else if( cancelled) {
			new MessageBox( getString( 16), getString( 24)).draw( g);
		} else {
			if( finished) {
				if( ClimateCanvas2.progress == 100 && !ClimateCanvas2.dirty) {
					ClimateCanvas2.progress= 0;
				}
				finished= false;
				saveState( 2);
				notifyLoaded();
				worker= null;
			}
			progressBar.drawWithLabel( g, progressValue, message);
		}
	}

	/**
	 * Success is reported only for forecast downloads, states 2 and 3, that were neither aborted
	 * by the back key nor marked dirty.
	 */
	private void notifyLoaded() {
		((ClimateControl) midlet).onLoaded( ((stateCode == 2) || (stateCode == 3))
											&& !aborted && !ClimateCanvas2.dirty);
	}

	protected final void keyPressed( int code) {
		if( code == backKey) {
			// cancelled stops the worker at its next check; aborted keeps notifyLoaded from
			// reporting success.
			aborted= true;
			cancelled= true;
			repaint();
		} else if( code != 0) {
			if( (worker != null) && worker.isAlive()) {
				worker.setPriority( Thread.MIN_PRIORITY);
				// the worker paints through this thread (serviceRepaints), so waiting for it here
				// would hang both; its end repaints, and a key after that goes on below
				return;
			}
			worker= null;
			// Once the worker is gone, a key clears the cancel box and lets paint finish the
			// screen.
			cancelled= false;
			finished= true;
			repaint();
		}
	}

	private void closeStreams( HttpConnection c, InputStream stream) {
		try { if( stream != null) stream.close();
		} catch( IOException ioe) { showError( ioe); }

		try { if( c != null) c.close();
		} catch( IOException ioe) { showError( ioe); }

		System.gc();
	}

	public final void showError( Throwable e) {
		ClimateCanvas2.stateCode= 0;
		failed= true;
		e.printStackTrace();

		String name= e.getClass().getName();
		String msg= e.getMessage();
		// An exception with no message gives its class name followed by a space.
		errorText= ((name == null)? "" : name) + " "+ ((msg == null)? "" : msg);
	}

	public final void run() {
		showProgress( getString( 44), 0);

		HttpConnection c= null;
		InputStream stream= null;
		String name= "", uri= null; // make javac happy
		final int townsToDownload= townUrls.size();
		byte[] bytes;
		int fileSize;

		try {
			for( int ix= 0; (ix < townsToDownload) && !cancelled && !failed; ix++) {
				if( stateCode == 2) {
					counter= getIndexAt( ix);
					name= getItem( counter).getKey();
					uri= "http://weather.example/mob"+ version +"/"+ name +"/"+ String.valueOf( (forecastFile + 1)) +".txt";
				} else if( (stateCode == 1) || (stateCode == 4)) {
					uri= (String) townUrls.elementAt( ix);
					uri= "http://weather.example/town.php?t="+ uri;
				} else if( stateCode == 3) {
					name= getItem( counter).getKey();
					uri= "http://weather.example/mob"+ version +"/"+ name +"/"+ String.valueOf( (forecastFile + 1)) +".txt";
				}

				if( cancelled || failed) {
					return;
				}

				c= (HttpConnection) Connector.open( uri);
				c.setRequestMethod( HttpConnection.GET);
				// The first item shows string 45; later ones show how many items are done out of
				// the total.
				showProgress( (ix == 0)? getString( 45) : (getString( 46) +" "+ ix +" "+ getString( 106) +" "+ townsToDownload), 0);

				stream= c.openInputStream();

				if( cancelled || failed) {
					return;
				} else if( (fileSize= (int) c.getLength()) > 2) {
					int downloadedValue= 5;
					int downloadedSize= 0;

					bytes= new byte[ fileSize];
					// the progress bar advances one step per 30 bytes read
					chunkSize= ((fileSize < 30)? fileSize : fileSize / 30);
					// A 3000-byte file gives a maximum of 100; files under 30 bytes use their own
					// size.
					progressBar.maxValue= chunkSize;
					for( int i= 0; (i < fileSize) && !cancelled && !failed; i++) {
						bytes[ i]= (byte) stream.read();
						if( ++downloadedSize == 30) {
							showProgress( getString( 46) +" "+ ix +" "+ getString( 106) +" "+ townsToDownload,
										  (fileSize < 30)? i : ++downloadedValue);
							downloadedSize= 0;
						}
					}
					showProgress( getString( 46) +" "+ (ix+1) +" "+ getString( 106) +" "+ townsToDownload, chunkSize);

					if( cancelled || failed)
						return;

					if( (stateCode == 2) || (stateCode == 3)) {
						saveForecast( bytes, name, counter);
					} else if( (stateCode == 1) || (stateCode == 4)) {
						addTown( new String( bytes));
					}
					// Adds this file's size to a running byte total.
					sessionBytes+= fileSize;
					closeStreams( c, stream);
				} else {
					errorText= getString( 25);
					failed= true;
					closeStreams( c, stream);
					return;
				}
			}
		} catch( OutOfMemoryError ome) {
			showError( ome);
		} catch( Exception e) {
			showError( e);
		} finally {
			closeStreams( c, stream);
			// finished is set unless both the cancel and failure flags are up, and the repaint
			// lets paint act on the outcome.
			if( !(cancelled && failed)) {
				finished= true;
			}
			repaint();
		}
	}

	private void addTown( String tail) {
		// A 6-character reply is cut to its first 5; an all-zero reply or one under 3 characters
		// is an error shown with string 9.
		if( tail.length() == 6) {
			tail= tail.substring( 0, 5);
		}

		if( tail.equals( "00000") || (tail.length() < 3)) {
			errorText= getString( 9);
			failed= true;
		} else {
			menuItems.addElement( new MenuItem( currentName, tail, 0));
			if( stateCode == 4) {
				// The new item is the last one, so its index is the count minus one.
				int newIndex= getItemCount() - 1;
				stateCode= 3;
				counter= newIndex;
			}
		}
	}

	private void saveForecast( final byte[] abuffer, final String theTown, final int anIndex) {
		fileName= theTown;
		// Held in fields so the inner thread body can read and then release them.
		payload= abuffer;

		((MenuItem) menuItems.elementAt( anIndex)).setState( 2);

		new Thread() {
			public final void run() {
				try {
					saveBytes( fileName, payload);
					payload= null;
					fileName= null;
				} catch( NullPointerException npe) {
					showError( npe);
				}
			}
		}.run(); // in the download's thread: the store is read as soon as the download ends
	}
}
