/*
 * Shows the user's templates in a RecyclerView with one extra trailing item for uploading a new
 * template, and keeps one template marked as chosen. The choice lives in each bean's choose field:
 * a click rewrites choose across the list, refreshes the old and new rows and reports the template
 * id, while a click on the trailing item reports -1. Background images load from finalBgUrl, which
 * is fetched once through OssFileManager and then kept on the bean.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.account.GlideHelper
import app.download.OssFileManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zendeza.zytnote.R
import com.zendeza.zytnote.model.jbean.MyTemplateListBean

class TemplateAdapter(
        private val context: Context,
        private val templates: List<MyTemplateListBean.MyTemplateBean>,
        private val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder>() {

    private var chosenPosition: Int = 0  // 当前选择的模板
    /**
     * Updated both when a chosen row is bound and after a click, so it names the row that must be
     * redrawn as unselected on the next change.
     */
    private var lastChosenPosition: Int = 0  // 上次选择的模板

    class TemplateViewHolder(private val context: Context, view: View) :
            RecyclerView.ViewHolder(view) {

        companion object {
            fun create(context: Context, parent: ViewGroup): TemplateViewHolder {
                val view =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_my_template, parent, false)
                return TemplateViewHolder(context, view)
            }
        }

        val bgImage: AppCompatImageView = view.findViewById(R.id.img_bg)
        val selectStatusImage: AppCompatImageView = view.findViewById(R.id.img_select_status)
        val uploadText: AppCompatTextView = view.findViewById(R.id.tv_upload)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        // viewType 2 is the trailing upload item at position templates.size; with an empty list,
        // position 0 is that item.
        val isAddFolder = getItemViewType(position) == 2
        if (isAddFolder) {
            GlideHelper.with(context)
                    .loadResourceId(R.drawable.ic_notebook_add_folder)
                    .into(holder.bgImage)
            holder.selectStatusImage.visibility = View.GONE
            holder.uploadText.visibility = View.VISIBLE
        } else {
            holder.uploadText.visibility = View.GONE
            holder.selectStatusImage.visibility = View.VISIBLE
            val template = templates[position]
            if (template.choose == 1) {
                // Recording the chosen row while binding lets a later click know which row to
                // redraw as unselected.
                lastChosenPosition = position
                holder.selectStatusImage.isSelected = true
            } else {
                holder.selectStatusImage.isSelected = false
            }
            if (template.finalBgUrl.isNullOrEmpty()) {
                // The URL arrives in a callback and is stored on the bean before the position
                // check, so later binds skip the fetch; the image is only loaded if the holder
                // still shows this position.
                OssFileManager.getInstance().getSignedUrl(template.url,template.url){
                    template.finalBgUrl = it!!
                    if (holder.adapterPosition != position) return@getSignedUrl
                    GlideHelper.with(context)
                            .load(template.finalBgUrl)
                            .apply(
                                    RequestOptions.bitmapTransform(
                                            RoundedCorners(5)
                                    )
                            )
                            .into(holder.bgImage)
                }
            } else {
                GlideHelper.with(context)
                        .load(template.finalBgUrl)
                        .apply(
                                RequestOptions.bitmapTransform(
                                        RoundedCorners(5)
                                )
                        )
                        .into(holder.bgImage)
            }
        }

        holder.itemView.setOnClickListener {
            if (isAddFolder) {
                clickListener(-1)
            } else {
                // Afterwards only the clicked template has choose 1, and all the others are reset
                // to 0.
                templates.forEachIndexed { index, template ->
                    if (index == position) {
                        template.choose = 1
                        chosenPosition = index
                    } else {
                        template.choose = 0
                    }

                }
                // Clicking the template that is already chosen skips both redraws but still calls
                // clickListener with its id.
                if (lastChosenPosition != chosenPosition) {   // 没有选择的是同一个模板
                    notifyItemChanged(lastChosenPosition)
                    notifyItemChanged(chosenPosition)
                    lastChosenPosition = chosenPosition
                }
                clickListener(templates[position].id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        return TemplateViewHolder.create(context, parent)
    }

    override fun getItemCount(): Int {
        return templates.size + 1  // 这里 +1 用于添加 ‘上传模板’ 的 item
    }

    override fun getItemViewType(position: Int): Int {
        // With three templates, positions 0 to 2 are type 1 and position 3 is the upload item.
        return if (position == templates.size) 2 else 1  // viewType = 2
        // 表示是 ‘上传模板’ 的 item
    }
}
