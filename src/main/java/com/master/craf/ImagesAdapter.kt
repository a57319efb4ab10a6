/*
 * Shows each Attach's image in a row inflated from item_image, loading it with Glide into
 * itemImage. The list is read directly, so changes to it only appear after the adapter is
 * notified.
 */
package com.master.craf

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.master.craf.databinding.ItemImageBinding
import com.master.craf.rest.Attach

class ImagesAdapter(
    var list: ArrayList<Attach>,
) :
    RecyclerView.Adapter<ImagesAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.binding) {
            val item = list[position]
            // Loading into the same ImageView cancels the request still pending from the row's
            // previous item when the holder is recycled.
            Glide.with(holder.itemView.context).load(item.image).into(
                itemImage
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemImageBinding.bind(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_image, parent, false
                )
            )
        )
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(var binding: ItemImageBinding) : RecyclerView.ViewHolder(binding.root)
}
