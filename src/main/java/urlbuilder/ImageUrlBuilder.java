/*
 * Trims the address and hands it to HttpService.getAbsoluteUrl; null returns "" without that call.
 */
package urlbuilder;

import com.pelverix.http.HttpService;

/**
 * Turns a stored image address into the one an image loader fetches: a server path ("img/cover/b1.png")
 * becomes an address on the book server, an address is kept; a blank one gives "".
 */
public class ImageUrlBuilder {

    public static String buildUrl(String url) {
        return url == null ? "" : HttpService.getAbsoluteUrl(url.trim());
    }
}
