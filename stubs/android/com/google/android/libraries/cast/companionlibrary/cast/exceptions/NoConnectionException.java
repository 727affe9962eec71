// Stand-in for the Cast Companion Library's NoConnectionException: no Cast device is connected.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {

    public NoConnectionException() {
        super("No Cast device is connected");
    }
}
