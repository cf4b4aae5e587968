/*
 * Creates every row, whatever its view type, from the one layout resource, so subclasses only
 * implement bindItem.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

/** A BaseRecyclerAdapter whose rows all use one layout. */
abstract class BaseItemAdapter<T>(context: Context, private val layoutId: Int, list: List<T>) :
    BaseRecyclerAdapter<T>(context, list) {

    /**
     * With attachToRoot false the parent supplies the layout params, but RecyclerView adds the row
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
}
