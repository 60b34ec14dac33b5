package com.raltedor.microcanales.adapters.rv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.resize
import com.raltedor.microcanales.ui.views.channel.big.ChannelView
import com.raltedor.microcanales.ui.views.channel.big.ChannelViewMdl

/**
 * Every position is inflated as MyViewHolderChannel, whatever viewType is passed to the constructor.
 */
class ChannelRvAdapter(
    private val viewType: Int = TYPE_LINEAR,
    private val itemList: List<ChannelViewMdl>
) : Adapter<ViewHolder>() {

    companion object {
        const val TYPE_LINEAR = 0
        const val TYPE_GRID = 1
        const val TYPE_VERTICAL = 2
    }
    /**
     * Highest position bound so far. Starting at 0, the first item never animates.
     */
    private var lastAdded = 0

    inner class MyViewHolderChannel(itemView: View) : ViewHolder(itemView) {
        val view: ChannelView = itemView.findViewById(R.id.view)
        init {
            view.initialize(itemView)
        }
    }

    inner class MyViewHolder2(itemView: View) : ViewHolder(itemView) {
        val view: ChannelView = itemView.findViewById(R.id.view)
        init {
            view.initialize(itemView)
        }
    }

    // Every item is drawn with the same layout, regardless of viewType
    override fun getItemViewType(position: Int): Int {
        return  0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_item_channel, parent, false)
        // onBindViewHolder casts to MyViewHolderChannel, so any other holder type here would throw.
        return MyViewHolderChannel(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val holderChannel = holder as MyViewHolderChannel
            holderChannel.view.model = itemList[position]
            // Only plays the entry animation when scrolling to a new position, never when
            // revisiting one.
            if (position > lastAdded) {
                holderChannel.view.inAnimation()
                lastAdded = position
            }
            // Width comes from the model, so this runs after setModel. The height wraps the row:
            // a MATCH_PARENT row takes the whole list's height and hides the rows after it.
            holderChannel.view.resize(width = holderChannel.view.model.width, height = ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
