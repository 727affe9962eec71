package tv.accedo.nbcu.callbacks;

/**
 * Receives an integer id together with a message string.
 */
public interface MessageCallback {

    public void onMessage(int id, String message);
}
