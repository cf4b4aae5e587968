/*
 * Catches an IndexOutOfBoundsException thrown during a GridLayoutManager layout pass and prints
 * its stack trace. That pass is abandoned instead of crashing the app.
 */
package com.zendeza.zytnote.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewNoBugGridLayoutManager(context: Context?, spanCount: Int): GridLayoutManager(context, spanCount) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
