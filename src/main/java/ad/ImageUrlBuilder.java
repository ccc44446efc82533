package ad;

/**
 * The image address builder under the name the data layer and the main screen use
 * (urlbuilder.ImageUrlBuilder does the work).
 */
public class ImageUrlBuilder extends urlbuilder.ImageUrlBuilder {

    public static String toDisplayUrl(String url) {
        return buildUrl(url);
    }
}
