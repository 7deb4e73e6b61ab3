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

class DashBoardOTPAdapter(context: Context) : RecyclerView.Adapter<DashBoardOTPAdapter.DataViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var datas: List<Data> = emptyList()

    /**
     * Rows count as the same item when id matches, and as unchanged when both secret and userId
     * match.
     */
    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Data>() {
        override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean =
            oldItem.secret == newItem.secret && oldItem.userId == newItem.userId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashBoardOTPAdapter.DataViewHolder {
        val itemView = inflater.inflate(R.layout.layout_component_card, parent, false)
        return DataViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        val current = datas[position]
        // The favourite star is hidden on this screen, so rows here offer no favourite toggle.
        holder.fab_image.visibility = View.GONE
        // The code is computed once per bind from the current time, so the shown value changes
        // only when the row is bound again, as it is when its countdown ends.
        val code = TOTPHelper.generate(current.secret)

        holder.userSecret.text = code.toString()
        holder.userId.text = current.userId

        // Example: at epoch second 1,000,007, 1,000,007 % 30 = 17 seconds elapsed, so time = (30 -
        // 17) * 1000 = 13,000 ms.
        val secondsElapsed = (System.currentTimeMillis() / 1000).toInt() % 30//Seconds elapsed in the current 30 s step
        val time = ((30 - secondsElapsed )*1000).toLong() //Milliseconds left in the step

        // Ticks once a second. onFinish binds the row again, for the next step's code and countdown.
        val timer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                holder.timesecs.text = "${millisUntilFinished / 1000}"
            }

            override fun onFinish() {
                notifyItemChanged(holder.adapterPosition)
            }
        }
        holder.timer?.cancel()
        holder.timer = timer.start()
        holder.timesecs.text = "${time / 1000}"
    }


    internal fun setDatas(datas: List<Data>) {
        this.datas = datas
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return datas.size
    }

    inner class DataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userSecret: TextView = itemView.findViewById(R.id.userSecret)
        val userId: TextView = itemView.findViewById(R.id.userId)
        val timesecs: TextView = itemView.findViewById(R.id.seconds)
        val fab_image: ImageView = itemView.findViewById(R.id.fav_image)
        var timer: CountDownTimer? = null
    }

}
