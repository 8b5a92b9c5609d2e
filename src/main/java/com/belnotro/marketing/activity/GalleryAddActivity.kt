/*
 * Lets the user pick one image from the device and type a name, then uploads both to the server as
 * a multipart request along with two values read from MyPref. Tapping the add area checks the
 * media permission and either opens the system content picker or asks for the permission, and a
 * grant re-enters the same check. The picker callback stores a file path and previews the decoded
 * bitmap. Submit validates the name and that path, shows a progress dialog and sends the call
 * asynchronously, closing the screen only when the server reports status 1.
 */
package com.belnotro.marketing.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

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

class GalleryAddActivity : AppCompatActivity() {

    /**
     * Created in onCreate before any click listener is set, so every handler below can use it.
     */
    lateinit var myPref: MyPref
    /**
     * Null until the picker returns an image; submit refuses to upload while it is null.
     */
    private var filePath:String?=null

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the result API requires; a cancelled pick delivers null and leaves the previous path and
     * preview untouched.
     */
    private val pickImages = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ){
        uri ->
        if (uri!=null){
            filePath = URIPathHelper().getPath(this@GalleryAddActivity,uri)
            val bitmap=BitmapFactory.decodeFile(filePath.toString())
            findViewById<ImageView>(R.id.imgGallery).setImageBitmap(bitmap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery_add)

        supportActionBar!!.hide()
        myPref = MyPref(this@GalleryAddActivity)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<RelativeLayout>(R.id.imgAddImage).setOnClickListener {
            selectImageFromGallery()
        }

        findViewById<TextView>(R.id.tvGallerySubmit).setOnClickListener {
            addGalleryImage()
        }
    }

    private fun addGalleryImage() {
        // Checks run in order: a blank name sets a field error first, then a missing image shows a
        // toast; the last branch also needs a non-empty path, so an empty path does nothing.
        if (findViewById<EditText>(R.id.edtName).text.isEmpty()){
            findViewById<EditText>(R.id.edtName).error="Name is Required"
        }else if(filePath==null){
            Toast.makeText(applicationContext,"Please Select Image", Toast.LENGTH_SHORT).show()
        }else if(findViewById<EditText>(R.id.edtName).text.isNotEmpty() && this.filePath!!.isNotEmpty() ){

            myPref.myProgressDialogShow()

            val file = File(this.filePath!!)
            // The chosen file becomes the body of the form part named gallery, sent under its own
            // file name.
            val fileBody = RequestBody.create(MediaType.parse("application/json"), file)
            val photoPart = MultipartBody.Part.createFormData("gallery", file.name, fileBody)

            val api = ApiClient.getClient()!!.create(Api::class.java)

            // Arguments are positional and must follow addGallery's parameter order: UID, USER_ID,
            // name, then the image part; a missing preference is sent as the text "null" through
            // toString.
            api.addGallery(
                RequestBody.create(
                    MediaType.parse("application/json"),
                    myPref.getPref<String?>(myPref.UID).toString()
                ),
                RequestBody.create(
                    MediaType.parse("application/json"),
                    myPref.getPref<String?>(myPref.USER_ID).toString()
                ),
                RequestBody.create(MediaType.parse("application/json"), findViewById<EditText>(R.id.edtName).text.toString()),
                photoPart
            ).enqueue(object : Callback<InsertModel?> {
                override fun onResponse(
                    call: Call<InsertModel?>,
                    response: Response<InsertModel?>
                ) {
                    myPref.myProgressDialogDismiss()
                    // A null body, as Retrofit gives for non-success HTTP codes, is wrapped in
                    // HttpException and handed to onFailure so one path reports the error.
                    if (response.body() == null) return onFailure(call, HttpException(response))
                    // Only status 1 closes the screen; any other status shows the server message
                    // and keeps the form open for another try.
                    if (response.body()!!.status == 1) {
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
        // The same version test chooses the permission both here and in the request below, so the
        // check and the request concern the same permission.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_IMAGES
        else
            Manifest.permission.WRITE_EXTERNAL_STORAGE

        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            pickImages.launch("image/*")
        } else {
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            else
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

            // Request code 1 is what onRequestPermissionsResult matches to resume the pick.
            ActivityCompat.requestPermissions(this, permissions, 1)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read since one permission is requested; on grant the method
        // re-runs, now passes the check and launches the picker, while a denial leaves the screen
        // as it is.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectImageFromGallery()
        }
    }
}
