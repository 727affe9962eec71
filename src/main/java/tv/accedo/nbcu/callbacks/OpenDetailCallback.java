/*
 * Declares a single method taking an int id and a title string.
 */
package tv.accedo.nbcu.callbacks;

/**
 * Receives an item id together with its title.
 */
public interface OpenDetailCallback {

    public void openDetail(int itemId, String title);
}
