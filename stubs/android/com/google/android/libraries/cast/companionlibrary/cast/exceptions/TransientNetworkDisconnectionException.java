// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (never thrown here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
}
