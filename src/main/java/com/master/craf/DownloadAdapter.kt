/*
 * Shows a list of Attach items as rows labelled "Download Part N", where N is the one-based
 * position. Tapping a row's part layout hands that item to the listener callback. Items whose
 * download flag is set show the completed layout instead. Rows are inflated from item_download,
 * and each ViewHolder keeps its binding.
 */
package com.master.craf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.master.craf.databinding.ItemDownloadBinding
import com.master.craf.rest.Attach

class DownloadAdapter(
    var list: ArrayList<Attach>,
    var listener: (Attach) -> Unit
) :
    RecyclerView.Adapter<DownloadAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.binding) {
            val item = list[position]
            // Position 0 reads "Download Part 1".
            itemPart.text = "Download Part ${position + 1}"

            layoutPart.setOnClickListener {
                listener(item)
            }

            // Both branches set both visibilities because a recycled holder keeps the previous
            // row's state.
            if (item.download) {
                layoutComplete.visibility = View.VISIBLE
                layoutPart.visibility = View.GONE
            } else {
                layoutComplete.visibility = View.GONE
                layoutPart.visibility = View.VISIBLE
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemDownloadBinding.bind(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_download, parent, false
                )
            )
        )
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(var binding: ItemDownloadBinding) : RecyclerView.ViewHolder(binding.root)
}
