/*
 * Replaces the spinner's dropdown with a multi-choice dialog built over a pair of parallel arrays,
 * items and selection. setItems clears every check. setSelection checks items by name. Each check
 * change in the dialog updates selection in place, redraws the one-entry adapter and passes the
 * full current choice to both listener methods. The spinner's adapter always holds a single entry,
 * the joined names, and the spinner displays that entry.
 */
package com.belnotro.marketing.others

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner whose tap opens a list of check boxes. It shows the checked names joined by commas
 * and reports every change to its listener.
 */
class MultiSelectSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    interface OnMultipleItemsSelectedListener {
        fun selectedIndices(indices: MutableList<Int>?)
        fun selectedStrings(strings: MutableList<String>?)
    }

    /**
     * items and selection share indices and length and are replaced together in setItems; both
     * start empty.
     */
    private var items = arrayOf<String>()
    private var selection = BooleanArray(0)
    private var listener: OnMultipleItemsSelectedListener? = null

    fun setItems(items: List<String?>) {
        // toString turns a null entry into the text "null".
        this.items = items.map { it.toString() }.toTypedArray()
        selection = BooleanArray(this.items.size)
        showSelection()
    }

    /**
     * Checks the items with these names, without telling the listener.
     */
    fun setSelection(names: List<String>) {
        for (i in items.indices) {
            // Names are compared exactly. A name that matches no item is ignored, and equal items
            // are checked together.
            selection[i] = names.contains(items[i])
        }
        showSelection()
    }

    fun setListener(listener: OnMultipleItemsSelectedListener) {
        this.listener = listener
    }

    override fun performClick(): Boolean {
        AlertDialog.Builder(context)
            .setMultiChoiceItems(items, selection) { _, which, isChecked ->
                selection[which] = isChecked
                showSelection()
                // Both lists are rebuilt from the whole array, so listeners get the full choice,
                // not just the one change. With nothing checked they get empty lists, never null.
                listener?.selectedIndices(items.indices.filter { selection[it] }.toMutableList())
                listener?.selectedStrings(items.indices.filter { selection[it] }.map { items[it] }.toMutableList())
            }
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
        // Returning true marks the click as handled, so the default dropdown never opens.
        return true
    }

    private fun showSelection() {
        // For example, items A, B, C with B and C checked give "B, C"; with nothing checked the
        // text is empty.
        val text = items.indices.filter { selection[it] }.joinToString(", ") { items[it] }
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, arrayOf(text))
    }
}
