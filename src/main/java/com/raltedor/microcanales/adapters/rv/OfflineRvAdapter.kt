/*
 * Shows downloaded videos as rows with a poster, a title and a delete button. Views are looked up
 * once per holder. Each bind sets the title, loads the poster with Glide and attaches listeners
 * that capture that row's item, so the callbacks receive the item and contentId that were bound
 * rather than a position. The adapter never changes its own list.
 */
package com.raltedor.microcanales.adapters.rv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import com.raltedor.microcanales.R
import com.raltedor.microcanales.business.OfflineVideo
import com.bumptech.glide.Glide

/**
 * Rows of downloaded videos: a row tap hands the item to onClick, the delete button hands its
 * contentId to onDelete.
 */
class OfflineRvAdapter(
    private val items: List<OfflineVideo>,
    private val onClick: (OfflineVideo) -> Unit,
    private val onDelete: (String) -> Unit
) : Adapter<OfflineRvAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById runs once, when the holder is created, not on every bind.
         */
        val ivPoster: ImageView = itemView.findViewById(R.id.ivPoster)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val btnDelete: View = itemView.findViewById(R.id.btnDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_item_offline, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = items[position]
        holder.tvTitle.text = item.title
        Glide.with(holder.ivPoster)
            .load(item.poster)
            .placeholder(R.color.basic_black)
            .into(holder.ivPoster)
        // Both listeners are set again on each bind, replacing the ones for the item this recycled
        // view showed before, so a tap always refers to the item now shown.
        holder.itemView.setOnClickListener { onClick(item) }
        holder.btnDelete.setOnClickListener { onDelete(item.contentId) }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
