/*
 * Lets Fresco start under Robolectric by sending its one-argument initialize to a configuration
 * that keeps the image pipeline in Java.
 */
package com.evleren.app;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Fresco without the native libraries that only a device has: Java memory chunks and transcoder. */
@Implements(value = Fresco.class, isInAndroidSdk = false)
public class ShadowFresco {

    /**
     * Replaces Fresco.initialize(Context); the body calls the four-argument overload, which this
     * shadow leaves alone, with buffer memory chunks, the Java transcoder and native code turned
     * off.
     */
    @Implementation
    protected static void initialize(Context context) {
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true).build(), null, false);
    }
}
