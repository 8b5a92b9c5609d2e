/*
 * A registration screen that loads districts from the server into a multi-select spinner and
 * submits the user's details. getDistrictList fills two parallel name and ID lists, and the
 * spinner listener turns the chosen indices into a comma-separated ID string held in districtId.
 * The register button checks the name, mobile, email and district fields in order, then sends a
 * register request. A response with status 1 opens the login screen and closes this one. Any other
 * response, or a failure, shows a toast and leaves the user here.
 */
package com.belnotro.marketing.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.District
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.others.MultiSelectSpinner
import com.belnotro.marketing.utils.MyPref
import kotlinx.android.synthetic.main.activity_register.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ActivityRegister : AppCompatActivity() {
    /**
     * Assigned in onCreate before any click can happen, and used to show and hide the progress
     * dialog around the register call.
     */
    lateinit var myPref : MyPref
    /**
     * Filled in step with districtIDArray, so a spinner index picks the matching ID at the same
     * position in both lists.
     */
    var  districtNameArray = ArrayList<String?>()
    var  districtIDArray = ArrayList<String?>()
    /**
     * Stays empty until the user selects a district, and the empty value is what makes the
     * register click stop with a toast.
     */
    var districtId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        supportActionBar!!.hide()
        tvVersion.text = "V."+ "6.0"
        myPref = MyPref(this)


        // The request runs asynchronously, so the spinner has no items until the response arrives.
        getDistrictList()

        tvSignIn.setOnClickListener {
            startActivity(Intent(this@ActivityRegister, ActivityLogin::class.java))
        }
          relRegister.setOnClickListener {
            // The checks run in order and stop at the first failure, so only one field shows an
            // error per click.
            if (edtName.text.isEmpty()){
                edtName.error = "Full Name is Required"
            }else if (edtMobile.text.isEmpty()){
                edtMobile.error= "Phone Number is Require"
            }else if (edtEmail.text.isEmpty()){
                edtEmail.error= "Email is Require"
            }else if (districtId!!.isEmpty()){
                Toast.makeText(applicationContext,"Please Select District",Toast.LENGTH_LONG).show()
            }else if (!isEmailValid(edtEmail.text.toString())){
                edtEmail.error = "Enter Valid Email Id"
            }else{

                if (edtName.text.length >0) {
                    if (edtMobile.text.length > 0) {
                        if (edtEmail.text.length > 0) {
                            if (districtId!!.length > 0) {
                                // Shown before the request is queued and dismissed in both
                                // onResponse and onFailure.
                                myPref.myProgressDialogShow()
                                ApiClient.getClient()!!.create(Api::class.java).register(
                                    edtName.text.toString(),
                                    edtMobile.text.toString(),
                                    edtEmail.text.toString(),
                                    districtId.toString(),
                                ).enqueue(object : Callback<InsertModel> {
                                    override fun onResponse(
                                        call: Call<InsertModel>,
                                        response: Response<InsertModel>
                                    ) {
                                        myPref.myProgressDialogDismiss()
                                        // When there is no body, the call is passed to onFailure
                                        // wrapped in an HttpException, so the user sees the same
                                        // failure toast as for a network error.
                                        val beans = response.body() ?: return onFailure(call, HttpException(response))
                                        Log.d("RES_Register", beans.toString())

                                        // Only status 1 counts as success, and the server's
                                        // message is shown in both branches.
                                        if (beans.status == 1) {
                                            Toast.makeText(
                                                applicationContext,
                                                "" + beans.message,
                                                Toast.LENGTH_LONG
                                            ).show()


                                            val i = Intent(applicationContext,ActivityLogin::class.java)
                                            startActivity(i)
                                            // Finishing removes this screen, so pressing back from
                                            // login does not return to the filled-in form.
                                            finish()

                                        } else {
                                            Toast.makeText(
                                                applicationContext,
                                                "" + beans.message,
                                                Toast.LENGTH_LONG
                                            ).show()

                                        }
                                    }


                                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                                        myPref.myProgressDialogDismiss()
                                        Log.d("RES", t.toString())
                                        Toast.makeText(applicationContext,"Failed to load data", Toast.LENGTH_LONG)
                                            .show()

                                    }

                                })
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Appends each district's name and id to the shared lists and attaches the selection listener
     * only when the list has entries.
     */
    private fun getDistrictList() {
        ApiClient.getClient()!!.create(Api::class.java)
            .getDistrictList()
            .enqueue(object : Callback<District> {
                override fun onResponse(
                    call: Call<District>,
                    response: Response<District>
                ) {
                    val beans = response.body() ?: return onFailure(call, HttpException(response))

                    // With an empty list the spinner gets no items, so districtId stays empty and
                    // registration cannot go past the district check.
                    if (beans.isNotEmpty()) {
                        for (i in 0 until beans.size) {
                            districtNameArray.add(beans[i].name)
                            districtIDArray.add(beans[i].id)
                        }

                        districtSpinner.setItems(districtNameArray)

                        districtSpinner.setListener(object : MultiSelectSpinner.OnMultipleItemsSelectedListener {
                            override fun selectedIndices(indicesID: MutableList<Int>?) {
                                Log.d("District_multiple_id", indicesID.toString())
                                // Cleared on every callback so the string is rebuilt from the full
                                // current selection instead of growing with each change.
                                districtId = ""
                                // Join the selected district IDs into a comma-separated string
                                for (i in indicesID!!.indices) {
                                    // Only the last index skips the trailing comma. For example,
                                    // indices [0, 2] with IDs ["5","9","12"] give "5," and then
                                    // "5,12". An empty selection leaves the string empty.
                                    districtId = if (i == indicesID.size - 1) {
                                        districtId+districtIDArray[indicesID[i]]
                                    } else {
                                        districtId+districtIDArray[indicesID[i]]+","
                                    }
                                }
                                Log.d("District_multiple_id", districtId.toString())
                            }

                            override fun selectedStrings(strings: MutableList<String>?) {
                                Log.d("District_multiple_name", strings.toString())
                            }
                        })
                    }


                }

                // No retry is attempted, so the spinner stays empty for the rest of this screen's
                // life.
                override fun onFailure(call: Call<District>, t: Throwable) {

                    Toast.makeText(applicationContext,"Failed to load data", Toast.LENGTH_LONG)
                        .show()

                }
            })

    }


    fun isEmailValid(email: CharSequence?): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
