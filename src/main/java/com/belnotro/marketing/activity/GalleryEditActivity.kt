/*
 * Edits or deletes an existing gallery entry using the same layout as the add screen. The
 * launching intent supplies id, text and image extras: the name field and image preview are filled
 * from them, the delete button is shown and the title and submit labels switch to update wording.
 * Submitting sends the stored UID and USER_ID, the entry id and the name, with either a newly
 * picked image file or an empty image part when none was picked. Delete first asks for
 * confirmation, then calls deleteGallery; both server calls show a progress dialog and close the
 * screen only on status 1.
 */
package com.belnotro.marketing.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.utils.MyPref
import com.belnotro.marketing.utils.URIPathHelper

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class GalleryEditActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener is attached; the pick, update and delete handlers all
     * read preferences through it.
     */
    lateinit var myPref: MyPref
    /**
     * Stays null unless the user picks a new image, which is how the update decides whether to
     * send a file.
     */
    private var filePath:String?=null
    /**
     * Entry id taken from the intent, sent with both the update and the delete requests.
     */
    var id = ""
    /**
     * A cancelled pick returns null and keeps the Glide-loaded image and any earlier path.
     */
    private val pickImages = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ){
        uri ->
        if (uri!=null){
            filePath = URIPathHelper().getPath(this@GalleryEditActivity,uri)
            val bitmap= BitmapFactory.decodeFile(filePath.toString())
            findViewById<ImageView>(R.id.imgGallery).setImageBitmap(bitmap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery_add)

        supportActionBar!!.hide()
        myPref = MyPref(this@GalleryEditActivity)

        // Any non-null intent enters edit mode, whether or not the extras are present.
        if(intent!=null){

            // getStringExtra returns null for an absent key, so a missing id extra becomes the
            // text "null" through toString.
            id = intent.getStringExtra("id").toString()
            val text = intent.getStringExtra("text")
            val image = intent.getStringExtra("image")

            findViewById<EditText>(R.id.edtName).text = Editable.Factory.getInstance().newEditable(text)

            // The stored image is loaded from the image extra with a static placeholder meanwhile;
            // a later pick replaces it with a local bitmap via setImageBitmap.
            Glide.with(applicationContext)
                .load(image)
                .apply(RequestOptions().placeholder(R.drawable.loading_static))
                .into(findViewById<ImageView>(R.id.imgGallery))

            findViewById<TextView>(R.id.tvGalleryDelete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.galleryToolbarTitle).text = getString(R.string.update_gallery)
            findViewById<TextView>(R.id.tvGallerySubmit).text = getString(R.string.update)
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<RelativeLayout>(R.id.imgAddImage).setOnClickListener {
            selectImageFromGallery()
        }

        findViewById<TextView>(R.id.tvGallerySubmit).setOnClickListener {
            updateGalleryImage()
        }

        findViewById<TextView>(R.id.tvGalleryDelete).setOnClickListener {

            // No only closes the dialog; Yes closes it and then starts the delete request.
            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()

                    myPref.myProgressDialogShow()

                    val apiInterface = ApiClient.getClient()!!.create(Api::class.java)

                    // Positional arguments to deleteGallery go USER_ID, UID, id, the reverse of
                    // the first two in updateGallery.
                    apiInterface.deleteGallery(myPref.getPref<String?>(myPref.USER_ID).toString(),myPref.getPref<String?>(myPref.UID).toString(), id).enqueue(object :
                        Callback<InsertModel?> {
                        override fun onResponse(call: Call<InsertModel?>, response: Response<InsertModel?>) {
                            myPref.myProgressDialogDismiss()
                            // A null body is turned into an HttpException and routed to onFailure,
                            // which dismisses the progress dialog again and shows the failure
                            // toast.
                            val list = response.body() ?: return onFailure(call, HttpException(response))

                            Log.d("RES_leave", list.toString())
                            if (list.status == 1) {
                                // Prefixing an empty string makes the text a String even when
                                // message is null, which then shows as "null".
                                Toast.makeText(applicationContext, ""+list.message, Toast.LENGTH_LONG).show()
                                finish()
                            }else{
                                Toast.makeText(applicationContext, ""+list.message, Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_leave_error", t.toString())
                            Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                        }
                    })

                }.show()



        }
    }

    private fun updateGalleryImage() {
        // Only the name is required here; unlike adding, the image may stay unchanged.
        if (findViewById<EditText>(R.id.edtName).text.isEmpty()){
            findViewById<EditText>(R.id.edtName).error="Name is Required"
        }else if(findViewById<EditText>(R.id.edtName).text.isNotEmpty()){

            myPref.myProgressDialogShow()

            var photoPart: MultipartBody.Part

            // With a picked file its contents go in the gallery part; otherwise the part is still
            // sent, with an empty file name and empty body, so the request always carries the same
            // five parts.
            if (this.filePath!=null){
                val file = File(this.filePath!!)
                val fileBody = RequestBody.create(MediaType.parse("application/json"), file)
                photoPart = MultipartBody.Part.createFormData("gallery", file.name, fileBody)
            }else{
                photoPart = MultipartBody.Part.createFormData("gallery", "",
                    RequestBody.create(MediaType.parse("application/json"), ""))

            }

            val api = ApiClient.getClient()!!.create(Api::class.java)

            // Parts are positional: UID, USER_ID, entry id, name, image, matching updateGallery's
            // parameter order.
            api.updateGallery(
                RequestBody.create(
                    MediaType.parse("application/json"),
                    myPref.getPref<String?>(myPref.UID).toString()
                ),
                RequestBody.create(
                    MediaType.parse("application/json"),
                    myPref.getPref<String?>(myPref.USER_ID).toString()
                ),
                RequestBody.create(MediaType.parse("application/json"), id),
                RequestBody.create(MediaType.parse("application/json"), findViewById<EditText>(R.id.edtName).text.toString()),
                photoPart
            ).enqueue(object : Callback<InsertModel?> {
                override fun onResponse(
                    call: Call<InsertModel?>,
                    response: Response<InsertModel?>
                ) {
                    myPref.myProgressDialogDismiss()
                    // Same null-body handling as delete: an HttpException is passed to onFailure.
                    val model = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES_Gallery", model.toString())
                    // Status 1 closes the screen; other statuses show the server message and leave
                    // the form open.
                    if (model.status == 1) {
                        Toast.makeText(applicationContext, response.body()!!.message, Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(applicationContext, response.body()!!.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<InsertModel?>, t: Throwable) {

                    Log.d("RES_Gallery-error", t.toString())
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                    myPref.myProgressDialogDismiss()
                }
            })
        }

    }

    private fun selectImageFromGallery() {
        // As on the add screen: from API 33 (TIRAMISU), where READ_EXTERNAL_STORAGE is never
        // granted, this asks for READ_MEDIA_IMAGES.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_IMAGES
        else
            Manifest.permission.READ_EXTERNAL_STORAGE
        // Once granted the picker opens straight away; otherwise the request with code 1 resumes
        // here through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            pickImages.launch("image/*")
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(permission),
                1
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, matching the single requested permission; a
        // denial does nothing further.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectImageFromGallery()
        }
    }
}
