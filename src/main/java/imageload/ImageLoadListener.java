package imageload;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * A listener of an image load of Universal Image Loader.
 */
public interface ImageLoadListener extends ImageLoadingListener {
}
