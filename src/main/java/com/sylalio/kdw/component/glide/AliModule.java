package com.sylalio.kdw.component.glide;

import android.content.Context;

import com.bumptech.glide.l;
import com.bumptech.glide.load.b.a.f;
import com.bumptech.glide.load.b.b.h;
import com.bumptech.glide.load.b.b.k;
import com.bumptech.glide.load.c.d;
import com.bumptech.glide.m;

import java.io.InputStream;

public class AliModule implements com.bumptech.glide.d.a_2 {
    /**
     * 配置相关的Options
     */
    @Override
    public void a(Context context, m builder) {
        builder.a(com.bumptech.glide.load.a_2.d);
        k calculator = new k(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();
        // The factor of 1 keeps the default sizes; change it to scale both caches together.
        builder.a(new h(defaultMemoryCacheSize * 1));
        builder.a(new f(defaultBitmapPoolSize * 1));
    }

    @Override
    public void a(Context context, l glide) {
        // Routes loads for the d model type through ImageUrlModelLoader and its cache-key logic.
        glide.a(d.class, InputStream.class, new ImageUrlModelLoader.Factory());
    }
}
