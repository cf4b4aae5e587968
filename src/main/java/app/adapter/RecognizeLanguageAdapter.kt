/*
 * Lists recognition language packs in a RecyclerView, showing each pack's localized name, size and
 * an operate area whose icon, circular progress bar or done icon follows the pack's status and
 * edit state. setLanguages replaces the whole list and redraws it, and onBindViewHolder sets
 * colors and visibilities from the bound entity alone. Taps on the operate area go to the optional
 * OnLanguageClickListener, except while a pack is downloading.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.bean.RecognizeLanguageEntity
import com.zendeza.zytnote.widget.DownloadLanguageCirclePgBar

class RecognizeLanguageAdapter(private val context: Context, private val localeLanguage: String) :
    RecyclerView.Adapter<RecognizeLanguageAdapter.RecognizeLanguageViewHolder>() {

    private val languages = ArrayList<RecognizeLanguageEntity>()
    private var listener: OnLanguageClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecognizeLanguageViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recognize_language, parent, false)
        return RecognizeLanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecognizeLanguageViewHolder, position: Int) {
        // The holder keeps the entity so its click handler reads the data this row was bound with.
        holder.entity = languages[position]
        // localeLanguage "zh" picks languageTc when AppUtils.isOverseas() is true and languageZh
        // otherwise; any other value picks languageEn.
        holder.nameText.text =
            if ("zh" == localeLanguage) {
                if (AppUtils.isOverseas()) {
                    holder.entity!!.languageTc
                } else {
                    holder.entity!!.languageZh
            }
        } else {
            holder.entity!!.languageEn
        }
        holder.sizeText.text = holder.entity!!.size

        // In edit mode a selected pack that is not downloaded has its operate area hidden, so it
        // takes no taps, and its text set to color_C8CED4; every other pack shows the delete icon.
        if (holder.entity!!.isEditState) {    // 处于列表编辑模式
            if (holder.entity!!.status == 0 && holder.entity!!.selectStatus == 1) { // 未下载且选中
                holder.operateLayout.visibility = View.GONE
                setTextColorRes(holder.nameText, R.color.color_C8CED4)
                setTextColorRes(holder.sizeText, R.color.color_C8CED4)
            } else {
                setTextColorRes(holder.nameText, R.color.gray_15)
                setTextColorRes(holder.sizeText, R.color.color_language_size)
                holder.operateLayout.visibility = View.VISIBLE
                holder.stateImage.visibility = View.VISIBLE
                holder.progressBar.visibility = View.GONE
                holder.downIcon.visibility = View.GONE
                holder.stateImage.setImageResource(R.mipmap.ic_menu_delete_note)
            }
        } else {    // 非编辑模式，正常显示
            // Any status other than 0 or 1 falls into the else branch and is drawn as downloaded.
            when (holder.entity!!.status) {
                0 -> {  // 未下载
                    holder.operateLayout.visibility = View.VISIBLE
                    holder.stateImage.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE
                    holder.downIcon.visibility = View.GONE
                    if (holder.entity!!.selectStatus == 1) {  // 选中
                        holder.stateImage.setImageResource(R.mipmap.language_selected)
                    } else {
                        holder.stateImage.setImageResource(R.mipmap.language_un_selected)
                    }
                    setTextColorRes(holder.nameText, R.color.gray_15)
                    setTextColorRes(holder.sizeText, R.color.color_language_size)
                }
                1 -> {  // 下载中
                    setTextColorRes(holder.nameText, R.color.color_385bab)
                    setTextColorRes(holder.sizeText, R.color.color_385bab)
                    holder.operateLayout.visibility = View.VISIBLE
                    holder.stateImage.visibility = View.GONE
                    holder.progressBar.visibility = View.VISIBLE
                    // The progress bar shows downloadProcess as a Double and only changes when
                    // this row is rebound.
                    holder.progressBar.setmProgress(holder.entity!!.downloadProcess.toDouble())
                    holder.downIcon.visibility = View.GONE
                }
                else -> {   // 已下载
                    setTextColorRes(holder.nameText, R.color.color_385bab)
                    setTextColorRes(holder.sizeText, R.color.color_385bab)
                    holder.operateLayout.visibility = View.VISIBLE
                    holder.stateImage.visibility = View.GONE
                    holder.progressBar.visibility = View.GONE
                    holder.downIcon.visibility = View.VISIBLE
                }
            }
        }

        // Set on every bind, so the listener captures this bind's position and passes it on.
        holder.operateLayout.setOnClickListener {
            onItemClick(holder, position, it)
        }
    }

    override fun getItemCount(): Int = languages.size

    fun setOnLanguageClickListener(listener: OnLanguageClickListener?) {
        this.listener = listener
    }

    /**
     * The only way to change the rows; each call redraws all of them.
     */
    fun setLanguages(recognizeLanguageList: List<RecognizeLanguageEntity>) {
        languages.clear()
        languages.addAll(recognizeLanguageList)
        notifyDataSetChanged()
    }

    /**
     * Resolves the color resource through the adapter's context on each call.
     */
    private fun setTextColorRes(view: TextView, resId: Int) {
        view.setTextColor(context.resources.getColor(resId))
    }

    private fun onItemClick(holder: RecognizeLanguageViewHolder, position: Int, view: View) {
        // Taps on a pack with status 1 are ignored, and with no listener set every tap does
        // nothing.
        if (holder.entity!!.status != 1 && listener != null) {   //未下载或已下载
            listener!!.onItemClick(holder.entity!!, position)
        }
    }

    /**
     * Declared inner, so each holder keeps a reference to the adapter; its views are looked up
     * once when the holder is created.
     */
    inner class RecognizeLanguageViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val nameText: TextView = mView.findViewById(R.id.country_name)
        val sizeText: TextView = mView.findViewById(R.id.language_package_size)
        val operateLayout: FrameLayout = mView.findViewById(R.id.operate_layout)
        val stateImage: ImageView = mView.findViewById(R.id.state_img)
        val progressBar: DownloadLanguageCirclePgBar = mView.findViewById(R.id.pb_load)
        val downIcon: ImageView = mView.findViewById(R.id.down_text)
        var entity: RecognizeLanguageEntity? = null
    }

    /**
     * This adapter always passes a non-null entity, even though the parameter type allows null.
     */
    interface OnLanguageClickListener {
        fun onItemClick(languageEntity: RecognizeLanguageEntity?, position: Int)
    }


}
