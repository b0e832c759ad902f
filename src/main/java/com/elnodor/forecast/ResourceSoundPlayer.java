/*
 * Plays a named sound from the /res/ resource folder through the media API, closing the player
 * when playback reaches its end.
 */
package com.elnodor.forecast;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays a sound resource packaged with the MIDlet.
 */
final public class ResourceSoundPlayer {

	private String resourceName;
	private String mimeType;

	public ResourceSoundPlayer( String theResource, String theMime) {
		resourceName= theResource;
		mimeType= theMime;
	}

	public final void play() {
		InputStream soundInputStream= this.getClass().getResourceAsStream( "/res/"+ resourceName);

		try {
			// MediaException and IOException are ignored, so a sound that cannot play stays
			// silent.
			Player p= Manager.createPlayer( soundInputStream, mimeType);
			// a played sound gives its player and stream back
			p.addPlayerListener( new PlayerListener() {
				public void playerUpdate( Player player, String event, Object eventData) {
					// Closing on END_OF_MEDIA frees the player, which start leaves running after
					// play returns.
					if( END_OF_MEDIA.equals( event)) player.close();
				}
			});
			p.start();
		} catch( MediaException me) {
		} catch( IOException e) {
		}
	}
}
