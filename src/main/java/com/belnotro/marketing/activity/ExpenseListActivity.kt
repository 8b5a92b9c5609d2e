/*
 * Shows the current user's expenses in a RecyclerView and opens the add screen from a button. The
 * list is requested in onResume, not onCreate, so it reloads each time the activity returns to the
 * foreground, including after the add or edit screen finishes. The response decides whether the
 * list or the no-data layout is visible.
 */
package com.belnotro.marketing.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.belnotro.marketing.R
import com.belnotro.marketing.adapter.ExpenseListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.ExpenseList
import com.belnotro.marketing.utils.MyPref
import kotlinx.android.synthetic.main.expense_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ExpenseListActivity : AppCompatActivity() {

    lateinit var myPref: MyPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expense_activity)

        supportActionBar!!.hide()
        myPref = MyPref(this)

        imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        addExpense.setOnClickListener {
            startActivity(Intent(this, ExpenseAddActivity::class.java))
        }
    }

    /**
     * Builds a new layout manager and adapter on every successful load instead of updating an
     * existing adapter.
     */
    private fun getExpenseList() {
        myPref.myProgressDialogShow()
        ApiClient.getClient()!!.create(Api::class.java)
            .getExpenseList(
                "${myPref.getPref(myPref.USER_ID)}",
                "${myPref.getPref(myPref.UID)}"
            )
            .enqueue(object : Callback<ExpenseList?> {
                override fun onResponse(
                    call: Call<ExpenseList?>,
                    response: Response<ExpenseList?>
                ) {
                    myPref.myProgressDialogDismiss()
                    // A missing body is passed to onFailure as an HttpException, which dismisses
                    // the dialog and shows the error toast.
                    val resList = response.body() ?: return onFailure(call, HttpException(response))
                    // An empty response hides the RecyclerView and shows noDataLayout, so stale
                    // rows are not left visible.
                    if (resList.isNotEmpty()) {
                        noDataLayout.visibility = View.GONE
                        expenseRecycleView.visibility = View.VISIBLE
                        val lLayout = LinearLayoutManager(applicationContext)
                        expenseRecycleView.layoutManager = lLayout
                        expenseRecycleView.adapter =
                            ExpenseListAdapter(this@ExpenseListActivity, resList)
                    } else {
                        noDataLayout.visibility = View.VISIBLE
                        expenseRecycleView.visibility = View.GONE
                    }
                }

                override fun onFailure(call: Call<ExpenseList?>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Reloading here picks up rows changed by the add or edit screens when they finish and this
     * activity resumes.
     */
    override fun onResume() {
        super.onResume()
        getExpenseList()
    }
}
