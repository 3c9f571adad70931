/*
 * Launches a gallery picker limited to one image with forced cropping, and the result comes back
 * to the calling activity under the given request code.
 */
package com.calriza.callsupad.utils

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.calriza.callsupad.implementation.GlideEngine

object CropImgUtils {

    fun changeAvatar(
        activity: Activity,
        requestCode: Int
    ) {
        // The 1:1 aspect ratio locks the crop frame to a square, and cropImageWideHigh asks for a
        // 160 by 160 crop output.
        PictureSelector
            .create(activity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .isEnableCrop(true)
            .withAspectRatio(1, 1)
            .cropImageWideHigh(
                160,
                160
            )
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(requestCode)
    }
}
