/*
 * Builds a sales order in two steps. The first step picks a dealer and factory and adds product
 * rows through a dialog, and the second step takes the delivery location, remarks and two flags,
 * then submits. onCreate starts three asynchronous Retrofit loads. Each load fills a pair of
 * index-aligned name and id lists that begin with a placeholder whose id is "0", and each spinner
 * turns a selected position into an id through those lists. Product rows go into productArrayList
 * and are shown by ProductListAdapter, which calls back into productClicked to edit or remove a
 * row. Pressing Next serializes the rows to JSON with Gson and stores them in finalProductList,
 * which orderSubmitApi later sends with the other fields.
 */
package com.belnotro.marketing.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.belnotro.marketing.R
import com.belnotro.marketing.adapter.ProductListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.Dealer
import com.belnotro.marketing.model.Factory
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.model.Product
import com.belnotro.marketing.model.ProductList
import com.belnotro.marketing.others.SearchableSpinner
import com.belnotro.marketing.utils.MyPref

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class OrderAddActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    /**
     * Wraps productArrayList. It stays null until the first product is added or Next is pressed,
     * and productClicked and edit mode dereference it with !!.
     */
    private var product: ProductList? = null
    /**
     * Holds the order rows. New rows are appended here, and edits and removals go through
     * product.product.
     */
    private val productArrayList = ArrayList<ProductList.Product>()
    /**
     * Assigned only when a row is added, so edits and removals, which can happen only after an
     * add, find it initialized.
     */
    private lateinit var productListAdapter: ProductListAdapter
    /**
     * Set from the selected spinner position; 0 means the placeholder or nothing loaded. Next
     * refuses to continue while dealerId is 0.
     */
    var dealerId = 0
    var factoryId = 0
    var productId = 0
    /**
     * Holds 1 when the box is checked and 0 otherwise, and is sent as a string on submit.
     */
    private var checkBoxGSTValue = 0
    private var checkBoxExFactoryValue = 0
    var name: String? = ""
    /**
     * Holds the bag count and rate of the row last opened for editing. The add button also passes
     * them, but add mode never reads them.
     */
    private var noOfBags = ""
    private var rate = ""
    /**
     * Index of the row being edited; the update branch of productDialog overwrites this index.
     */
    private var pos = 0

    /**
     * Each name list is index-aligned with the id list below it, so position n in a spinner maps
     * to the id at index n. Index 0 holds the "Select ..." label with id "0".
     */
    var dealerNameArray: ArrayList<String?> = ArrayList<String?>()
    var dealerIDArray: ArrayList<String?> = ArrayList<String?>()
    var productNameArray: ArrayList<String?> = ArrayList<String?>()
    var productIDArray: ArrayList<String?> = ArrayList<String?>()
    var productName: String = ""
    var factoryNameArray: ArrayList<String?> = ArrayList<String?>()
    var factoryIDArray: ArrayList<String?> = ArrayList<String?>()
    /**
     * JSON of the rows, or "" when there are none. It is set only when Next is pressed, so a row
     * removed afterwards is still in it until Next is pressed again.
     */
    private var finalProductList: String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_add)

        supportActionBar!!.hide()
        myPref= MyPref(this)
        // The three loads run asynchronously and may finish in any order. Only the dealer load
        // shows and dismisses the progress dialog.
        getDealerList()
        getProductList()
        getFactoryList()

        // From the second step, going back returns to the product list step
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            if(findViewById<LinearLayout>(R.id.orderLayout2).visibility == View.VISIBLE){
                findViewById<LinearLayout>(R.id.orderLayout1).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.orderLayout2).visibility=View.GONE
                findViewById<LinearLayout>(R.id.nextLayout).visibility=View.VISIBLE
            }else{
                onBackPressedDispatcher.onBackPressed()
            }

        }

        findViewById<RelativeLayout>(R.id.addProduct).setOnClickListener {
            // Status "0" opens the dialog in add mode, which ignores the bag and rate arguments.
            productDialog(noOfBags ,rate ,"0")

        }

        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // Rebuilds the wrapper from the current rows before serializing. An empty list gives
            // "", so the branches below treat it as having no products.
            product= ProductList(productArrayList)
            val productJson = Gson().toJson(product)
            finalProductList = if (product!!.product.isEmpty()) "" else productJson.toString()
            // The dealer is checked before the products, so with neither set only the dealer
            // message appears.
            if(dealerId==0){
                Toast.makeText(applicationContext, "Please Select Dealer", Toast.LENGTH_SHORT).show()
            }else if(finalProductList !=""){
                if(dealerId!=0 && finalProductList!="" ){
                    findViewById<LinearLayout>(R.id.orderLayout1).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.orderLayout2).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.nextLayout).visibility=View.GONE
                }
            }else{
                Toast.makeText(applicationContext, "Please Add Atleast 1 product", Toast.LENGTH_LONG).show()
            }

        }

        findViewById<TextView>(R.id.tvOrderSubmit).setOnClickListener {
            orderSubmitApi()

        }

    }

    private fun orderSubmitApi() {
        Log.d("finalProductList" ,finalProductList)
        // A blank location puts an inline error on the field and nothing is sent.
        if(findViewById<EditText>(R.id.edtDeliveryLocation).text.isEmpty()){
            findViewById<EditText>(R.id.edtDeliveryLocation).error="Delivery Location is Require"
        }else{
         if(findViewById<EditText>(R.id.edtDeliveryLocation).text.isNotEmpty()){
             // Checkbox states are read at submit time, not when they are toggled.
             checkBoxGSTValue = if(findViewById<CheckBox>(R.id.checkBoxGST).isChecked) 1 else 0
             checkBoxExFactoryValue = if(findViewById<CheckBox>(R.id.checkBoxExFacory).isChecked) 1 else 0

             // Repeats the product check, because finalProductList is set only by Next.
             if (finalProductList != "") {
                 myPref.myProgressDialogShow()
                 // The arguments are positional: user id, uid, dealer id, location, today's date,
                 // remarks, GST flag, ex-factory flag and the product JSON.
                 ApiClient.getClient()!!.create(Api::class.java).addOrder(
                     myPref.getPref(myPref.USER_ID).toString() ,
                     myPref.getPref(myPref.UID).toString() ,
                     dealerId.toString() ,
                     findViewById<EditText>(R.id.edtDeliveryLocation).text.toString() ,
                     getCurrentDate() ,
                     findViewById<EditText>(R.id.edtRemarks).text.toString() ,
                     checkBoxGSTValue.toString() ,
                     checkBoxExFactoryValue.toString() ,
                     finalProductList ,
                 ).enqueue(object : Callback<InsertModel?> {
                     override fun onResponse(
                         call: Call<InsertModel?> ,
                         response: Response<InsertModel?> ,
                     ) {
                         myPref.myProgressDialogDismiss()
                         // A null body is routed to onFailure wrapped in an HttpException, so it
                         // gets the same toast as a network error.
                         val jsonModel: InsertModel = response.body() ?: return onFailure(call, HttpException(response))
                         Log.d("RES_order" ,jsonModel.toString())
                         // Only status 1 closes the screen. Any other status shows the server
                         // message and keeps the entered order for a retry.
                         if (jsonModel.status == 1) {
                             Toast.makeText(applicationContext, "" + jsonModel.message, Toast.LENGTH_LONG).show()
                             finish()
                         } else {
                             Toast.makeText(applicationContext, "" + jsonModel.message, Toast.LENGTH_LONG).show()
                         }
                     }

                     override fun onFailure(call: Call<InsertModel?> , t: Throwable) {
                         myPref.myProgressDialogDismiss()
                         Log.d("RES_order_error" ,t.toString())
                         Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                     }
                 })
             }else{
                 Toast.makeText(applicationContext, "Please Add Atleast 1 product", Toast.LENGTH_LONG).show()
             }
         }
        }
    }

    /**
     * Formats the current device time as a zero-padded year-month-day string using the default
     * locale.
     */
    private fun getCurrentDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd" ,Locale.getDefault())
        val currentDateandTime = sdf.format(Date())
        return currentDateandTime
    }


    private fun getDealerList() {
        myPref.myProgressDialogShow()
        ApiClient.getClient()!!.create(Api::class.java).getDealerList(
            myPref.getPref(myPref.USER_ID).toString() ,
            myPref.getPref(myPref.UID).toString()
        ).enqueue(object : Callback<Dealer?> {
            override fun onResponse(call: Call<Dealer?> , response: Response<Dealer?>) {
                myPref.myProgressDialogDismiss()
                // A null body goes through onFailure, which dismisses the progress dialog and
                // shows the failure toast.
                val dealer = response.body() ?: return onFailure(call, HttpException(response))
                // With an empty list nothing is added and no adapter is set. dealerId then stays
                // 0, so Next keeps asking for a dealer.
                if (!dealer.isEmpty()) {
                    dealerNameArray.add("Select Dealer")
                    dealerIDArray.add("0")
                    for (i in dealer.indices) {
                        // The label is "name - code", and " - center" is appended only when center
                        // is non-empty.
                        if(dealer.get(i).center.isEmpty()){
                            dealerNameArray.add(dealer.get(i).name + " - "+dealer.get(i).dealer_code)
                        }else{
                            dealerNameArray.add(
                                dealer.get(i).name + " - "+dealer.get(i).dealer_code + " - "+dealer.get(i).center
                            )
                        }
                        dealerIDArray.add(dealer.get(i).id)
                    }

                    val adapter = ArrayAdapter<String>(
                        applicationContext ,
                        android.R.layout.simple_spinner_item ,
                        dealerNameArray
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<SearchableSpinner>(R.id.dealerSpinner).adapter = adapter

                    findViewById<SearchableSpinner>(R.id.dealerSpinner).onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*> ,
                                view: View? ,
                                position: Int ,
                                id: Long ,
                            ) {
                                // With two dealers the lists have three entries, so position 2
                                // maps to the second dealer's id and position 0 maps back to 0.
                                dealerId = dealerIDArray[position]!!.toInt()
                            }
                            override fun onNothingSelected(parent: AdapterView<*>) {}
                        }
                }
            }
            override fun onFailure(call: Call<Dealer?> , t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun getProductList() {
        ApiClient.getClient()!!.create(Api::class.java).getProductList(
            myPref.getPref(myPref.USER_ID).toString() ,
            myPref.getPref(myPref.UID).toString()
        ).enqueue(object : Callback<Product?> {
            override fun onResponse(call: Call<Product?> , response: Response<Product?>) {
                // An empty product list leaves both arrays empty, so the dialog spinner later has
                // nothing to choose.
                val product = response.body() ?: return onFailure(call, HttpException(response))
                if (!product.isEmpty()) {
                    // Unlike the dealer and factory lists, these arrays are bound to a spinner
                    // only when productDialog builds its own adapter.
                    productNameArray.add("Select Product")
                    productIDArray.add("0")
                    for (i in product.indices) {
                        productNameArray.add(
                            product.get(i).name
                        )
                        productIDArray.add(product.get(i).id)
                    }

                }
            }
            override fun onFailure(call: Call<Product?> , t: Throwable) {
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun getFactoryList() {
        ApiClient.getClient()!!.create(Api::class.java).getFactoryList().enqueue(object : Callback<Factory?> {
                override fun onResponse(call: Call<Factory?> , response: Response<Factory?>) {

                    val factory = response.body() ?: return onFailure(call, HttpException(response))
                    // The factory call sends no user parameters and shows no progress dialog.
                    if (!factory.isEmpty()) {
                        factoryNameArray.add("Select Factory")
                        factoryIDArray.add("0")
                        for (i in factory.indices) {
                            factoryNameArray.add(factory.get(i).name)
                            factoryIDArray.add(factory.get(i).id)
                        }

                        val adapter = ArrayAdapter<String>(applicationContext , android.R.layout.simple_spinner_item , factoryNameArray)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(R.id.factorySpinner).adapter = adapter

                        findViewById<Spinner>(R.id.factorySpinner).onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*> , view: View? , position: Int , id: Long) {
                                    // factoryId is kept in the field but is not among the values
                                    // sent by orderSubmitApi.
                                    factoryId = factoryIDArray[position]!!.toInt()

                                }
                                override fun onNothingSelected(parent: AdapterView<*>) {}
                            }
                    }

                }

                override fun onFailure(call: Call<Factory?> , t: Throwable) {
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }
            })
    }

    // status "0" edits the product at position, "1" removes it
    fun productClicked(status: String ,  position: Int , rowId: Int) {
        // The row's id, bag count and rate are stored in fields before the dialog opens. pos tells
        // the dialog which row to overwrite.
        if (status == "0") {
            name = product!!.product[position].id
            noOfBags = product!!.product[position].no_of_bags
            rate = product!!.product[position].rate
            pos=position
            productDialog(noOfBags, rate ,"1")
        } else if(status == "1"){
            // Removes the row and refreshes the list. finalProductList is unchanged until Next is
            // pressed again.
            product!!.product.removeAt(position)
            productListAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Shows the add or update dialog; status "1" prefills the row at pos. The spinner selection is
     * stored in the productId and productName fields, not local to the dialog, so a value from an
     * earlier dialog remains until the spinner reports a new selection.
     */
    private fun productDialog(noOfBags: String? , rate: String? , status: String) {
        val dialog = Dialog(this@OrderAddActivity)
        dialog.setContentView(R.layout.add_product_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)

        // Each dialog builds a new adapter over the shared productNameArray.
        val adapter = ArrayAdapter<String>(applicationContext , android.R.layout.simple_spinner_item , productNameArray)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        dialog.findViewById<Spinner>(R.id.productSpinner).adapter = adapter

        dialog.findViewById<Spinner>(R.id.productSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*> , view: View? , position: Int , id: Long) {
                    // Position 0 is the placeholder, giving productId 0, which the add button
                    // rejects.
                    productId = productIDArray[position]!!.toInt()
                    productName = productNameArray[position]!!

                }
                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

        if (status == "1") {

            // The preselected row is found by matching the edited row's product id against
            // productIDArray. indexOf returns -1 when that id is not in the list. The false
            // argument selects without animating.
            dialog.findViewById<Spinner>(R.id.productSpinner).setSelection(productIDArray.indexOf(product!!.product[pos].productId) ,false);

            // Prefills the fields with the parameters passed in, which in edit mode are the row's
            // stored values.
            dialog.findViewById<EditText>(R.id.edtNoOfBags).setText(Editable.Factory.getInstance().newEditable(noOfBags))
            dialog.findViewById<EditText>(R.id.edtProductRate).setText(Editable.Factory.getInstance().newEditable(rate))
            dialog.findViewById<TextView>(R.id.tvTitle).text=getString(R.string.update_product)
            dialog.findViewById<TextView>(R.id.tvAddProduct).text=getString(R.string.update)
        }  else{
            dialog.findViewById<TextView>(R.id.tvTitle).text=getString(R.string.add_product)
            dialog.findViewById<TextView>(R.id.tvAddProduct).text=getString(R.string.add)
        }

        dialog.findViewById<TextView>(R.id.tvAddProduct).setOnClickListener {

            // Checks run in order: product first, then bags, then rate. Only the first failing
            // check reports.
            if (productId==0){
                Toast.makeText(applicationContext, "Please Select Product", Toast.LENGTH_SHORT).show()
            }else if (dialog.findViewById<EditText>(R.id.edtNoOfBags).text.isEmpty()){
                dialog.findViewById<EditText>(R.id.edtNoOfBags).error="Bags is Require"
            }else if (dialog.findViewById<EditText>(R.id.edtProductRate).text.isEmpty()){
                dialog.findViewById<EditText>(R.id.edtProductRate).error="Rate is Require"
            }else if (dialog.findViewById<EditText>(R.id.edtNoOfBags).text.isNotEmpty() && dialog.findViewById<EditText>(R.id.edtProductRate).text.isNotEmpty() && productId != 0) {
                if (status == "1") {
                    // Update mode replaces the row at pos with a new row built from the current
                    // spinner selection and fields. The first and last constructor arguments are
                    // fixed "0".
                    product!!.product[pos] = ProductList.Product("0", productId.toString() ,productName ,dialog.findViewById<EditText>(R.id.edtNoOfBags).text.toString(),dialog.findViewById<EditText>(R.id.edtProductRate).text.toString(),"0")
                    productListAdapter.notifyDataSetChanged()
                }else{
                    // Add mode appends a new row, rebuilds the wrapper and attaches a new adapter
                    // and layout manager to the RecyclerView on every add.
                    productArrayList.add(ProductList.Product("0", productId.toString() ,productName ,dialog.findViewById<EditText>(R.id.edtNoOfBags).text.toString(),dialog.findViewById<EditText>(R.id.edtProductRate).text.toString(),"0"))
                    product= ProductList(productArrayList)
                    val productJson = Gson().toJson(product)
                    Log.d("Product_Size" , product!!.product.size.toString())
                    Log.d("Product_list" , product.toString())
                    Log.d("Product_jsonModel" , productJson.toString())
                    productListAdapter = ProductListAdapter(
                        this@OrderAddActivity , product!!.product ,
                        {status: String ,position: Int ,rowId:Int->productClicked(status,position,rowId)} ,
                    )
                    findViewById<RecyclerView>(R.id.productList).layoutManager =
                        LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(R.id.productList).adapter =
                        productListAdapter
                }
                // The dialog closes only after all checks pass, so a rejected entry keeps it open.
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Matches the back arrow in onCreate: from the second step, back returns to the product list
     * step instead of leaving the screen.
     */
    override fun onBackPressed() {
        if(findViewById<LinearLayout>(R.id.orderLayout2).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.orderLayout1).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.orderLayout2).visibility=View.GONE
            findViewById<LinearLayout>(R.id.nextLayout).visibility=View.VISIBLE
        }else{
            super.onBackPressed()
        }
    }

}
