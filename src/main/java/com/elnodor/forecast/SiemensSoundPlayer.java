/*
 * Plays a sound resource under /res/ by path with the handset media API imported here, ignoring
 * media and I/O errors.
 */
package com.elnodor.forecast;

import com.siemens.mp.media.Manager;
import com.siemens.mp.media.MediaException;
import com.siemens.mp.media.Player;

import java.io.IOException;

public final class SiemensSoundPlayer {

	private String resourceName;

	public SiemensSoundPlayer( String theResource) {
		resourceName= theResource;
	}

	public final void play() {
		try {
			Player p= Manager.createPlayer( "/res/"+ resourceName);
			p.start();
		} catch( MediaException me) {
		} catch( IOException e) { }
	}

}
