package tv.accedo.nbcu.types;

/**
 * Empty final class; posted when a detail page must be reloaded.
 */
public final class DetailReloadEvent {}
