/*
 * Collects a new client record from a form and uploads it to the server as a multipart request. On
 * creation the screen starts an asynchronous district fetch and fills the type and payment
 * spinners from fixed arrays. Listeners copy each spinner choice, the picked date and the picked
 * image path into fields. When the add button is pressed, addDealer checks three required text
 * fields, turns those fields and the current edit texts into request parts, and enqueues the
 * upload; a success status closes the screen. Opening the gallery first goes through a runtime
 * permission check, and a granted request retries the pick.
 */
package com.belnotro.marketing.activity

import android.Manifest
import android.app.DatePickerDialog
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.District
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.utils.MyPref
import com.belnotro.marketing.utils.URIPathHelper
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.io.File
import java.util.Calendar

class DealerAddActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    /**
     * District id sent with the form. It stays 0 until the district spinner reports a selection,
     * and choosing the prompt entry at index 0 also gives 0.
     */
    var districtId: Int = 0
    /**
     * Parallel to districtIDArray: position i of the names matches position i of the ids, so one
     * spinner position indexes both lists.
     */
    var districtNameArray = ArrayList<String>()
    var districtIDArray = ArrayList<String>()
    /**
     * Equals the selected position in typeList, so 0 means the "Type" prompt entry is still
     * selected; it is sent as text in the request.
     */
    var typeId : Int = 0
    var typeOfPaymentId : Int = 0
    /**
     * Path resolved from the picked image URI. While it is null, addDealer sends an empty document
     * part instead of a file.
     */
    private var filePath: String? = null
    /**
     * Joining date as year-month-day with two-digit month and day. It stays null until a date is
     * picked, and date.toString() then sends the text "null".
     */
    private var date: String? =null
    /**
     * Entry 0 is a prompt label, and the spinner position is sent as the id, so reordering these
     * entries changes the ids the server receives.
     */
    private var typeList= arrayOf("Type","Dealer","Non-Dealer","Customer")
    private var typeOfPaymentList= arrayOf("Type of Payment","Cash","Cheque","Online")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_dealer)

        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.hide()
        myPref= MyPref(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
           onBackPressedDispatcher.onBackPressed()
        }
        // Runs asynchronously, so the district spinner is filled later in the network callback
        // while the rest of the form is already usable.
        getDistrictList()
        var typeListAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, typeList)
        typeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.typeSpinner).adapter = typeListAdapter
        var paymentListAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, typeOfPaymentList)
        paymentListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.typeOfPaymentSpinner).adapter = paymentListAdapter

        findViewById<Spinner>(R.id.typeSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Each position maps to the same number, so typeId always equals the selected
                // position, 0 to 3.
                when (position) {
                    0 -> {
                        typeId=0
                    }
                    1 -> {
                        typeId=1
                    }
                    2 -> {
                        typeId=2
                    }
                    3 -> {
                        typeId=3
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        findViewById<Spinner>(R.id.typeOfPaymentSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // As with the type spinner, typeOfPaymentId always equals the selected position,
                // so 0 is the prompt entry.
                when (position) {
                    0 -> {
                        typeOfPaymentId=0
                    }
                    1 -> {
                        typeOfPaymentId=1
                    }
                    2 -> {
                        typeOfPaymentId=2
                    }
                    3 -> {
                        typeOfPaymentId=3
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }


        findViewById<ImageView>(R.id.imgDocument).setOnClickListener {
            selectImageFromGallery()
        }
        findViewById<TextView>(R.id.tvAddDealer).setOnClickListener {
           addDealer()
        }

        findViewById<RelativeLayout>(R.id.dateLayout).setOnClickListener {
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)
            // The dialog opens on today's date and its callback pads day and month to two digits;
            // for example dayOfMonth 5 and monthOfYear 2 store "year-03-05" and display
            // "05-03-year".
            val dpd = DatePickerDialog(this, R.style.DialogTheme, { view, year, monthOfYear, dayOfMonth ->
                var myDay: String
                myDay = if (dayOfMonth < 10) {
                    "0$dayOfMonth"
                } else {
                    dayOfMonth.toString() + ""
                }

                // DatePickerDialog months are zero-based, so 1 is added before padding.
                var month = monthOfYear + 1
                var myMonth: String
                myMonth = if (month < 10) {
                    "0" + month
                } else {
                    month.toString() + ""
                }
                date="$year-$myMonth-$myDay"
                findViewById<TextView>(R.id.tvDate).text= "$myDay-$myMonth-$year"
            }, year, month, day)

            // Avoids showing the same dialog twice if it is already on screen.
            if (!dpd.isShowing) {
                dpd.show()
            }
        }

    }



    private fun addDealer() {

        // The chain stops at the first empty required field and marks only that one with an error.
        // GST number, center, deposit and remarks may be sent empty.
        if (findViewById<EditText>(R.id.edtFullName).text.length == 0) {
            findViewById<EditText>(R.id.edtFullName).error = "Name is Required"
        } else if (findViewById<EditText>(R.id.edtFirmName).text.length == 0) {
            findViewById<EditText>(R.id.edtFirmName).error = "Firm is Require"
        } else if (findViewById<EditText>(R.id.edtPhoneNumber).text.length == 0) {
            findViewById<EditText>(R.id.edtPhoneNumber).error = "Phone No is Require"
        }
        else if (findViewById<EditText>(R.id.edtFullName).text.length > 0 &&  findViewById<EditText>(R.id.edtFirmName).text.length > 0 && findViewById<EditText>(R.id.edtPhoneNumber).text.length > 0 )  {
            // Both callbacks below dismiss this dialog.
            myPref.myProgressDialogShow()
            var documentPart: MultipartBody.Part? = null
            // A picked file becomes a part named "document" that carries the file's own name.
            if (filePath != null) {
                val file = File(filePath!!)
                val aImage: RequestBody =
                    RequestBody.create(MediaType.parse("application/json"), file)
                documentPart = MultipartBody.Part.createFormData(
                    "document", file.name, aImage
                )
            } else {
                // For the scenario when file is not picked, you may create an empty part
                val emptyFile = RequestBody.create(MediaType.parse("application/json"), "")
                // The part keeps the name "document" but has an empty filename and an empty body.
                documentPart = MultipartBody.Part.createFormData(
                    "document", "",emptyFile
                )
            }
            // A client and a service instance are obtained on every submission.
            var retrofit = ApiClient.getClient()!!
            var api = retrofit.create(Api::class.java)
            // Both ids are read from preferences and converted to strings; they are not checked
            // before sending.
            val uid: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    myPref.getPref(myPref.UID).toString()
                )

            val userId: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                   myPref.getPref(myPref.USER_ID).toString()
                )

            val type: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    typeId.toString()
                )

            val clientName: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    findViewById<EditText>(R.id.edtFullName).text.toString()
                )
            val firmName: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    findViewById<EditText>(R.id.edtFirmName).text.toString()
                )

            val gstNo: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    findViewById<EditText>(R.id.edtGSTNo).text.toString()
                )
            val phoneNumber: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    findViewById<EditText>(R.id.edtPhoneNumber).text.toString()
                )
            val center: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    findViewById<EditText>(R.id.edtCenter).text.toString()
                )
            val district: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    districtId.toString()
                )
            val jDate: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    date.toString()
                )
            val securityDeposit: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    findViewById<EditText>(R.id.edtSecurityDeposit).text.toString()
                )
            val typeOfPayment: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    typeOfPaymentId.toString()
                )
            val remark: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json"),
                    findViewById<EditText>(R.id.edtRemarks).text.toString()
                )
            // Arguments are positional and must follow the parameter order of Api.addDealer; note
            // that securityDeposit comes before jDate here.
            val call = api.addDealer(
                /* 1 */ uid,
                /* 2 */ userId,
                /* 3 */ type,
                /* 4 */ clientName,
                /* 5 */ firmName,
                /* 6 */ gstNo,
                /* 7 */ phoneNumber,
                /* 8 */ center,
                /* 9 */ district,
                /* 10 */ securityDeposit,
                /* 11 */ jDate,
                /* 12 */ typeOfPayment,
                /* 13 */ remark,
                /* 14 */ documentPart
            )
            // Retrofit on Android delivers these callbacks on the main thread, so they can touch
            // views and show toasts directly.
            call.enqueue(object : Callback<InsertModel> {
                override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                    myPref.myProgressDialogDismiss()
                    // A null body (an error status) goes to onFailure.
                    var insert: InsertModel = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES_Dealer", insert.toString())
                    // Status 1 shows the server message and closes the screen. Any other status
                    // shows the message and keeps the form filled so it can be corrected and
                    // resent.
                    if (insert.status==1){
                        Toast.makeText(applicationContext, response.body()!!.message, Toast.LENGTH_SHORT)
                            .show()

                        finish()
                    }else{
                        Toast.makeText(applicationContext, response.body()!!.message, Toast.LENGTH_SHORT)
                            .show()
                    }

                }

                // Reached for network errors and, through onResponse, for a null body. On that
                // second path the progress dialog has already been dismissed once.
                override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                    Log.d("RES_Dealer_error", t.toString())
                    Toast.makeText(
                        applicationContext, "Failed to load data",
                        Toast.LENGTH_LONG
                    ).show()
                    myPref.myProgressDialogDismiss()
                }

            })


        }


    }
    /**
     * Registered as a property initializer so that registration happens before the activity
     * starts, as the Activity Result API requires.
     */
    private val pickImages = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
             // The helper converts the content URI to a file path that File and BitmapFactory can
             // read.
             filePath =
                URIPathHelper().getPath(this@DealerAddActivity, uri)
            // If decoding fails, decodeFile returns null and the preview is cleared, while
            // filePath keeps the path and is still uploaded.
            val bitmap = BitmapFactory.decodeFile(filePath.toString())
            findViewById<ImageView>(R.id.imgDocument).setImageBitmap(bitmap)

        }

    }

    private fun selectImageFromGallery() {
        // From API 33 (TIRAMISU), where READ_EXTERNAL_STORAGE is never granted, images need
        // READ_MEDIA_IMAGES.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_IMAGES
        else
            Manifest.permission.READ_EXTERNAL_STORAGE
        val permissionCheck = ActivityCompat.checkSelfPermission(
            this,
            permission
        )
        // With permission, the picker opens for any image type. Without it, the permission is
        // requested with code 1, which onRequestPermissionsResult matches.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            pickImages.launch("image/*")
        } else {
            ActivityCompat.requestPermissions(
                this@DealerAddActivity,
                arrayOf(permission),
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
        // Only the first result is checked because exactly one permission is requested. A denial
        // does nothing, so the user has to tap the image again to be asked again.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectImageFromGallery()
        }
    }

    private fun getDistrictList() {
        // Both callbacks below dismiss this dialog.
        myPref.myProgressDialogShow()
        var retrofit = ApiClient.getClient()!!
        val api = retrofit.create(Api::class.java)
        val call = api.getDistrictList()
        call.enqueue(object : Callback<District> {
            override fun onResponse(call: Call<District>, response: Response<District>) {
                myPref.myProgressDialogDismiss()
                // A null body goes to onFailure. An empty list leaves the spinner unset and
                // districtId at 0.
                val list = response.body() ?: return onFailure(call, HttpException(response))
                if (list.isNotEmpty()) {
                    // The prompt entry at index 0 with id "0" keeps names and ids aligned with
                    // spinner positions, so picking the prompt resets districtId to 0.
                    districtNameArray.add("Select District")
                    districtIDArray.add("0")
                    for (i in list.indices) {
                        districtNameArray.add(list[i].name)
                        // Ids are kept as strings and parsed only when a district is selected.
                        districtIDArray.add(list[i].id)
                    }
                    val adapter = ArrayAdapter(
                        applicationContext,
                        android.R.layout.simple_spinner_item,
                        districtNameArray
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(R.id.districtSpinner).adapter = adapter

                    (findViewById<Spinner>(R.id.districtSpinner)).onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Position 2 selects the second district from the server, since index
                            // 0 is the prompt. toInt throws NumberFormatException if an id from
                            // the server is not an integer.
                            districtId = districtIDArray[position].toInt()

                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }
                    }

                }

            }

            // A failure only shows a toast. The district spinner stays empty, and districtId stays
            // 0 for the submission.
            override fun onFailure(call: Call<District>, t: Throwable) {
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                myPref.myProgressDialogDismiss()
            }
        })
    }
}
