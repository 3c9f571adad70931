/*
 * Wraps Glide so screens can load an image with either a circular crop or a center crop with
 * rounded corners. Both go through one shared load step that applies the placeholder rules.
 */
package com.calriza.callsupad.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a picture (uri, url, path or drawable id) into an ImageView; an empty model shows the
 * placeholder.
 */
public class GlideUtils {

    public static void glideCircleLoader(ImageView view, Object model, int placeholderRes) {
        load(view, model, RequestOptions.circleCropTransform(), placeholderRes);
    }

    /**
     * radius in dp.
     */
    public static void glideRoundLoader(ImageView view, Object model, int radius, int placeholderRes) {
        // The radius is converted from dp to pixels and kept at least 1, so 0dp becomes 1px.
        int px = Math.max(1, DataUtils.dip2px(view.getContext(), radius));
        load(view, model, new RequestOptions().transform(new CenterCrop(), new RoundedCorners(px)), placeholderRes);
    }

    private static void load(ImageView view, Object model, RequestOptions options, int placeholderRes) {
        if (view == null) return;
        // An absent or empty model falls back to the placeholder drawable, or to null when no
        // placeholder is given.
        if (model == null || "".equals(model)) model = placeholderRes == 0 ? null : placeholderRes;
        // Zero means no placeholder, so the same id is shown while loading and on error only when
        // it is set.
        if (placeholderRes != 0) options = options.placeholder(placeholderRes).error(placeholderRes);
        Glide.with(view).load(model).apply(options).into(view);
    }
}
