/*
 * An immutable value of URL, container type and optional content id. The two-argument constructor
 * delegates with a null id, so contentId is null for any source built without one.
 */
package tv.accedo.nbcu.player.core;

/**
 * A video to play: its URL, container type and, for content, the id taken from the URL.
 */
public final class MediaSource {

    public enum ContainerType { MP4, DASH, HLS }

    public final String url;
    public final ContainerType containerType;
    public final String contentId;

    public MediaSource(String url, ContainerType containerType) {
        this(url, containerType, null);
    }

    public MediaSource(String url, ContainerType containerType, String contentId) {
        this.url = url;
        this.containerType = containerType;
        this.contentId = contentId;
    }
}
