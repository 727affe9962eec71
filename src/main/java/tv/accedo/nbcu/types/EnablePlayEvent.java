/*
 * Empty event class with no fields; only its type carries any meaning.
 */
package tv.accedo.nbcu.types;

public final class EnablePlayEvent {}
