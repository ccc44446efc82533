package ad;

/**
 * Turns a stored image address into the one an image loader fetches.
 */
public class ImageUrlBuilder {

    /** A blank address gives "", any other is used trimmed. */
    public static String toDisplayUrl(String url) {
        return url == null ? "" : url.trim();
    }
}
