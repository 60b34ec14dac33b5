/*
 * Shows a banner as either a looping video or a Glide-loaded image, depending on the item type and
 * on which URLs the model's item carries, and passes taps to a BannerViewCtrl. Construction
 * inflates the layout, creates the controller, wires the click listener and renders once with the
 * default 1x1 model. Assigning model later hands the same model to the controller, so clicks
 * report the current item, and then renders again.
 */
package com.raltedor.microcanales.ui.views.banner

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.raltedor.microcanales.R
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.views.video.VideoViewMdl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import timber.log.Timber

class BannerView  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var controller: BannerViewCtrl
    /**
     * The initializer does not run the setter, so the controller is first created from this
     * default model. Later assignments go through the setter, which needs the controller to exist
     * already.
     */
    var model = VideoViewMdl(width = 1, height = 1)
        set(value) {
            field = value
            controller.model = value
            populate()
        }
    /**
     * Only "banner" and "videoblock" select content in populate; any other value leaves the views
     * untouched.
     */
    private var itemType: String = "banner"

    /**
     * Order matters: the controller must exist before the click listener can call it, and the
     * layout must be inflated before populate looks up its views.
     */
    init {
        initialize()
        setListeners()
        populate()
    }

    private fun initialize() {
        val rootView = View.inflate(context, R.layout.view_banner, this)
        initialize(rootView, "banner")
    }

    /**
     * Replaces the controller with a fresh one bound to the current model. It does not render, so
     * a changed item type shows only after the next populate or model assignment.
     */
    fun initialize(view: View, itemType: String) {
        controller = BannerViewCtrl(this, model)
        this.itemType = itemType
    }

    fun populate() {
        // For a banner, a non-empty video URL wins; otherwise the background colour is cleared and
        // the image URL is tried.
        if(itemType.equals("banner")) {
            val videoUrl = model.item.videoUrl
            Timber.d("=====videoUrl: ${videoUrl}")
            if(!videoUrl.isNullOrEmpty()) {
                this.loadVideoBanner()
            } else {
                (findViewById<ImageView>(R.id.ivBackground))?.setBackgroundResource(R.color.transparent)
                this.loadImageBanner()
            }
        } else if (itemType.equals("videoblock")) {
            this.loadVideoBlock()
        }
    }

    private fun loadVideoBlock(onLoad: ((exception: Exception?) -> Unit)? = null) {
        Timber.d("====BannerView image: ${model}")
        val image = model.item.image
        // An empty image leaves both views as they were.
        if (image.length > 0) {
            findViewById<ImageView>(R.id.ivBackground).visibility = View.VISIBLE
            findViewById<FixedSizeVideoView>(R.id.ivVideo).visibility = View.GONE
            findViewById<ImageView>(R.id.ivBackground)?.let {
                Glide.with(this)
                    .load(image)
                    .apply(
                        RequestOptions().override(
                            model.width * 4,
                            model.height * 2
                        )
                    )
                    .fitCenter()
                    .placeholder(R.color.basic_black)
                    .addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            Timber.d("load error")
                            // onLoad receives the exception on failure and null on success.
                            // Returning false lets Glide go on to update the target itself.
                            onLoad?.let { it(e) }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            Timber.d("load success")
                            onLoad?.let { it(null) }
                            return false
                        }
                    })
                    .into(it)
            }
        }
    }

    private fun loadVideoBanner() {
        findViewById<ImageView>(R.id.ivBackground).visibility = View.GONE
        findViewById<FixedSizeVideoView>(R.id.ivVideo).visibility = View.VISIBLE
        // The video view measures itself from this size rather than from the stream, so the model
        // dimensions fix its aspect ratio.
        findViewById<FixedSizeVideoView>(R.id.ivVideo).setVideoSize(model.width, model.height)

        // Once prepared, playback fills the view by cropping the overflow and restarts at the end,
        // so the banner loops.
        findViewById<FixedSizeVideoView>(R.id.ivVideo).setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            mp.setLooping(true)
        })
        val videoView: FixedSizeVideoView = findViewById<FixedSizeVideoView>(R.id.ivVideo)
        videoView.setVideoPath(model.item.videoUrl)
        // VideoView accepts start before preparation finishes and begins playing once it is ready.
        videoView.start()
    }

    private fun loadImageBanner(onLoad: ((exception: Exception?) -> Unit)? = null) {
        Timber.d("====BannerView image: ${model}")
        val imageUrl = model.item.imageUrl
        // A null or empty URL leaves the views as they were.
        if(!imageUrl.isNullOrEmpty()) {

            findViewById<ImageView>(R.id.ivBackground).visibility = View.VISIBLE
            findViewById<FixedSizeVideoView>(R.id.ivVideo).visibility = View.GONE

            // Tablets request a wider decode: a 100x50 model asks for 700x50 on a tablet and
            // 300x50 otherwise. The height is not scaled.
            val widthScale = if (AppCtrl.instance.resources.getBoolean(R.bool.isTablet)) 7 else 3
            findViewById<ImageView>(R.id.ivBackground)?.let {
                Glide.with(this)
                    .load(imageUrl)
                    .apply(RequestOptions()
                        .override(model.width * widthScale, model.height))
                        .centerCrop()
                    .placeholder(R.color.basic_black)
                    .addListener(object: RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            Timber.d("load error")
                            onLoad?.let { it(e) }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            Timber.d("load success")
                            onLoad?.let { it(null) }
                            return false
                        }
                    })
                    .into(it)
            }
        }
    }

    private fun setListeners() {
        val layout = findViewById<RelativeLayout>(R.id.viewBaseLayout)
        // The controller reads its own model, which the model setter keeps in step with this view.
        layout?.setOnClickListener {
            controller.onClick()
        }
    }
}
