/*
 * Stand-in for the Siemens media API's Player (see Manager): plays through a
 * javax.microedition.media.Player.
 */
package com.siemens.mp.media;

public class Player {

    private final javax.microedition.media.Player player;

    Player(javax.microedition.media.Player player) {
        this.player = player;
    }

    public void start() throws MediaException {
        try {
            player.start();
        } catch (javax.microedition.media.MediaException e) {
            throw new MediaException(e.getMessage());
        }
    }
}
