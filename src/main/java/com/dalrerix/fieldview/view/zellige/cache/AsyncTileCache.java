/*
 * Memory-bounded tile bitmap cache that loads misses in the background. A get on a missing tile
 * makes LruCache call create, which queues a load on the executor and returns the placeholder
 * bitmap. LruCache stores that placeholder under the key. When the background task finishes, put
 * replaces it with the real bitmap, so callers see the placeholder until a later get. Entries
 * leaving the cache are recycled unless they match the placeholder.
 */
package com.dalrerix.fieldview.view.zellige.cache;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.collection.LruCache;

import com.dalrerix.fieldview.view.zellige.tile.Tile;
import com.dalrerix.fieldview.view.zellige.tile.TileLoader;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Cache which partners with an Executor service to load bitmaps asynchronously.
 */
public class AsyncTileCache extends LruCache<Tile, Bitmap> implements TileLoader {

    private final Executor executor;
    private final TileLoader wrapped;
    /**
     * Shared placeholder that create returns for every pending tile; it can sit under many keys at
     * once, so it must not be recycled.
     */
    private final Bitmap loadingBitmap;

    AsyncTileCache(int maxSize, Executor executor, TileLoader wrapped, Bitmap loadingBitmap) {
        super(maxSize);
        this.executor = executor;
        this.wrapped = wrapped;
        this.loadingBitmap = loadingBitmap;
    }

    @Override
    protected void entryRemoved(boolean evicted, Tile key, Bitmap oldValue, Bitmap newValue) {
        // sameAs compares size, config and pixels, not identity. When a loaded bitmap replaces the
        // placeholder, the placeholder arrives here as oldValue, and this check keeps it alive.
        if (!oldValue.sameAs(loadingBitmap)) {
            oldValue.recycle();
        }
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    // Schedules the real load on the executor and hands back the placeholder until it completes.
    @Override
    protected Bitmap create(Tile key) {
        try {
            executor.execute(loadBitmapFor(key));
        } catch (Exception e) {
            Log.e("AsyncTileCache", "The thread pool might be shutdown? ", e);
        }
        return loadingBitmap;
    }

    private Runnable loadBitmapFor(final Tile key) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (key != null && wrapped != null) {
                        // Runs on an executor thread. LruCache's put is synchronized, and it fires
                        // entryRemoved for the placeholder it replaces.
                        put(key, wrapped.load(key));
                    }
                } catch (IOException e) {
                    Log.e("AsyncTileCache", "Issue loading bitmap for " + key, e);
                }
            }
        };
    }

    @Override
    protected int sizeOf(Tile key, Bitmap value) {
        // Sizes are in bytes, so maxSize is a byte budget; the placeholder counts against it once
        // for each pending tile.
        return value.getByteCount();
    }

    @Override
    public Bitmap load(final Tile key) throws IOException {
        return get(key);
    }

    /**
     * Simple Builder style class.
     */
    public static class Builder {
        private int maxSize;
        private Executor executor;
        private TileLoader wrapped;
        private Bitmap loadingBitmap;

        public AsyncTileCache build() {
            return new AsyncTileCache(maxSize, executor, wrapped, loadingBitmap);
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setLoadingBitmap(Bitmap loadingBitmap) {
            this.loadingBitmap = loadingBitmap;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setWrapped(TileLoader wrapped) {
            this.wrapped = wrapped;
            return this;
        }
    }
}
