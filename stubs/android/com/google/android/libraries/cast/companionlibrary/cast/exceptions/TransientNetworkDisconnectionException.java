// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (declared; the stand-in never
// loses its device for a moment).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
