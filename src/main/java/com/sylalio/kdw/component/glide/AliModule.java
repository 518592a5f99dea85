/*
 * Configures Glide at startup. Decoding uses the library's default format. The memory cache and
 * the bitmap pool are sized from MemorySizeCalculator's device-based values. GlideUrl loads go to
 * ImageUrlModelLoader, so cache ids come from its key extraction and not from the full URL.
 */
package com.sylalio.kdw.component.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

public class AliModule implements com.bumptech.glide.module.GlideModule {
    /**
     * 配置相关的Options
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.DEFAULT);
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // A multiplier of 1 keeps both sizes at the calculator's defaults; changing either factor
        // scales that cache alone.
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize * 1));
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize * 1));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Routes loads for the GlideUrl model type through ImageUrlModelLoader and its cache-key logic.
        glide.register(GlideUrl.class, InputStream.class, new ImageUrlModelLoader.Factory());
    }
}
