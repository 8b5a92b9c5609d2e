/*
 * Edits an existing order. The order id from the launching intent loads the order's dealer, flags,
 * location, remarks and product rows into the form and a product list. The product catalogue is
 * fetched at the same time into parallel name and id lists that feed the product dialog's spinner.
 * The dealer list is fetched only after the order details arrive, so the saved dealer can be
 * preselected. Rows are added, edited or removed through productDialog and productClicked, which
 * share productArrayList, product, pos, productId and productName; submitting serialises the rows
 * with Gson and sends them with the form fields.
 */
package com.belnotro.marketing.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.belnotro.marketing.R
import com.belnotro.marketing.adapter.ProductListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.Dealer
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.model.OrderDetails
import com.belnotro.marketing.model.Product
import com.belnotro.marketing.model.ProductList
import com.belnotro.marketing.utils.MyPref
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.add_product_dialog.*
import kotlinx.android.synthetic.main.order_add.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * One screen holds two form pages, orderLayout1 and orderLayout2. tvNext moves to the second page
 * and the back button returns to the first.
 */
class OrderEditActivity : AppCompatActivity() {
    lateinit var myPref: MyPref

    /**
     * Assigned only once the order details have loaded or a row has been added, and it must be set
     * before notifyDataSetChanged is called on it.
     */
    private lateinit var productListAdapter: ProductListAdapter
    /**
     * Working set of order rows that is serialised on submit. Rows loaded from the server carry
     * their server row id and "1" as the last constructor argument; rows added on this screen
     * carry id "0" and "0".
     */
    private val productArrayList = ArrayList<ProductList.Product>()
    var name: String? = ""
    private var noOfBags = ""
    private var rate = ""
    /**
     * Parallel lists: the label at index i in dealerNameArray belongs to the id at index i in
     * dealerIDArray, so a spinner position maps straight to a dealer id.
     */
    var dealerNameArray = ArrayList<String>()
    var dealerIDArray = ArrayList<String>()
    /**
     * Parallel catalogue lists filled by getProductList, read by position in the same way as the
     * dealer lists.
     */
    var productNameArray = ArrayList<String>()
    var productIDArray = ArrayList<String>()
    /**
     * Written by the product dialog's spinner and read when the dialog's button builds a row.
     */
    var productId = 0
    var productName = ""
    var factoryNameArray = ArrayList<String>()
    var factoryIDArray = ArrayList<String>()
    /**
     * Index of the row being edited. productClicked sets it before opening the dialog in update
     * mode, and the dialog uses it to preset and replace that row.
     */
    private var pos = 0
    /**
     * Checkbox states as 1 or 0, refreshed in orderSubmitApi just before the update call.
     */
    private var checkBoxGSTValue = 0
    private var checkBoxExFactoryValue = 0
    /**
     * The order's dealer. It is loaded from the details, used to preselect the dealer spinner,
     * overwritten by spinner selections and sent on submit.
     */
    var dealerId = 0
    /**
     * JSON of the rows. orderSubmitApi rebuilds it before sending, so whatever an earlier add
     * stored here is replaced.
     */
    private var finalProductList = ""
    /**
     * Built from productArrayList and used for the adapter, for Gson and for row lookups by
     * position. It stays null until the details load or a row is added, hence the !! uses.
     */
    private var product: ProductList? = null

