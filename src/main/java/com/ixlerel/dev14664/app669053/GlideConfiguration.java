package com.ixlerel.dev14664.app669053;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * ARGB_8888 takes four bytes per pixel, spending memory for full color and alpha.
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(GlideBuilder builder) {
        // format for Bitmaps decoded
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
