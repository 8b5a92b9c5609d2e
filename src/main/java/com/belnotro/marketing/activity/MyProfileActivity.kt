/*
 * Shows the signed-in user's stored profile and lets them change their name, districts and photo,
 * then submits the change as a multipart request. onCreate fills the fields from MyPref, and
 * getDistrictList then loads districts in the background and maps the stored comma-separated id
 * string onto names in the multi-select spinner. Tapping the photo button checks permission and
 * opens the content picker, whose result sets filePath. Update sends the form fields plus an image
 * part, which is empty when no photo was picked. On status 1, apiCall reloads the home data,
 * rewrites or clears the stored profile and closes the screen.
 */
package com.belnotro.marketing.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.AddInquiryModel
import com.belnotro.marketing.model.District
import com.belnotro.marketing.model.HomeModel
import com.belnotro.marketing.others.MultiSelectSpinner
import com.belnotro.marketing.utils.MyPref
import com.belnotro.marketing.utils.URIPathHelper

import java.io.File

import kotlinx.android.synthetic.main.my_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MyProfileActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    /**
     * Parallel to districtIDArray: the name at index i belongs to the id at the same index, which
     * is how ids and names are translated both ways.
     */
    var districtNameArray = ArrayList<String>()
    var districtIDArray = ArrayList<String>()
    /**
     * Comma-separated district ids such as "3,7", read from prefs in onCreate, rebuilt by the
     * spinner listener and sent as the district field on update.
     */
    var districtId: String? = ""
    var districtSelectedNameArray = ArrayList<String>()
    /**
     * Stays null until the picker returns an image, and the update handler uses this to choose
     * between the real and the empty image part.
     */
    private var filePath: String? = null
    private val pickImages =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                // Resolves the content URI to a file path so it can be decoded for the preview and
                // later uploaded as a File.
                filePath = URIPathHelper().getPath(this, uri)
                val bitmap = BitmapFactory.decodeFile(filePath.toString())
                imgGallery.setImageBitmap(bitmap)
            }
        }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_profile)
        supportActionBar!!.hide()
        myPref = MyPref(this)
        // EditText.text takes an Editable, so stored strings are wrapped through Editable.Factory.
        edtCode.text = Editable.Factory.getInstance().newEditable(myPref.getPref(myPref.USER_CODE))
        edtName.text = Editable.Factory.getInstance().newEditable(myPref.getPref(myPref.NAME))
        // The +91 prefix is for display only; the field is disabled below, so this text is never
        // sent.
        edtPhoneNumber.text =
            Editable.Factory.getInstance().newEditable("+91 " + myPref.getPref(myPref.MOBILE))
        if (!myPref.getPref(myPref.IMAGE).isNullOrEmpty()) {
            Glide.with(applicationContext)
                .load(myPref.getPref(myPref.IMAGE))
                .thumbnail(Glide.with(applicationContext).load(R.drawable.loading_static))
                .into(imgGallery)
        }
        // Read before getDistrictList starts, so the preselection in its callback uses the stored
        // ids.
        districtId = myPref.getPref(myPref.DISTRICT)
        edtPhoneNumber.isEnabled = false
        edtCode.isEnabled = false
        // Runs asynchronously, so the spinner stays empty until the district response arrives.
        getDistrictList()

        imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        addImage.setOnClickListener {
            selectImageFromGallery()
        }

        tvUpdate.setOnClickListener {
            // Null when no photo was picked, which makes body null and selects the empty-image
            // branch below.
            val file = filePath?.let { path -> File(path) }

            val requestFile = file?.let { RequestBody.create(MediaType.parse("application/json"), it) }
            // Puts the file under the form field name "image", using the file's own name as the
            // filename.
            val body = requestFile?.let { part ->
                file?.name?.let { name ->
                    MultipartBody.Part.createFormData("image", name, part)
                }
            }

            // No image picked: send an empty image part
            if (body == null) {
                // An empty part with an empty filename still fills the image parameter of
                // updateProfile, so both branches make the same call.
                val emptyBody = RequestBody.create(MediaType.parse("application/json"), "")
                val part = MultipartBody.Part.createFormData("image", "", emptyBody)
                myPref.myProgressDialogShow()
                val retrofitData = ApiClient.getClient()!!.create(Api::class.java)
                // Each text field is sent as its own RequestBody part alongside the image part.
                val uid = RequestBody.create(MediaType.parse("application/json"), "${myPref.getPref(myPref.UID)}")
                val userId = RequestBody.create(MediaType.parse("application/json"), "${myPref.getPref(myPref.USER_ID)}")
                val name = RequestBody.create(MediaType.parse("application/json"), edtName.text.toString())
                // Carries the spinner's selection, or the stored value when the user never changed
                // it.
                val distId = RequestBody.create(MediaType.parse("application/json"), districtId)
                retrofitData.updateProfile(uid, userId, name, distId, part)
                    .enqueue(object : Callback<AddInquiryModel?> {
                        @SuppressLint("SetTextI18n")
                        override fun onResponse(
                            call: Call<AddInquiryModel?>,
                            response: Response<AddInquiryModel?>
                        ) {
                            myPref.myProgressDialogDismiss()
                            // A missing body, as with a non-2xx response, is routed into onFailure
                            // so the user still gets the failure toast.
                            val myResponse = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES", myResponse.toString())
                            // Only status 1 counts as success; any other status just shows the
                            // server's message and leaves the screen open.
                            if (myResponse.status == 1) {
                                Toast.makeText(
                                    applicationContext, "${myResponse.message}",
                                    Toast.LENGTH_LONG
                                ).show()
                                // Refreshes the stored profile from the server; apiCall then
                                // finishes this activity.
                                apiCall()
                            } else {
                                Toast.makeText(
                                    applicationContext, "${myResponse.message}",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onFailure(call: Call<AddInquiryModel?>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES", t.toString())
                            Toast.makeText(
                                applicationContext, "Failed to load data",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
            } else {
                // Same request as the branch above, but with the picked file as the image part.
                myPref.myProgressDialogShow()
                val retrofitData = ApiClient.getClient()!!.create(Api::class.java)
                val uid = RequestBody.create(MediaType.parse("application/json"), "${myPref.getPref(myPref.UID)}")
                val userId = RequestBody.create(MediaType.parse("application/json"), "${myPref.getPref(myPref.USER_ID)}")
                val name = RequestBody.create(MediaType.parse("application/json"), edtName.text.toString())
                val distId = RequestBody.create(MediaType.parse("application/json"), districtId)
                retrofitData.updateProfile(uid, userId, name, distId, body)
                    .enqueue(object : Callback<AddInquiryModel?> {
                        @SuppressLint("SetTextI18n")
                        override fun onResponse(
                            call: Call<AddInquiryModel?>,
                            response: Response<AddInquiryModel?>
                        ) {
                            myPref.myProgressDialogDismiss()
                            val myResponse = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES", myResponse.toString())
                            if (myResponse.status == 1) {
                                Toast.makeText(
                                    applicationContext, "${myResponse.message}",
                                    Toast.LENGTH_LONG
                                ).show()
                                apiCall()
                            } else {
                                Toast.makeText(
                                    applicationContext, "${myResponse.message}",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onFailure(call: Call<AddInquiryModel?>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES", t.toString())
                            Toast.makeText(
                                applicationContext, "Failed to load data",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
            }
        }
    }

    /**
     * Fetches all districts, fills the parallel name and id lists, and sets up the spinner with
     * the stored districts preselected and a listener that rewrites districtId.
     */
    private fun getDistrictList() {
        val retrofitData = ApiClient.getClient()!!.create(Api::class.java)
        retrofitData.getDistrictList().enqueue(object : Callback<District?> {
            override fun onResponse(call: Call<District?>, response: Response<District?>) {
                val myResponse = response.body() ?: return onFailure(call, HttpException(response))
                // An empty list leaves the spinner without items or a listener, so districtId
                // keeps its stored value.
                if (myResponse.isNotEmpty()) {
                    myResponse.also {
                        // Appends to the existing lists; this is only called once, from onCreate,
                        // so the lists are not duplicated.
                        for (i in it.indices) {
                            districtNameArray.add(it[i].name)
                            districtIDArray.add(it[i].id)
                        }
                    }
                    // Example: districtId "3,7" with ids ["1","3","5"] gives index 1 for "3", so
                    // names[1] is preselected; "7" is not found and is skipped.
                    for (item in districtId!!.split(",")) {
                        val index = districtIDArray.indexOf(item)
                        if (index >= 0) {
                            districtSelectedNameArray.add(districtNameArray[index])
                        }
                    }
                    // Items must be set before setSelection so the selected names can be matched
                    // against them.
                    findViewById<MultiSelectSpinner>(R.id.districtSpinner).setItems(districtNameArray)
                    findViewById<MultiSelectSpinner>(R.id.districtSpinner).setSelection(
                        districtSelectedNameArray,
                    )
                    findViewById<MultiSelectSpinner>(R.id.districtSpinner).setListener(object : MultiSelectSpinner.OnMultipleItemsSelectedListener {
                        // Rebuilds districtId as a comma-separated list of the selected ids
                        override fun selectedIndices(indices: MutableList<Int>?) {
                            Log.d("District_multiple_id", indices.toString())
                            // Example: indices [0,2] with ids ["1","3","5"] build "1," and then
                            // "1,5". No comma follows the last id, and an empty selection leaves
                            // "".
                            districtId = ""
                            for (i in indices!!.indices) {
                                districtId = if (i == indices.size - 1) {
                                    districtId + districtIDArray[indices[i]]
                                } else {
                                    "${districtId + districtIDArray[indices[i]]},"
                                }
                            }
                        }

                        override fun selectedStrings(strings: MutableList<String>?) {
                            Log.d("District_multiple_name", strings.toString())
                        }
                    })
                }
            }

            override fun onFailure(call: Call<District?>, t: Throwable) {
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Launches the image picker if the media permission is held, otherwise asks for it. On API 33
     * and later that is READ_MEDIA_IMAGES, earlier WRITE_EXTERNAL_STORAGE, requested with code 1.
     */
    private fun selectImageFromGallery() {
        if (ActivityCompat.checkSelfPermission(
                this,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) android.Manifest.permission.READ_MEDIA_IMAGES else android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            pickImages.launch("image/*")
        } else {
            ActivityCompat.requestPermissions(
                this,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES) else arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 matches the request in selectImageFromGallery. On a grant it calls that method
        // again, which now opens the picker; a denial does nothing.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImageFromGallery()
            }
        }
    }

    /**
     * Loads home data for the stored user, then either signs the user out when the account is
     * inactive or stores the returned profile values. Both outcomes finish this screen.
     */
    internal fun apiCall() {
        myPref.myProgressDialogShow()
        val retrofitData = ApiClient.getClient()!!.create(Api::class.java)
        retrofitData.home("${myPref.getPref(myPref.USER_ID)}","${myPref.getPref(myPref.UID)}")
            .enqueue(object : Callback<HomeModel?> {
                override fun onResponse(call: Call<HomeModel?>, response: Response<HomeModel?>) {
                    myPref.myProgressDialogDismiss()
                    val myResponse = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES_home", myResponse.toString())
                    // An is_active of "0" clears the stored identity and sends the user to login.
                    if (myResponse.is_active == "0") {
                        myPref.setPref(myPref.USER_ID, null)
                        myPref.setPref(myPref.UID, null)
                        myPref.setPref(myPref.USER_CODE, null)
                        myPref.setPref(myPref.NAME, null)
                        myPref.setPref(myPref.MOBILE, null)
                        myPref.setPref(myPref.DISTRICT, null)
                        val i = Intent(this@MyProfileActivity, ActivityLogin::class.java)
                        // These flags start login in a fresh task so Back cannot return to the
                        // signed-out screens.
                        i.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        startActivity(i)
                        finish()
                    } else {
                        // Storing these lets other screens reading MyPref show the updated name,
                        // code, districts and image.
                        myPref.setPref(myPref.NAME, myResponse.name)
                        myPref.setPref(myPref.USER_CODE, myResponse.userCode)
                        myPref.setPref(myPref.DISTRICT, myResponse.district_id)
                        myPref.setPref(myPref.IMAGE, myResponse.image)
                        finish()
                    }
                }

                override fun onFailure(call: Call<HomeModel?>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Log.d("RES_home_error", t.toString())
                    // Shows the throwable's own text, unlike the fixed message used by the other
                    // failure handlers.
                    Toast.makeText(applicationContext, "$t", Toast.LENGTH_LONG).show()
                }
            })
    }
}
