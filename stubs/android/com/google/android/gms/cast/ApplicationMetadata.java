// Stand-in for Play services' cast ApplicationMetadata: the receiver application a consumer is told of.
package com.google.android.gms.cast;

/**
 * Empty, whereas the real class carries the receiver app's id and name.
 */
public final class ApplicationMetadata {
}
