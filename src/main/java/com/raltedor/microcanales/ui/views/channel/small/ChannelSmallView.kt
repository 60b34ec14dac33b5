/*
 * Shows one channel as a small tappable tile: it inflates its layout into itself, loads the model
 * item's iconMenu into ivHeader with Glide, and sends clicks on surfaceLayout to a
 * ChannelSmallViewCtrl, which calls the model's onClick. The view and the controller each hold the
 * model, and the model setter keeps them in step and then redraws. initialize must run before the
 * model setter is used, because the setter touches the lateinit controller.
 */
package com.raltedor.microcanales.ui.views.channel.small

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.raltedor.microcanales.R
import com.bumptech.glide.Glide
import android.widget.ImageView
import timber.log.Timber

class ChannelSmallView: FrameLayout
{
    private lateinit var controller: ChannelSmallViewCtrl
    // Looked up on each access and nullable, so populate does nothing if the layout has no
    // ivHeader.
    private val ivHeader get() = findViewById<ImageView?>(R.id.ivHeader)
    private val surfaceLayout get() = findViewById<View?>(R.id.surfaceLayout)

    var model: ChannelSmallViewMdl = ChannelSmallViewMdl()
        set(value) {
            field = value
            // The controller reads its own copy of the model on click, so without this line taps
            // would call the old callback.
            controller.model = value

            populate()
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr)  {

        initialize()
        setListeners()
        populate()
    }

    protected fun initialize() {
        val rootView = View.inflate(context, R.layout.view_channel_small, this@ChannelSmallView)
        initialize(rootView)
    }

    fun initialize(view: View) {
        controller = ChannelSmallViewCtrl(this@ChannelSmallView, model)
    }

    fun populate() {
        ivHeader?.let {

            if(model.item.iconMenu.isNotEmpty()) {
                Timber.d("loading logo: ${model.item.iconMenu}")
                Glide.with(this)
                    .load(model.item.iconMenu)
                    .into(it)
            }
            else{
                // Clears any earlier icon, so a model without an icon never shows the previous
                // one.
                ivHeader?.setImageResource(R.color.transparent)
            }



        }
    }

    private fun setListeners(){
        surfaceLayout?.setOnClickListener{
            controller.onClick()

        }
    }

    // Fades surfaceLayout in with the platform fade_in animation; it is not called from this
    // class.
    fun inAnimation(){

        val fadeIn = AnimationUtils.loadAnimation(context,
            android.R.anim.fade_in)
        surfaceLayout?.startAnimation(fadeIn)
    }


}
