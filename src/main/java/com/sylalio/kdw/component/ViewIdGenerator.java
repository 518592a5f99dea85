/*
 * Hands out view IDs, delegating to View.generateViewId on API 17 and later and otherwise running
 * its own atomic counter from 1 up to 0x00FFFFFF, then wrapping back to 1.
 */
package com.sylalio.kdw.component;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    /**
     * Holds the next ID to return; shared by all callers in the process.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            // If another thread moves the counter between get and compareAndSet, the set fails and
            // the loop rereads, so two callers never receive the same value.
            for (; ; ) {
                final int result = nextId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (nextId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
