package imageload;

import com.bumptech.glide.load.engine.cache.LruResourceCache;

/**
 * Glide's memory cache for the app icons: an LRU cache of the size Glide computes for the device.
 */
public class AppMemoryCache extends LruResourceCache {
    public AppMemoryCache(long size) {
        super(size);
    }
}
