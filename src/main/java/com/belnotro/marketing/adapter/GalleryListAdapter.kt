/*
 * Lists gallery items as an image with a caption and opens GalleryEditActivity when a row is
 * tapped. Glide, bound to the hosting Activity, loads each row's image. Each bind reads myList at
 * the row's position, and a tap passes that entry's id, caption text and image value on as Intent
 * extras.
 */
package com.belnotro.marketing.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belnotro.marketing.R
import com.belnotro.marketing.activity.GalleryEditActivity
import com.belnotro.marketing.model.Gallery
import com.belnotro.marketing.utils.MyPref

class GalleryListAdapter(var context: Activity, var myList: Gallery, var function: (String, String, String) -> Unit) : RecyclerView.Adapter<GalleryListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgGallery: ImageView = itemView.findViewById(R.id.imgGallery)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        myPref = MyPref(context)
        val view = LayoutInflater.from(context).inflate(R.layout.gallery_adapter, null)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvName.text = myList[position].text
        // Glide shows the static loading drawable as a thumbnail request while the main image
        // loads into imgGallery. Because Glide.with is given an Activity, the request is tied to
        // that Activity's lifecycle.
        Glide.with(context)
            .load(myList[position].image)
            .thumbnail(Glide.with(context).load(R.drawable.loading_static))
            .into(holder.imgGallery)

        // The extras are keyed "id", "text" and "image", and the edit screen must look them up
        // under the same names.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, GalleryEditActivity::class.java)
            intent.putExtra("id", myList[position].id)
            intent.putExtra("text", myList[position].text)
            intent.putExtra("image", myList[position].image)
            context.startActivity(intent)
        }
    }

    /**
     * The row count follows myList.size, so an empty list gives no rows.
     */
    override fun getItemCount(): Int {
        return myList.size
    }

}
