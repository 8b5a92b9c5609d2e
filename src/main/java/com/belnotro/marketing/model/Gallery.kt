package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * Extends ArrayList so Gson reads a top-level JSON array directly.
 */
class Gallery : ArrayList<Gallery.GalleryItem>(){
    /**
     * image is the URL the picture is served back from.
     */
    data class GalleryItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("text")
        val text: String,
        @SerializedName("image")
        val image: String
    )
}
