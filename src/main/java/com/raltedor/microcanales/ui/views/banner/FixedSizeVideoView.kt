/*
 * A VideoView whose measured size follows the width and height given to setVideoSize, not the
 * loaded stream's size. BannerView sets these from its model before playback.
 */
package com.raltedor.microcanales.ui.views.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

class FixedSizeVideoView : VideoView {

    private var mVideoHeight: Int = 0
    private var mVideoWidth: Int = 0

    constructor(ctx: Context) : super(ctx) {}

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {}

    fun setVideoSize(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height
    }

    // Shrinks one dimension so the measured size keeps the video's aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Until setVideoSize gets positive values, both sizes are 0 and the measure specs alone
        // decide the result.
        var width = View.getDefaultSize(mVideoWidth, widthMeasureSpec)
        var height = View.getDefaultSize(mVideoHeight, heightMeasureSpec)

        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // With a 16x9 size in a 320x320 slot, 16*320 > 320*9, so the height becomes 320*9/16 =
            // 180 and the width stays 320.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth
            } else if (mVideoWidth * height < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight
            }
        }

        setMeasuredDimension(width, height)
    }

}
