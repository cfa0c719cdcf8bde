package com.android.internal.util;

/**
 * Test-classpath shim (also used by the start command). Fresco 0.9.0 (imagepipeline CountingMemoryCache, ImagePipeline) uses this hidden
 * framework interface, which exists up to API 29 but is absent from android-all for API 30+, so
 * Fresco.initialize fails under Robolectric sdk=35 with NoClassDefFoundError without it.
 */
public interface Predicate<T> {
    /**
     * The shim's only member; Fresco needs no more than this signature to link against.
     */
    boolean apply(T t);
}
