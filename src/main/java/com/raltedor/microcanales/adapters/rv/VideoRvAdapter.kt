/*
 * Shows a list of VideoViewMdl items in a RecyclerView, choosing a banner-style or video-style row
 * for each item from its programType string. getItemViewType turns that string into a code,
 * onCreateViewHolder inflates and sizes a holder for the code, and onBindViewHolder reads the
 * string again to pick the cast and the model setter, so the two string checks must stay in step.
 * Video rows take the fixed itemWidth and itemHeight passed to the constructor, while banner and
 * video-block rows span the screen width.
 */
package com.raltedor.microcanales.adapters.rv

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.resize
import com.raltedor.microcanales.ui.views.banner.BannerView
import com.raltedor.microcanales.ui.views.video.VideoView
import com.raltedor.microcanales.ui.views.video.VideoViewMdl
import timber.log.Timber

class VideoRvAdapter(
    private val itemList: List<VideoViewMdl>,
    private val itemWidth: Int,
    private val itemHeight: Int
) : Adapter<ViewHolder>() {

    inner class MyViewHolderVideo(itemView: View) : ViewHolder(itemView) {
        val view: VideoView = itemView.findViewById(R.id.view)
        init {
            view.initialize(itemView)
        }
    }

    inner class MyViewHolderVideoFallback(itemView: View) : ViewHolder(itemView) {
        val view: VideoView = itemView.findViewById(R.id.view)
        init {
            view.initialize(itemView)
        }
    }

    inner class MyViewHolderBanner(itemView: View) : ViewHolder(itemView) {
        val view: BannerView = itemView.findViewById(R.id.view)
        init {
            view.initialize(itemView,"banner")
        }
    }

    inner class MyViewHolderBlockVideo(itemView: View) : ViewHolder(itemView) {
        val view: BannerView = itemView.findViewById(R.id.view)
        init {
            view.initialize(itemView,"videoblock")
        }
    }

    /**
     * Highest position bound so far; each bind raises it when the position is greater, and it
     * never goes down.
     */
    private var lastAdded = 0

    override fun getItemViewType(position: Int): Int {
        itemList[position].item.programType

        // Exact, case-sensitive match: "banner" gives 1, "videoblock" gives 2, and anything else,
        // including other casings, gives 0.
        return if (itemList[position].item.programType == "banner") {
            Timber.d("====getItemViewType banner")
            1
        } else if (itemList[position].item.programType == "videoblock") {
            Timber.d("====getItemViewType videoblock")
            2
        } else {
            Timber.d("====getItemViewType video")
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_item_banner, parent, false)
                // Banner rows use the full width of the system display, not itemWidth; only the
                // height is shared with video rows.
                view.resize(height = itemHeight, width = Resources.getSystem().displayMetrics.widthPixels)
                MyViewHolderBanner(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_item_banner, parent, false)
                view.resize(height = itemHeight, width = Resources.getSystem().displayMetrics.widthPixels)
                // Same layout and sizing as a banner; only the tag passed to BannerView.initialize
                // differs.
                MyViewHolderBlockVideo(view)
            }
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_item_video, parent, false)
                // Every plain video row gets the same fixed size from the constructor.
                view.resize(width = itemWidth, height = itemHeight)
                MyViewHolderVideo(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_item_video, parent, false)
                view.resize(width = itemWidth, height = itemHeight)
                MyViewHolderVideoFallback(view)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Branches on programType again instead of on the holder's type, so changing the mapping
        // in getItemViewType without the same change here makes the cast throw ClassCastException.
        if(itemList[position].item.programType == "banner"){
            val holderBanner = holder as MyViewHolderBanner
            holderBanner.view.model = itemList[position]
            if (position > lastAdded) {
                lastAdded = position
            }
        }else if (itemList[position].item.programType == "videoblock"){
            val holderBlockVideo = holder as MyViewHolderBlockVideo
            holderBlockVideo.view.model = itemList[position]
            if (position > lastAdded) {
                lastAdded = position
            }
        } else {
            // Any programType other than the two banner tags lands here, matching code 0 from
            // getItemViewType.
            val holderVideo = holder as MyViewHolderVideo
            holderVideo.view.setModel(itemList[position])
            if (position > lastAdded) {
                lastAdded = position
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
