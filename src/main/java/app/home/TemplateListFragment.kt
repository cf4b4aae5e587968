/*
 * Shows the covers of one template type in a three-column grid, lets the user pick one or add a
 * new one, and saves the pick when leaving. loadTemplates fills the list shared with the adapter
 * and records in originalId the cover the server marks as chosen; taps reported by the adapter set
 * selectedId. handleBackPress calls chooseCover only when the pick differs from the original,
 * otherwise it just finishes the activity. A tap reported as -1 leads to a permission request and
 * then a gallery or camera popup. uploadCover takes a file path, uploads it, registers it with
 * createCover and reloads the list.
 */
package app.home

import android.content.Intent
import android.view.Gravity
import android.view.View
import app.account.AccountManager
import app.account.KeyedTag
import app.adapter.TemplateAdapter
import app.base.BaseFragment
import app.download.OssFileManager
import app.network.ApiClient
import app.network.subscribeWithError
import app.popup.ImageOperatePopup
import app.util.ToastUtils
import app.util.PermissionUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.CameraActivity
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.FileBean
import com.zendeza.zytnote.model.jbean.MyTemplateListBean
import com.zendeza.zytnote.widget.RecyclerViewNoBugGridLayoutManager
import kotlinx.android.synthetic.main.fragment_template_list.*

/**
 * @Description:     模板列表
 */
class TemplateListFragment(private val templateType: Int = 2) : BaseFragment(),
    View.OnClickListener {

    companion object
    
    private var adapter: TemplateAdapter? = null
    // The adapter holds this same list instance, so loadTemplates changes it in place rather than
    // reassigning it, or the adapter would keep showing old data.
    private var templates = mutableListOf<MyTemplateListBean.MyTemplateBean>()

    // Id of the cover the server reported as chosen; -1 while none is known.
    private var originalId = -1
    // Stays -1 until the adapter reports a tap; it holds the value the adapter passes and is sent
    // as the cover id on save.
    private var selectedId = -1

    override fun getLayoutId(): Int = R.layout.fragment_template_list

    override fun initListeners() {
    }

    override fun initRecyclerView() {
        adapter = TemplateAdapter(requireContext(), templates) { position ->
            if (position == -1) {
                requestLocalPermission()
            } else {
                selectedId = position
            }
        }
        rv_template.layoutManager = RecyclerViewNoBugGridLayoutManager(requireContext(), 3)
        rv_template.adapter = adapter
    }

    /** 请求本地媒体权限，授权后弹出相册 / 相机选择框 */
    private fun requestLocalPermission() {
        XXPermissions.with(this)
            .permission(PermissionUtils.mediaPermissions)
            .interceptor(PermissionUtils.PermissionDescriptionInterceptor(getString(R.string.common_permission_get_local_message)))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    showActionPopup()
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    ToastUtils.showShort(requireContext(), getString(R.string.permission_fail))
                }
            })
    }

    /** 弹出相册 / 相机选择框 */
    private fun showActionPopup() {
        ImageOperatePopup(requireContext(), 0) { pop, position ->
            when (position) {
                2 -> {
                    pickImageFromGallery()
                    pop.dismiss()
                }
                3 -> {
                    CameraActivity.startForResult(requireActivity(), 2, 0)
                    pop.dismiss()
                }
                else -> {
                }
            }
        }.showAtLocation(
            rv_template,
            Gravity.START, 0, 0
        )
    }

    /** 从相册选取图片 */
    private fun pickImageFromGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        // Started from the host activity, so the result goes to the activity's onActivityResult,
        // not this fragment's.
        requireActivity().startActivityForResult(intent, 65536)
    }

    override fun loadTemplates() {
        ApiClient.getApiService().queryCovers(
            AccountManager.uid,
            AccountManager.accessToken,
            typeCode().toString()
        ).subscribeWithError({ resp: BaseEntity<MyTemplateListBean> ->
            if (resp.isSuccess) {
                // With no cover marked choose == 1, originalId keeps its previous value; with
                // several, the first one wins.
                val selectedCovers = resp.result.covers.filter { it.choose == 1 }
                if (selectedCovers.isNotEmpty()) {
                    originalId = selectedCovers[0].id
                }
                // Clear and refill in place, then notify, so the adapter sees the new covers.
                templates.clear()
                templates.addAll(resp.result.covers)
                adapter?.notifyDataSetChanged()
            }
        }, {
            // Failures are only logged; the grid keeps its current content.
            it.printStackTrace()
        })
    }

    private fun saveSelectedTemplate() {
        // Example: templateType 4 gives "1"; any type other than 2 or 4 gives "2".
        val coverTypeStr = when (templateType) {
            2 -> "0"
            4 -> "1"
            else -> "2"
        }
        ApiClient.getApiService().chooseCover(
            AccountManager.uid,
            AccountManager.accessToken,
            coverTypeStr,
            selectedId.toString()
        ).subscribeWithError({ resp: BaseEntity<Any> ->
            if (resp.isSuccess) {
                // EventBus subscribers are notified before the activity closes.
                org.greenrobot.eventbus.EventBus.getDefault().post(KeyedTag(110031))
                ToastUtils.showLong(requireContext(), getString(R.string.save_succeed))
                // The activity finishes only after a successful save; on failure the user stays on
                // this screen.
                requireActivity().finish()
            } else {
                ToastUtils.showLong(requireContext(), getString(R.string.save_failed))
            }
        }, {
            ToastUtils.showLong(requireContext(), getString(R.string.save_failed))
            it.printStackTrace()
        })
    }

    override fun onClick(v: View) {
    }

    fun handleBackPress() {
        // Example: originalId 7 and selectedId 7 just finish without a request, as does selectedId
        // -1.
        if (selectedId != -1 && originalId != selectedId) {
            saveSelectedTemplate()
        } else {
            requireActivity().finish()
        }
    }

    // Type code sent to queryCovers and createCover: 2 gives 0, 4 gives 1, 5 gives 2, anything
    // else 0.
    private fun typeCode(): Int = when (templateType) {
        2 -> 0
        4 -> 1
        5 -> 2
        else -> 0
    }

    fun uploadCover(filePath: String) {
        val bean = FileBean()
        bean.fileUrl = filePath
        // Uid plus current milliseconds keeps names distinct across repeated uploads.
        bean.name = AccountManager.uid + "_" + System.currentTimeMillis() + "_cover.png"
        OssFileManager.getInstance().uploadFileBean(bean) { success ->
            if (success) {
                // The key must point at the uploaded object, so it joins coverPath with the same
                // file name.
                val objectKey = AccountManager.coverPath + "/" + bean.name
                ApiClient.getApiService().createCover(
                    AccountManager.uid,
                    AccountManager.accessToken,
                    typeCode().toString(),
                    objectKey
                ).subscribeWithError({ mapBaseEntity: BaseEntity<Any> ->
                    if (mapBaseEntity.isSuccess) {
                        // Reloading shows the new cover and refreshes originalId from the server.
                        loadTemplates()
                    }
                }, {
                    // context?.let skips the toast if the fragment is no longer attached when the
                    // request ends.
                    context?.let { c -> ToastUtils.showLong(c, c.getString(R.string.save_failed)) }
                    it.printStackTrace()
                })
            } else {
                // The toast is posted to the UI thread, as the upload callback is not assumed to
                // run there.
                activity?.let { a ->
                    a.runOnUiThread { ToastUtils.showLong(a, a.getString(R.string.save_failed)) }
                }
            }
        }
    }
}
