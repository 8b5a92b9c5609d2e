/*
 * Reads the hintText attribute once, at construction. On each tap it copies the adapter's items as
 * strings and lists them in a dialog. On every query change it rebuilds that list from the copy
 * with a case-insensitive substring match. A tapped row is mapped back to its index in the full
 * list before setSelection, so the spinner's own adapter and listeners get the original position.
 */
package com.belnotro.marketing.others

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.SearchView
import androidx.appcompat.widget.AppCompatSpinner
import com.belnotro.marketing.R

/**
 * A spinner whose tap opens a dialog listing its adapter's items under a search box; typing
 * narrows the list and a tap on an item selects it. The hintText attribute is the search hint.
 */
class SearchableSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    private var hintText: String? = null

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SearchableSpinner)
        hintText = attributes.getString(R.styleable.SearchableSpinner_hintText)
        attributes.recycle()
    }

    override fun performClick(): Boolean {
        // With no adapter the tap is consumed and nothing opens.
        val spinnerAdapter = adapter ?: return true
        val names = (0 until spinnerAdapter.count).map { spinnerAdapter.getItem(it).toString() }
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.searchable_list_dialog)
        val listItems = dialog.findViewById<ListView>(R.id.listItems)
        val search = dialog.findViewById<SearchView>(R.id.search)
        search.queryHint = hintText
        // Both listeners capture shown, so the click handler always indexes the list currently on
        // screen.
        var shown = names
        listItems.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, shown)
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean {
                // For example, "vad" keeps "Vadodara", and an empty query brings back every name.
                shown = names.filter { it.contains(newText, ignoreCase = true) }
                listItems.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, shown)
                return true
            }
        })
        // indexOf returns the first equal name, so when names repeat, the first matching position
        // is selected.
        listItems.setOnItemClickListener { _, _, position, _ ->
            setSelection(names.indexOf(shown[position]))
            dialog.dismiss()
        }
        dialog.show()
        // Returns true so the default dropdown does not open as well.
        return true
    }
}
