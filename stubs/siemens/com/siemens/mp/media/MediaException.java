/*
 * Stand-in for the Siemens media API's MediaException (see Manager).
 */
package com.siemens.mp.media;

public class MediaException extends Exception {

    public MediaException(String message) {
        super(message);
    }
}
