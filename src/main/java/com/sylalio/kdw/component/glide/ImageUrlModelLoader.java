package com.sylalio.kdw.component.glide;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.a.c_2;
import com.bumptech.glide.load.c.d;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.Logger;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlModelLoader implements l<d, InputStream> {
    private String extractKey(String url) {
        // The key is the path segment just before an image extension or '?', hashed; e.g.
        // "/img/abc.png" gives md5("abc"). If nothing matches, the whole URL is the key.
        Pattern p = Pattern.compile("/([^/]*?)(.jpg|.bmp|.gif|.png|.gif|\\?)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            String key = m.group(1);
            // 当图片的url中有null时，认为不缓存该图片
            if ("null".equals(key)) {
                // A null key makes a() return null instead of a fetcher.
                key = null;
            }else{
                key=md5(m.group(1));
            }
            return key;
        }
        return url;
    }
    
    private String md5(String key) {
    	String cacheKey;
    	try {
    		// Hashing gives a fixed 32-character hex key. It falls back to null if the algorithm
    		// is unavailable, which also skips loading.
    		final MessageDigest mDigest= MessageDigest.getInstance("md5");
			cacheKey = toHex(mDigest.digest(key.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			cacheKey=null;
		}
		return cacheKey;
	}
    
    private String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF avoids sign extension for negative bytes. Single digits are
			// zero-padded, e.g. 0x0A becomes "0a".
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString().toLowerCase();
	}

    @Override
    public c_2<InputStream> a(final d model, int width, int height) {
        c_2<InputStream> result = null;
        try {
            final String key = extractKey(model.d());
            // An empty or null key yields no fetcher. Exceptions are logged and also yield null.
            if (!TextUtils.isEmpty(key)) {
                result = new com.bumptech.glide.integration.volley.c_2(VolleyHelper.getRequestQueue(), model) {
                    @Override
                    public String b() {
                        return key;
                    }
                };
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return result;
    }

    public static class Factory implements m<d, InputStream> {

        @Override
        public l<d, InputStream> a(Context context, com.bumptech.glide.load.c.c_2 multiFactory) {
            return new ImageUrlModelLoader();
        }

        @Override
        public void a() {

        }
    }

}
