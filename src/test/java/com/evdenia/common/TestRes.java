package com.evdenia.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.TypedValue;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Test input: a context whose resources open the given bytes as every raw resource (a sprite sheet
 * or a GIF made by the test) and give 0 for a dimension the app's res/ does not hold.
 */
public class TestRes {

    public static Context rawContext(final byte[] raw) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id, TypedValue value) {
                return new ByteArrayInputStream(raw);
            }

            @Override
            public int getDimensionPixelSize(int id) {
                try {
                    return super.getDimensionPixelSize(id);
                } catch (NotFoundException e) {
                    return 0;
                }
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }
}
