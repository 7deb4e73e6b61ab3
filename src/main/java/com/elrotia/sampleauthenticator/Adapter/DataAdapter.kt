/*
 * Lists stored OTP entries, and each row shows the current code for its secret, the user id and
 * the seconds left in the 30 s step. Binding a row computes the code and starts a CountDownTimer
 * kept on the holder, which binds the row again when the step ends. It also wires long presses and
 * star taps to the two listeners, which must be set before those gestures happen. selectedItem and
 * lastSelected are shared by all rows and track the last star tap. setDatas replaces the list and
 * redraws everything.
 */
package com.elrotia.sampleauthenticator.Adapter

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.elrotia.sampleauthenticator.DataRepo.Data
import com.elrotia.sampleauthenticator.R
import com.elrotia.sampleauthenticator.Token.TOTPHelper

class DataAdapter(context: Context) : RecyclerView.Adapter<DataAdapter.DataViewHolder>() {


    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var datas: List<Data> = emptyList()

    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Data>() {
        override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean =
            oldItem.secret == newItem.secret && oldItem.userId == newItem.userId
    }

    lateinit var mClickListener: ClickListener
    lateinit var longClickListener: LongClickListener

    interface ClickListener {
      fun  onClick(pos: Int, lastSelected:Int,data: Data)
    }

    interface LongClickListener {
        fun onLongClicked(pos: Int, data: Data)
    }

    fun setOnItemClickListener(aClickListener: ClickListener){
        mClickListener = aClickListener
    }

    fun setOnLongClickListener(bClickListener: LongClickListener){
        longClickListener = bClickListener
    }
    /**
     * This is the position of the row whose star was last tapped. It starts at 0, so the first row
     * counts as selected until another star is tapped.
     */
    private var selectedItem = 0
    private var lastSelected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.DataViewHolder {
        val itemView = inflater.inflate(R.layout.layout_component_card, parent, false)
        return DataViewHolder(itemView)
    }



    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {

        val current = datas[position]

        // The code is taken from the time of the bind, and it is refreshed only by the bind that
        // the timer's onFinish requests.
        val code = TOTPHelper.generate(current.secret)

        holder.userSecret.text = code.toString()
        holder.userId.text = current.userId

        // Returning true consumes the long press, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener (object : View.OnLongClickListener{
            override fun onLongClick(view: View?): Boolean {
                longClickListener.onLongClicked(position,datas[position] )
                return true
            }
        })


        // Example: at epoch second 1,000,007, 1,000,007 % 30 = 17, so secondsLeft = 13. The result is
        // always in 1..30, never 0.
        val secondsLeft = 30 - (System.currentTimeMillis() / 1000).toInt() % 30//Seconds left in the current 30 s step
        // Example: secondsLeft 13 gives 13,000 ms, which the timer counts down in ticks of 1,000
        // ms.
        val time = secondsLeft*1000 //Milliseconds

        val timer = object : CountDownTimer(time.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                holder.timesecs.text = "${millisUntilFinished / 1000}"
            }

            override fun onFinish() {
                // adapterPosition is read when the timer finishes, so the rebind goes to wherever
                // the row sits at that moment.
                notifyItemChanged(holder.adapterPosition)
            }
        }
        // A recycled holder may still run the timer from its earlier row. Cancelling that timer
        // keeps it from writing to this row's text or rebinding the old position.
        holder.timer?.cancel()
        holder.timer = timer.start()
        holder.timesecs.text = "$secondsLeft"

        if (datas.size > 0) {
            holder.fab_image.setOnClickListener {
                // The previous selection is saved before it is overwritten. This lets both the old
                // row and the new row redraw, and the listener receives the previous position as
                // lastSelected.
                lastSelected = selectedItem
                selectedItem = position
                notifyItemChanged(lastSelected)
                notifyItemChanged(selectedItem)
                mClickListener.onClick(position,lastSelected,datas[position])
            }
        }

        if (position == selectedItem) {
            holder.fab_image.setImageResource(R.drawable.ic_star)
        }else {
            holder.fab_image.setImageResource(R.drawable.ic_outlined_star)
        }
        // The favourite flag is applied last, so it sets the star icon that is shown.
        if (datas[position].isFavourite) {
            holder.fab_image.setImageResource(R.drawable.ic_star)
        } else {
            holder.fab_image.setImageResource(R.drawable.ic_outlined_star)
        }
    }




    internal fun setDatas(datas: List<Data>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * The holder keeps its running timer next to the views, so a later bind can cancel the timer
     * it started.
     */
    inner class DataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userSecret: TextView = itemView.findViewById(R.id.userSecret)
        val userId: TextView = itemView.findViewById(R.id.userId)
        val timesecs: TextView = itemView.findViewById(R.id.seconds)
        val fab_image: ImageView = itemView.findViewById(R.id.fav_image)
        var timer: CountDownTimer? = null
    }



}
