/*
 * Binds a fixed list of episode models to rows built with view binding. Each bind fills the title,
 * renders the description's HTML as styled text and has Glide load the image. It then sets a click
 * listener that reports the row's current adapter position to onClick, and the caller maps that
 * position back to its own list.
 */
package com.raltedor.microcanales.adapters.rv

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import com.raltedor.microcanales.R
import com.raltedor.microcanales.databinding.RecyclerviewItemEpisodeBinding
import com.raltedor.microcanales.ui.views.video.VideoViewMdl
import com.bumptech.glide.Glide

/**
 * A season's episodes: image, title and description of each item. A tap hands the row's position
 * to onClick.
 */
class EpisodeRvAdapter(
    private val items: List<VideoViewMdl>,
    private val onClick: (position: Int) -> Unit
) : Adapter<EpisodeRvAdapter.MyViewHolder>() {

    /**
     * Holds the inflated binding, so onBindViewHolder reaches the row's views without lookups.
     */
    class MyViewHolder(val binding: RecyclerviewItemEpisodeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        /**
         * attachToParent is false because RecyclerView adds the row to the list itself.
         */
        return MyViewHolder(RecyclerviewItemEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val program = items[position].item
        holder.binding.title.text = program.title
        // The description is HTML, and compact mode separates block elements with single line
        // breaks.
        holder.binding.description.text = HtmlCompat.fromHtml(program.description, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // The Glide request is tied to the image view. The black placeholder shows until the load
        // finishes and also hides the image a recycled row showed before.
        Glide.with(holder.binding.image)
            .load(program.image)
            .placeholder(R.color.basic_black)
            .into(holder.binding.image)
        holder.binding.root.setOnClickListener {
            // The position is read at tap time, so it is right even after the list has changed.
            val current = holder.bindingAdapterPosition
            // NO_POSITION means the row has been removed from the adapter, so the tap is ignored.
            if (current != RecyclerView.NO_POSITION) onClick(current)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
