/*
 * Builds explicit intents and component names against the application context, and reads
 * serializable intent extras as whatever type the caller expects.
 */
package com.velderia.b.a.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Utility class used to build intents.
 */
public final class IntentFactory {

    public static Intent createIntent(Context context, Class<?> clazz) {
        return new Intent(context.getApplicationContext(), clazz);
    }

    public static Intent createIntent(Context context, String className) {
        return new Intent().setClassName(context.getApplicationContext(), className);
    }

    public static <T> T getSerializableExtra(Intent intent, String key) {
        @SuppressWarnings("unchecked")
        final T extra = (T) intent.getSerializableExtra(key);
        return extra;
    }

    public static ComponentName getComponentName(Context context, Class<?> clazz) {
        return new ComponentName(context.getApplicationContext(), clazz);
    }

}
