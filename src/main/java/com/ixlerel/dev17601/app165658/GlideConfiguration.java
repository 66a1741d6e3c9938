/*
 * A Glide module that makes PREFER_ARGB_8888 the default decode format for bitmaps and registers
 * no extra components.
 */
package com.ixlerel.dev17601.app165658;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // ensures images will be rendered with DecodeFormat.PREFER_ARGB_8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
        // no components of its own
    }
}
