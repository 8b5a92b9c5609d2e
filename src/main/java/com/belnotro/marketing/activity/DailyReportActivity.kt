/*
 * Shows the daily report screen with its action bar hidden and makes each tile image open its own
 * list screen through an explicit intent. The back arrow passes the press to the back dispatcher,
 * so any registered back callbacks run before the default handling.
 */
package com.belnotro.marketing.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.belnotro.marketing.R

/**
 * The daily report tiles: expenses, gallery, inquiries and distance.
 */
class DailyReportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.daily_report)
        // The !! throws if the theme gives this screen no action bar.
        supportActionBar!!.hide()

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        findViewById<ImageView>(R.id.expenseLayout).setOnClickListener {
            // This screen is not finished here, so it stays beneath the list that opens.
            startActivity(Intent(this, ExpenseListActivity::class.java))
        }
        findViewById<ImageView>(R.id.galleryLayout).setOnClickListener {
            startActivity(Intent(this, GalleryListActivity::class.java))
        }
        findViewById<ImageView>(R.id.inquiryLayout).setOnClickListener {
            startActivity(Intent(this, InquiryListActivity::class.java))
        }
        findViewById<ImageView>(R.id.distanceLayout).setOnClickListener {
            startActivity(Intent(this, DistanceActivity::class.java))
        }
    }
}
