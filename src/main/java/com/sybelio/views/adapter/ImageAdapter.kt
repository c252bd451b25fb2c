package com.sybelio.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.views.model.CheckOutRequest
import com.makeramen.roundedimageview.RoundedImageView

class ImageAdapter(private val context: Context, private var imageList: MutableList<CheckOutRequest>,private  val clickListener:IclickEvent) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface IclickEvent{
        fun clickListener(pos:Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.image_row, parent, false)
        return ViewHolder(view)
    }


    fun refreshList(imageList: MutableList<CheckOutRequest> ){
        this.imageList=imageList
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // Each row shows the bitmap held by the request at its position.
      val item = imageList[holder.adapterPosition]
      holder.itemView.findViewById<RoundedImageView>(R.id.upload_image)?.setImageBitmap(item.bitmap)

        holder.itemView.findViewById<ImageView>(R.id.btn_clear_user_img)?.setOnClickListener {
            // Removes this row's request from the held list in place, reports how many remain, then
            // redraws all rows. The request is removed as bound: until the list lays out again the
            // holder's position is unknown (-1).
            imageList.remove(item)
            clickListener.clickListener(imageList.size)
              refreshList(imageList)
        }

    }
}
