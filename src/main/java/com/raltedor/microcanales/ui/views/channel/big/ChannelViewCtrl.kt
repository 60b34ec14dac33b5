/*
 * Builds and sizes the video list inside a ChannelView. load picks a layout manager from the
 * model's type, where 0 is horizontal, 2 is vertical and anything else is a grid. It then derives
 * item width and height from the model width, the first program's orientation and its programType.
 * It installs a new VideoRvAdapter on the list, resizes the list per type, rebuilds model.itemList
 * from item.programs and notifies the adapter. Item clicks come back through onClick to the
 * model's callback.
 */
package com.raltedor.microcanales.ui.views.channel.big

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltedor.microcanales.R
import com.raltedor.microcanales.adapters.decorators.EqualSpacingItemDecoration
import com.raltedor.microcanales.adapters.rv.VideoRvAdapter
import com.raltedor.microcanales.common.extensions.dpToPx
import com.raltedor.microcanales.common.extensions.resize
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.views.video.VideoViewMdl

import timber.log.Timber

class ChannelViewCtrl(val view: ChannelView, var model: ChannelViewMdl) {

    /******************************************************************************************
     * VARIABLE DECLARATION
     *****************************************************************************************/
    private var count = 0

    /**
     * Every branch of the first when in load assigns this, so it is always set before the list
     * reads it.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager

    private var adapter: VideoRvAdapter? = null

    /******************************************************************************************
     * API METHODS
     *****************************************************************************************/
    fun load() {

        var videoWidth: Int
        // 800 px is kept only for videoblock programs. Every other case replaces it with the
        // computed height.
        var videoHeight = 800
        var rvHeight: Int

        // getDimension returns pixels and toInt truncates. The peek value is doubled and negated,
        // so subtracting it below adds twice the peek width.
        val videoSeparatorSize: Int = view.resources.getDimension(R.dimen.video_separator_width).toInt()
        val backPeekWidth: Int = view.resources.getDimension(R.dimen.next_video_peek_width).toInt() * -2
        val totalVisibleVideos: Int = view.resources.getInteger(R.integer.visible_video_count)

        println("============load | videoSeparatorSize: $videoSeparatorSize")

        when (model.type) {

            // horizontal list
            0 -> {
                layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
                // Example: width 1080, separator 8, 3 visible, peek 20 and 5 vertical programs
                // gives (1080 - 32 + 40) / 3 = 362. With no programs, or a first program that is
                // not vertical, the width is 800.
                videoWidth =
                    if (model.item.programs.size <= 0) 800 else
                        if (model.item.programs[0].contentOrientation == "vertical") (model.width - (videoSeparatorSize * 4) - (if (model.item.programs.size <= totalVisibleVideos) 0 else backPeekWidth)) / totalVisibleVideos else 800
            }

            // vertical list
            2 -> {
                layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
                videoWidth = model.width
            }

            // grid
            else -> {
                // Type 1 and any unknown type use a grid with one column per visible video. Later,
                // though, only type 1 is resized.
                layoutManager = GridLayoutManager(view.context, totalVisibleVideos)
                videoWidth = (model.width - (videoSeparatorSize * (totalVisibleVideos + 2))) / totalVisibleVideos
            }
        }

        var computedHeight: Int
        // Vertical content uses a 20:31 item, so a width of 200 gives a height of 310. Other
        // content is scaled by 0.65 at a 0.6 ratio, so 800 becomes 520 wide by 312 high.
        if (model.item.programs.isNotEmpty() && model.item.programs[0].contentOrientation == "vertical") {
            computedHeight = videoWidth * 31 / 20
        } else {
            videoWidth = (videoWidth * 0.65).toInt()
            computedHeight = (videoWidth * 0.6).toInt()
        }
        // The list is 24 dp taller than one item, leaving room below the items in the horizontal
        // case.
        rvHeight = computedHeight + dpToPx(24)

        // A first program of programType banner overrides both heights with fixed dp values. The
        // value depends on whether the slug contains BANNER-FAT, whether its type string equals
        // "true", and on the tablet flag. For example, a phone BANNER-FAT whose type is "true"
        // gets a 150 dp list with 140 dp items.
        if (model.item.programs.isNotEmpty() && model.item.programs[0].programType == "banner") {
            Timber.d("=====ENTROOOOOO banner: ${model.item.programs[0].type}")
            if (model.item.programs[0].slug.contains("BANNER-FAT")) {
                if ((model.item.programs[0].type == "true")) {
                    if (AppCtrl.instance.resources.getBoolean(R.bool.isTablet)) {
                        rvHeight = dpToPx(310)
                        computedHeight = dpToPx(310)
                    } else {
                        rvHeight = dpToPx(150)
                        computedHeight = dpToPx(140)
                    }

                } else {
                    if (AppCtrl.instance.resources.getBoolean(R.bool.isTablet)) {
                        rvHeight = dpToPx(450)
                        computedHeight = dpToPx(450)
                    } else {
                        rvHeight = dpToPx(350)
                        computedHeight = dpToPx(350)
                    }
                }
            } else {
                if (AppCtrl.instance.resources.getBoolean(R.bool.isTablet)) {
                    rvHeight = dpToPx(350)
                    computedHeight = dpToPx(350)
                } else {
                    rvHeight = dpToPx(190)
                    computedHeight = dpToPx(190)
                }
            }
        }

        // video blocks keep the default item height
        if (model.item.programs.isNotEmpty() && model.item.programs[0].programType == "videoblock") {
            Timber.d("=====ENTROOOOOO videoblock")
            rvHeight = dpToPx(324)
        } else {
            // All other first programs, banner overrides included, copy the computed height into
            // the item height.
            videoHeight = computedHeight
        }

        Timber.d("load | videoWidth: $videoWidth | videoHeight: $videoHeight | rvHeight: $rvHeight")
        view.findViewById<RecyclerView?>(R.id.rvVideos)?.layoutManager = layoutManager
        view.findViewById<RecyclerView?>(R.id.rvVideos)?.isVerticalFadingEdgeEnabled = false
        view.findViewById<RecyclerView?>(R.id.rvVideos)?.isHorizontalFadingEdgeEnabled = false
        // load runs again on each model change, so the spacing decoration is added only once.
        // Without this check, the gaps would grow with every reload.
        if (view.findViewById<RecyclerView?>(R.id.rvVideos)?.itemDecorationCount == 0) view.findViewById<RecyclerView?>(R.id.rvVideos)?.addItemDecoration(EqualSpacingItemDecoration(videoSeparatorSize))
        // The adapter gets model.itemList while it still holds the previous entries. The list is
        // rebuilt below, and the adapter is notified at the end of load.
        adapter = VideoRvAdapter(model.itemList, videoWidth, videoHeight)
        view.findViewById<RecyclerView?>(R.id.rvVideos)?.adapter = adapter

        // resize
        when (model.type) {

            // grid
            1 -> {
                // Height is rows × videoHeight plus two separators per row. Rows round up: 7 programs,
                // 3 columns gives 3.
                val rows = (model.item.programs.size + totalVisibleVideos - 1) / totalVisibleVideos
                view.findViewById<RecyclerView?>(R.id.rvVideos)?.resize(model.width, rows * videoHeight + (videoSeparatorSize * rows * 2))
                view.findViewById<RecyclerView?>(R.id.rvVideos)?.isNestedScrollingEnabled = false
            }

            // vertical list
            2 -> {
                // A vertical list is sized to hold every item at once, with no separator
                // allowance. Nested scrolling is turned off.
                view.findViewById<RecyclerView?>(R.id.rvVideos)?.resize(model.width, model.item.programs.size * videoHeight)
                view.findViewById<RecyclerView?>(R.id.rvVideos)?.isNestedScrollingEnabled = false
            }

            // horizontal list
            0 -> {
                view.findViewById<RecyclerView?>(R.id.rvVideos)?.resize(model.width, rvHeight)
            }
        }

        // before performing a load action we clear our model list
        model.itemList.clear()

        // Each item model captures its own index, so a click reports the program's position in
        // item.programs.
        model.itemList.addAll(model.item.programs.mapIndexed { index, program ->
            VideoViewMdl(
                item = program,
                width = videoWidth,
                height = videoHeight
            ) {
                onClick(index)
            }
        })

        // Tablets turn off nested scrolling for every list type, including horizontal lists.
        if (view.resources.getBoolean(R.bool.isTablet)) view.findViewById<RecyclerView?>(R.id.rvVideos)?.isNestedScrollingEnabled = false

        adapter?.notifyDataSetChanged()
    }

    /******************************************************************************************
     * HANDLER METHODS
     *****************************************************************************************/
    fun onClick(position: Int) {
        // With no callback in the model, clicks are ignored.
        model.onClick?.invoke(position)
    }
}
