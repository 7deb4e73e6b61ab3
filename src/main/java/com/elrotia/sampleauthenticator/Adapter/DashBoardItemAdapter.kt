/*
 * Shows a list of tiles, each an image and a caption, in a RecyclerView, and reports taps on a
 * tile's card to a listener. setDatas replaces the whole list and redraws every row.
 * onBindViewHolder reads the tile at the bound position and wires the card's click to
 * mClickListener, which must be set through setOnItemClickListener before any card is clicked.
 */
package com.elrotia.sampleauthenticator.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.elrotia.sampleauthenticator.R

class DashBoardItemAdapter(context: Context) : RecyclerView.Adapter<DashBoardItemAdapter.DashingViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var datas: List<LayoutClass> = emptyList()
    /**
     * Reading this lateinit property before it is set throws, so a click that comes before
     * setOnItemClickListener fails.
     */
    lateinit var mClickListener: ClickListener

    interface ClickListener {
        fun onClick(pos: Int, tile: LayoutClass)
    }
    fun setOnItemClickListener(aClickListener: ClickListener){
        mClickListener = aClickListener
    }

    inner class DashingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView : TextView = itemView.findViewById(R.id.img_text)
        val imageview: ImageView = itemView.findViewById(R.id.img_front)
        val cardview: CardView = itemView.findViewById(R.id.card_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashingViewHolder {
        val itemView = inflater.inflate(R.layout.adapter_dashboard, parent, false)
        return DashingViewHolder(itemView)
    }

    override fun getItemCount() = datas.size

    override fun onBindViewHolder(holder: DashingViewHolder, position: Int) {
        val current = datas[position]
        // Every tile given to setDatas needs a non-null img, because the non-null assertion throws
        // when such a row is bound.
        holder.imageview.setImageResource(current.img!!)
        holder.textView.text = current.text
        holder.cardview.setOnClickListener {
            mClickListener.onClick(position,current)
        }

    }

    internal fun setDatas(datas: List<LayoutClass>) {
        this.datas = datas
        // Swapping in the whole list redraws every row, with no per-row change tracking.
        notifyDataSetChanged()
    }

}
