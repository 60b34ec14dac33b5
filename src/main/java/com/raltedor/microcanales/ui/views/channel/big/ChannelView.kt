/*
 * Renders one channel block. Inflating the channel layout builds a ChannelViewCtrl, and every new
 * model is passed to that controller and redrawn through populate. populate fills the header icon,
 * the background banner and the colour gradient, then hands the videos list to the controller's
 * load. It only does this when the model's item has a non-empty slug. Tablet and phone layouts are
 * told apart with the isTablet boolean resource.
 */
package com.raltedor.microcanales.ui.views.channel.big

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.getColorCompat
import com.raltedor.microcanales.common.extensions.resize
import com.raltedor.microcanales.common.extensions.setVisible
import com.raltedor.microcanales.common.extensions.toJson
import com.bumptech.glide.Glide

import timber.log.Timber

class ChannelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /******************************************************************************************
     * VARIABLE DECLARATION
     *****************************************************************************************/
    private lateinit var controller: ChannelViewCtrl

    /**
     * The default width of 50 is written straight to the backing field, so the setter does not run
     * before init has created the controller. Each later assignment updates the controller's copy
     * before populate redraws, because load reads the controller's model.
     */
    var model = ChannelViewMdl(width = 50)
        set(value) {
            field = value
            controller.model = value
            populate()
        }

    /******************************************************************************************
     * INIT BLOCK of constructors
     *****************************************************************************************/
    init {
        // The order matters: populate calls controller.load, so the lateinit controller must
        // already exist or the first populate would throw.
        initialize()
        setListeners()
        populate()
    }

    private fun initialize() {
        initialize(inflate(context, R.layout.view_channel, this))
    }

    /**
     * Builds a new controller from this view and the current model. Calling it again replaces the
     * controller that the model setter writes to.
     */
    fun initialize(view: View) {
        controller = ChannelViewCtrl(this, model)
    }

    /******************************************************************************************
     * SETTERS METHODS
     *****************************************************************************************/
    fun populate() {
        // This pixel width drives the banner and gradient sizes, and the controller derives every
        // item size from the same width.
        val width = model.width

        // load
        if (model.item.slug != "") {

            // populate view with tag info
            Timber.d("${model.item.slug} | item: ${model.item.toJson()}")
            Timber.d("${model.item.slug} | videos: ${model.item.programs.size}")

            // The header image loads through Glide when the item has an icon URL, otherwise it is
            // cleared to transparent so a reused view shows no stale image.
            findViewById<ImageView?>(R.id.ivHeader)?.apply {
                if (model.item.icon.isNotEmpty()) {
                    Glide.with(this@ChannelView).load(model.item.icon).into(this)
                } else this@ChannelView.findViewById<ImageView?>(R.id.ivHeader)?.setImageResource(R.color.transparent)
            }

            findViewById<ImageView?>(R.id.ivBackground)?.apply {
                // On tablets the background becomes a width × width black square and the videos
                // list gets a black background. No banner image is loaded.
                if (resources.getBoolean(R.bool.isTablet)) {
                    this@ChannelView.findViewById<ImageView?>(R.id.ivBackground)?.setImageResource(R.color.basic_black)
                    this@ChannelView.findViewById<RecyclerView?>(R.id.rvVideos)?.setBackgroundColor(getColorCompat(context, R.color.basic_black))
                    resize(width, width)
                } else {
                    // On phones the banner keeps a 75:62 ratio. For example, a width of 750 gives
                    // a height of 620 (750 * 62 / 75, integer division).
                    val height = width * 62 / 75
                    Timber.d("Resize banner to $width:$height, or ${75}:${62} (tablet mode)")
                    resize(width, height)

                    val backgroundImageUrl: String =
                        if (resources.getBoolean(R.bool.isTablet)) model.item.backgroundImageTablet
                        else model.item.backgroundImagePhone

                    if (backgroundImageUrl.isNotEmpty()) {
                        Glide.with(this@ChannelView).load(backgroundImageUrl).into(this)
                    } else this@ChannelView.findViewById<ImageView?>(R.id.ivBackground)?.setImageResource(R.color.transparent)
                }
            }
            findViewById<ImageView?>(R.id.ivGradient)?.apply {
                // The gradient is drawn only when both colour strings are present. It reuses the
                // 75:62 banner size and runs top to bottom from topColor to bottomColor.
                if (model.item.topColor.isNotEmpty() && model.item.bottomColor.isNotEmpty()) {
                    val height = width * 62 / 75
                    Timber.d("Resize banner to $width:$height, or ${75}:${62} (tablet mode)")
                    resize(width, height)
                    val colors = intArrayOf(getColorCompat(context, model.item.topColor), getColorCompat(context, model.item.bottomColor))
                    val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
                    background = gd
                }
            }
            // Whatever happened above, the gradient layer is hidden on tablets and shown on
            // phones.
            findViewById<ImageView?>(R.id.ivGradient)?.setVisible(!resources.getBoolean(R.bool.isTablet))

            controller.load()
        }
    }

    fun inAnimation() {
        // Plays the platform fade-in on the surface layout. If that child is not present, nothing
        // happens.
        val fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
        findViewById<RelativeLayout?>(R.id.surfaceLayout)?.startAnimation(fadeIn)
    }

    /******************************************************************************************
     * HANDLER METHODS
     *****************************************************************************************/
    private fun setListeners() {

    }
}
