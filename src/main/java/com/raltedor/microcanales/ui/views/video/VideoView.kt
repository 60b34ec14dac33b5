package com.raltedor.microcanales.ui.views.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.raltedor.microcanales.R
import com.bumptech.glide.Glide

/**
 * A programme tile: view_video's ivBackground shows the item's image, and a tap on
 * viewBaseLayout goes through the controller to the model's onClick.
 */
class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var controller: VideoViewCtrl
    private var model = VideoViewMdl(width = 1, height = 1)

    /**
     * Order matters: initialize inflates the layout and creates the controller, which setListeners
     * and populate both need.
     */
    init {
        initialize()
        setListeners()
        populate()
    }

    private fun initialize() {
        initialize(View.inflate(context, R.layout.view_video, this))
    }

    /**
     * Replaces the controller with one bound to the current model.
     */
    fun initialize(view: View) {
        controller = VideoViewCtrl(this, model)
    }

    /**
     * Keeps the controller's model in sync and redraws.
     */
    fun setModel(model: VideoViewMdl) {
        this.model = model
        controller.model = model
        populate()
    }

    /**
     * An empty image clears the poster, so a recycled tile does not keep an old one.
     */
    fun populate() {
        val imageView = findViewById<ImageView?>(R.id.ivBackground) ?: return
        val imageUrl = model.item.image
        if (imageUrl.isNullOrEmpty()) {
            Glide.with(this).clear(imageView)
            imageView.setImageResource(R.color.transparent)
        } else {
            Glide.with(this)
                .load(imageUrl)
                .centerCrop()
                .placeholder(R.color.basic_black)
                .into(imageView)
        }
    }

    private fun setListeners() {
        findViewById<RelativeLayout?>(R.id.viewBaseLayout)?.setOnClickListener {
            controller.onClick()
        }
    }
}
