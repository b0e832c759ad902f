/*
 * Stand-in for the Siemens media API (com.siemens.mp.media), a phone maker's device API that no
 * registry serves. Only what the app calls; the work is handed on to javax.microedition.media.
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

public class Manager {

    /** A player for a resource of the MIDlet, typed by its file's extension */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputStream stream = Manager.class.getResourceAsStream(locator);
        if (stream == null) {
            throw new IOException("no resource " + locator);
        }
        String type = locator.endsWith("mid") ? "audio/midi" : "audio/x-wav";
        try {
            return new Player(javax.microedition.media.Manager.createPlayer(stream, type));
        } catch (javax.microedition.media.MediaException e) {
            throw new MediaException(e.getMessage());
        }
    }
}
