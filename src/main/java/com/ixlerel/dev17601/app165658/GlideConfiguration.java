package com.ixlerel.dev17601.app165658;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void a(GlideBuilder builder) {
        // ensures images will be rendered with DecodeFormat.PREFER_ARGB_8888
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
