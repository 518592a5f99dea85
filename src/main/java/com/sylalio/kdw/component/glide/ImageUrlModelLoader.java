/*
 * Turns a GlideUrl into a Volley-backed stream fetcher whose cache id comes from the image's file
 * name rather than the whole URL. extractKey finds the name, and md5 and toHex hash it into a hex
 * key. getResourceFetcher wraps that key in a VolleyStreamFetcher on the queue from VolleyHelper,
 * and returns null when no usable key exists.
 */
package com.sylalio.kdw.component.glide;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.util.Logger;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlModelLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Returns one of three things: the md5 hex of the matched name, the whole unhashed URL when
     * nothing matches, or null when the name is "null" or hashing fails. For a URL ending in
     * "/pic.png", group 1 is "pic", so the key is the md5 of "pic".
     */
    private String extractKey(String url) {
        Pattern p = Pattern.compile("/([^/]*?)(.jpg|.bmp|.gif|.png|.gif|\\?)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            String key = m.group(1);
            // 当图片的url中有null时，认为不缓存该图片
            if ("null".equals(key)) {
                // A null key makes getResourceFetcher() return null instead of a fetcher.
                key = null;
            }else{
                key=md5(m.group(1));
            }
            return key;
        }
        return url;
    }
    
    /**
     * Returns null if the md5 algorithm is unavailable, which getResourceFetcher treats like a
     * missing key; getBytes uses the platform default charset.
     */
    private String md5(String key) {
    	String cacheKey;
    	try {
    		final MessageDigest mDigest= MessageDigest.getInstance("md5");
			cacheKey = toHex(mDigest.digest(key.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			cacheKey=null;
		}
		return cacheKey;
	}
    
    /**
     * Each byte is masked to 0..255 and padded to two hex digits, so 0x0a gives "0a" and not "a".
     * A 16-byte md5 digest therefore always yields 32 characters.
     */
    private String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString().toLowerCase();
	}

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final GlideUrl model, int width, int height) {
        // Stays null when the key is null or empty, or when anything in the block throws; such an
        // exception is only logged.
        DataFetcher<InputStream> result = null;
        try {
            final String key = extractKey(model.getCacheKey());
            if (!TextUtils.isEmpty(key)) {
                // getId is overridden so Glide keys its caches by the extracted key instead of the
                // model's full cache key.
                result = new com.bumptech.glide.integration.volley.VolleyStreamFetcher(VolleyHelper.getRequestQueue(), model) {
                    @Override
                    public String getId() {
                        return key;
                    }
                };
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Builds a fresh loader on each call; the loader keeps no state, so teardown has nothing to
     * release.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new ImageUrlModelLoader();
        }

        @Override
        public void teardown() {

        }
    }

}