    /**
     * Order id from the intent, passed to the details, update and delete calls.
     */
    var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_add)
        supportActionBar!!.hide()
        myPref = MyPref(this)

        // The catalogue fetch runs alongside the details fetch, and nothing orders their results.
        getProductList()

        if (intent != null) {
            // toString on a missing extra yields the text "null", which is then used as the order
            // id.
            id = intent.getStringExtra("id").toString()
            orderToolbarTitle.text = getString(R.string.update_order)
            tvOrderSubmit.text = getString(R.string.update)
            getOrderDetails(id)
        }

        // Back first steps from the second page to the first and only leaves the screen from the
        // first page.
        imgBack.setOnClickListener {
            if (orderLayout2.isVisible) {
                orderLayout1.isVisible = true
                orderLayout2.isVisible = false
                tvOrderDelete.isVisible = false
                nextLayout.isVisible = true
            } else {
                onBackPressedDispatcher.onBackPressed()
            }
        }

        // Opens the dialog in add mode ("0"). In that mode the bag and rate values passed in are
        // not put into the fields.
        addProduct.setOnClickListener {
            productDialog(noOfBags, rate, "0")
        }

        // The delete action is visible only on the second page.
        tvNext.setOnClickListener {
            orderLayout1.isVisible = false
            orderLayout2.isVisible = true
            tvOrderDelete.isVisible = true
            nextLayout.isVisible = false
        }
        tvOrderSubmit.setOnClickListener {
            orderSubmitApi()
        }
        // Deletes the whole order after a yes/no confirmation. On status 1 the screen closes;
        // otherwise the server message is shown.
        tvOrderDelete.setOnClickListener {
            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()
                    myPref.myProgressDialogShow()
                    ApiClient.getClient()!!.create(Api::class.java)
                        .deleteOrder(
                            myPref.getPref(myPref.USER_ID).toString(),
                            myPref.getPref(myPref.UID).toString(),
                            id
                        )
                        .enqueue(object : Callback<InsertModel?> {
                            override fun onResponse(call: Call<InsertModel?>, response: Response<InsertModel?>) {
                                myPref.myProgressDialogDismiss()
                                // A missing body, such as from an unsuccessful HTTP response, is
                                // routed to onFailure wrapped in an HttpException, so it ends with
                                // the same toast as a network error.
                                val model = response.body() ?: return onFailure(call, HttpException(response))
                                Log.d("RES_leave", model.toString())
                                if (model.status == 1) {
                                    Toast.makeText(applicationContext, "" + model.message, Toast.LENGTH_LONG).show()
                                    finish()
                                } else Toast.makeText(applicationContext, "" + model.message, Toast.LENGTH_LONG).show()
                            }

                            override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                                myPref.myProgressDialogDismiss()
                                Log.d("RES_leave_error", t.toString())
                                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                            }
                        })
                }
                .show()
        }
    }

    /**
     * Loads the order and fills the form, using only the first element of the response. An empty
     * result leaves the form blank, builds no row list and loads no dealers.
     */
    private fun getOrderDetails(id: String) {
        myPref.myProgressDialogShow()
        ApiClient.getClient()!!.create(Api::class.java)
            .getOrderDetails(myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString(), id)
            .enqueue(object : Callback<OrderDetails?> {
                override fun onResponse(call: Call<OrderDetails?>, response: Response<OrderDetails?>) {
                    myPref.myProgressDialogDismiss()
                    val details = response.body() ?: return onFailure(call, HttpException(response))
                    if (details.isNotEmpty()) {
                        // toInt is applied to the id text, so the text must be numeric.
                        dealerId = details[0].dealerId.toInt()
                        // Flags arrive as text: only "1" checks a box, and any other value leaves
                        // it unchecked.
                        checkBoxGST.isChecked = details[0].isGst == "1"
                        checkBoxExFacory.isChecked = details[0].exFactory == "1"
                        edtDeliveryLocation.text = Editable.Factory.getInstance().newEditable(details[0].location)
                        edtRemarks.text = Editable.Factory.getInstance().newEditable(details[0].remark)

                        Log.d("product_id_array",productIDArray.toString())
                        Log.d("product_name_array",productNameArray.toString())

                        val item = details[0]
                        for (row in item.product){
                            // The row carries its product's name: the product list, fetched at
                            // the same time, may not have arrived yet.
                            val index = productIDArray.indexOf(row.productId)
                            Log.d("product_Id", index.toString())
                            val productNameItem = row.product_name
                            // Server rows keep their own row id and get "1" as the last argument.
                            // When such a row is edited, the dialog keeps both the id and the
                            // mark.
                            productArrayList.add(ProductList.Product(row.id,row.productId,productNameItem,row.quantity,row.rate,"1"))
                        }

                            product = ProductList(productArrayList)
                            productList.layoutManager = LinearLayoutManager(applicationContext)
                            // Each row action calls productClicked with its status, its position
                            // and the row's server id.
                            productListAdapter = ProductListAdapter(
                                this@OrderEditActivity,
                                product!!.product
                            ) { status: String, position: Int, rowId: Int -> productClicked(status, position, rowId) }
                            productList.adapter = productListAdapter

                        // Chained here rather than in onCreate so that preselecting the saved
                        // dealer can use the dealerId loaded above.
                        getDealerList()
                    }
                }

                override fun onFailure(call: Call<OrderDetails?>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Sends the whole order. Rows are re-serialised from productArrayList at this point, so the
     * JSON reflects the adds and removals made through it. Example: an order with only GST ticked
     * sends "1" for GST and "0" for ex-factory, and the date sent is always the current day from
     * getCurrentDate.
     */
    private fun orderSubmitApi() {
        product = ProductList(productArrayList)

        finalProductList=  Gson().toJson(product).toString()

        Log.d("finalProductList",finalProductList)

        if (checkBoxGST.isChecked) {
            checkBoxGSTValue = 1
        } else checkBoxGSTValue = 0
        if (checkBoxExFacory.isChecked) {
            checkBoxExFactoryValue = 1
        } else checkBoxExFactoryValue = 0

        myPref.myProgressDialogShow()
        ApiClient.getClient()!!.create(Api::class.java)
            .updateOrder(
                myPref.getPref(myPref.USER_ID).toString(),
                myPref.getPref(myPref.UID).toString(),
                id,
                dealerId.toString(),
                edtDeliveryLocation.text.toString(),
                getCurrentDate(),
                edtRemarks.text.toString(),
                checkBoxGSTValue.toString(),
                checkBoxExFactoryValue.toString(),
                finalProductList
            )
            .enqueue(object : Callback<InsertModel?> {
                override fun onResponse(call: Call<InsertModel?>, response: Response<InsertModel?>) {
                    myPref.myProgressDialogDismiss()
                    // Null bodies are routed the same way as in the other calls. Status 1 closes
                    // the screen; anything else keeps it open and shows the server message.
                    val model = response.body() ?: return onFailure(call, HttpException(response))
                    Log.d("RES_order", model.toString())
                    if (model.status == 1) {
                        Toast.makeText(applicationContext, "" + model.message, Toast.LENGTH_LONG).show()
                        finish()
                    } else Toast.makeText(applicationContext, "" + model.message, Toast.LENGTH_LONG).show()
                }

                override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Log.d("RES_order_error", t.toString())
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Formats today in the device's default time zone as a four-digit year, a two-digit month and
     * a two-digit day joined by hyphens, the form sent as the order date.
     */
    private fun getCurrentDate(): String {
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return df.format(Date())
    }

    /**
     * Fills the dealer spinner and preselects the order's dealer. Labels and ids are appended to
     * the existing lists, so each call adds another full set.
     */
    private fun getDealerList() {
        myPref.myProgressDialogShow()
        ApiClient.getClient()!!.create(Api::class.java)
            .getDealerList(myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString())
            .enqueue(object : Callback<Dealer?> {
                override fun onResponse(call: Call<Dealer?>, response: Response<Dealer?>) {
                    myPref.myProgressDialogDismiss()
                    val dealer = response.body() ?: return onFailure(call, HttpException(response))
                    if (dealer.isNotEmpty()) {
                        for (i in dealer.indices) {
                            // The label is the name and code, plus the centre only when it is
                            // non-empty. For example, name A, code D1 and centre X give "A - D1 -
                            // X", while an empty centre gives "A - D1".
                            if (dealer[i].center.isEmpty()) dealerNameArray.add(dealer[i].name + " - " + dealer[i].dealer_code) else dealerNameArray.add(
                                dealer[i].name + " - " + dealer[i].dealer_code + " - " + dealer[i].center
                            )
                            dealerIDArray.add(dealer[i].id)
                        }
                        val arrayAdapter = ArrayAdapter(
                            applicationContext,
                            android.R.layout.simple_spinner_item,
                            dealerNameArray
                        )
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        dealerSpinner.adapter = arrayAdapter
                        // indexOf gives -1 when dealerId is not among the loaded ids.
                        val idx = dealerIDArray.indexOf(dealerId.toString())
                        dealerSpinner.setSelection(idx, false)
                        // The listener is attached after the preselection. When the spinner
                        // reports its current item, dealerId is rewritten from that position's id,
                        // so a matched dealer keeps its value.
                        dealerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                                dealerId = dealerIDArray[position].toInt()
                            }

                            override fun onNothingSelected(parent: AdapterView<*>) {}
                        }
                    }
                }

                override fun onFailure(call: Call<Dealer?>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Fetches the catalogue without a progress dialog. The product dialog reads these lists when
     * it opens, so a dialog opened before this returns has fewer or no products.
     */
    private fun getProductList() {
        ApiClient.getClient()!!.create(Api::class.java)
            .getProductList(myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString())
            .enqueue(object : Callback<Product?> {
                override fun onResponse(call: Call<Product?>, response: Response<Product?>) {
                    val product = response.body() ?: return onFailure(call, HttpException(response))
                    if (product.isNotEmpty()) {
                        for (i in product.indices) {
                            productNameArray.add(product[i].name)
                            productIDArray.add(product[i].id)
                        }
                    }
                }

                override fun onFailure(call: Call<Product?>, t: Throwable) {
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }
            })
    }

    // status "0" opens the item for editing, "1" removes it
    fun productClicked(status: String, position: Int, rowId: Int) {
        // Edit: remember the row's values and position, then open the dialog in update mode.
        if (status == "0") {
            name = product!!.product[position].id
            noOfBags = product!!.product[position].no_of_bags
            rate = product!!.product[position].rate
            pos = position
            productDialog(noOfBags, rate, "1")
        } else if (status == "1") {
            // The row is removed locally before the server call and whatever its result; a failing
            // server delete only shows a toast.
            productArrayList.removeAt(position)
            Log.d("user_productid",rowId.toString())
            // Items already stored on the server are deleted there as well
            if (rowId.toString() != "0"){
                // rowId 0 belongs to a row added on this screen, which skips this remote delete.
                myPref.myProgressDialogShow()
                Log.d("user_id",myPref.getPref(myPref.USER_ID).toString())
                Log.d("user_uid", myPref.getPref(myPref.UID).toString())
                ApiClient.getClient()!!.create(Api::class.java)
                    .deleteProduct(
                        myPref.getPref(myPref.USER_ID).toString(),
                        myPref.getPref(myPref.UID).toString(),
                        rowId.toString()
                    )
                    .enqueue(object : Callback<InsertModel?> {
                        override fun onResponse(call: Call<InsertModel?>, response: Response<InsertModel?>) {
                            myPref.myProgressDialogDismiss()
                            val model = response.body() ?: return onFailure(call, HttpException(response))
                            Log.d("RES_product", model.toString())
                            if (model.status == 1) {
                                Toast.makeText(applicationContext, "" + model.message, Toast.LENGTH_LONG)
                                    .show()
                                productListAdapter.notifyDataSetChanged()
                            } else Toast.makeText(applicationContext, "" + model.message, Toast.LENGTH_LONG)
                                .show()
                        }

                        override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_product_error", t.toString())
                            Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                                .show()
                        }
                    })
            }
            // Refreshes right away for every removal, without waiting for the server response.
            productListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows the add/update dialog. Status "1" edits the row at pos, and any other value adds a
     * row.
     */
    private fun productDialog(no_of_bag: String?, rate: String?, status: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.add_product_dialog)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.setCancelable(true)
        // The spinner shows productNameArray as it stands when the dialog opens.
        val arrayAdapter = ArrayAdapter(applicationContext, android.R.layout.simple_spinner_item, productNameArray)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        dialog.productSpinner.adapter = arrayAdapter
        // Selections write the shared productId and productName fields, which the button reads to
        // build the row. A spinner also reports its first selection once shown, so these fields
        // hold the displayed product even if the user never changes it.
        dialog.productSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                productId = productIDArray[position].toInt()
                productName = productNameArray[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        if (status == "1") {
            // The spinner is preset from the product of the row being edited.
            val idx = productIDArray.indexOf(product!!.product[pos].productId)
            dialog.productSpinner.setSelection(idx,false)
            // Prefills the fields with the values productClicked took from the row.
            dialog.edtNoOfBags.text = Editable.Factory.getInstance().newEditable(no_of_bag)
            dialog.edtProductRate.text = Editable.Factory.getInstance().newEditable(rate)
            dialog.tvTitle.text = getString(R.string.update_product)
            dialog.tvAddProduct.text = getString(R.string.update)
        } else {
            dialog.tvTitle.text = getString(R.string.add_product)
            dialog.tvAddProduct.text = getString(R.string.add)
        }

        dialog.tvAddProduct.setOnClickListener {
            val isUpdate = status == "1"

            if (isUpdate) {
                // A row not yet on the server keeps id "0" and mark "0". A stored row keeps its
                // server id and mark "1".
                if (product!!.product[pos].id == "0") {
                    product!!.product[pos] = ProductList.Product(
                        "0",
                        productId.toString(),
                        productName,
                        dialog.edtNoOfBags.text.toString(),  // Get updated value from dialog
                        dialog.edtProductRate.text.toString(),  // Get updated value from dialog
                        "0"
                    )
                } else {
                    product!!.product[pos] = ProductList.Product(
                        product!!.product[pos].id,
                        productId.toString(),
                        productName,
                        dialog.edtNoOfBags.text.toString(),  // Get updated value from dialog
                        dialog.edtProductRate.text.toString(),  // Get updated value from dialog
                        "1"
                    )
                }
                // Edits replace the row in place and only refresh the existing adapter.
                productListAdapter.notifyDataSetChanged()
            } else {
                // New rows get id "0" and mark "0". The bag count and rate are taken from the
                // fields exactly as typed.
                productArrayList.add(
                    ProductList.Product(
                        "0",
                        productId.toString(),
                        productName,
                        dialog.edtNoOfBags.text.toString(),  // Get value from dialog
                        dialog.edtProductRate.text.toString(),  // Get value from dialog
                        "0"
                    )
                )
                // Rebuilds the wrapper, and below a new adapter, after each add, so product and
                // productListAdapter exist even when no details were loaded.
                product = ProductList(productArrayList)

                val json = Gson().toJson(product)
                Log.d("Product_Size",product!!.product.size.toString())
                Log.d("Product_list",product.toString())
                Log.d("Product_jsonModel", json.toString())
                finalProductList = json.toString()

                productList.layoutManager = LinearLayoutManager(applicationContext)
                productListAdapter = ProductListAdapter(
                    this,
                    product!!.product
                ) { action: String, position: Int, rowId: Int -> productClicked(action, position, rowId) }
                productList.adapter = productListAdapter
            }
            // Runs after either branch. Cancelling the dialog by back or an outside touch skips
            // this handler and leaves the rows unchanged.
            dialog.dismiss()
        }
        dialog.show()
    }
}
