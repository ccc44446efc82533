/*
 * Gives the inherited buildUrl a second static name, toDisplayUrl, passing the address through
 * unchanged.
 */
package ad;

/**
 * The image address builder under the name the page-note DAO uses (urlbuilder.ImageUrlBuilder does
 * the work).
 */
public class ImageUrlBuilder extends urlbuilder.ImageUrlBuilder {

    public static String toDisplayUrl(String url) {
        return buildUrl(url);
    }
}
