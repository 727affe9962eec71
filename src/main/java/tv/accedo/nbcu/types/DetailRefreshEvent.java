package tv.accedo.nbcu.types;

/**
 * Empty final class; posted when the watched progress shown on a detail page must be redrawn.
 */
public final class DetailRefreshEvent {}
