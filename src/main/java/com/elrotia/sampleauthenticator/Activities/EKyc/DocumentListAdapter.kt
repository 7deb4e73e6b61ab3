/*
 * Shows each DocumentTypeClass as a row with its docname and forwards taps to a ClickListener. The
 * listener must be set through setOnItemClickListener before any tap, because mClickListener is
 * lateinit and reading it while unset throws. Taps on the row use the holder's adapterPosition,
 * while taps on the text view use the position captured at bind time.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrotia.sampleauthenticator.R

class DocumentListAdapter(var datas: ArrayList<DocumentTypeClass>) :
    RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder>() {

    /**
     * Shared by every holder; only the last listener set receives clicks.
     */
    lateinit var mClickListener: ClickListener

    interface ClickListener {
        fun onClick(pos: Int, documentType: DocumentTypeClass)
    }

    fun setOnItemClickListener(aClickListener: ClickListener) {
        mClickListener = aClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem: View =
            layoutInflater.inflate(R.layout.adapter_document_type, parent, false)
        return DocumentViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val current = datas[position]
        holder.textView.text = current.docname
        // This listener takes taps on the text view, so the row's own listener fires only for taps
        // outside it.
        holder.textView.setOnClickListener { mClickListener.onClick(position, current) }
    }

    inner class DocumentViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val textView: TextView

        override fun onClick(v: View) {
            mClickListener.onClick(adapterPosition, datas[adapterPosition])
        }

        init {
            itemView.setOnClickListener(this)
            textView = itemView.findViewById(R.id.txt_document)
        }
    }
}
