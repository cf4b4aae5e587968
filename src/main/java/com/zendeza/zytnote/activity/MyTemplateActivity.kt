/*
 * Hosts a single TemplateListFragment of type 2 in fragment_container. Only the book radio button
 * shows it; the ledger and calendar buttons snap the selection back and show a waiting toast.
 * Image results come back through two request codes, a picker Uri for 65536 and a
 * "result_pic_path" extra for 69632, and both are forwarded as file paths to the fragment's
 * uploadCover. The toolbar item is relabelled as save and delegates to the fragment's
 * handleBackPress.
 */
package com.zendeza.zytnote.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.home.TemplateListFragment
import app.util.ToastUtils
import app.util.UriUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import kotlinx.android.synthetic.main.activity_my_template.*

/**
 * 自定义模板列表
 */
class MyTemplateActivity:ToolbarActivity(),RadioGroup.OnCheckedChangeListener {

    private var templateFragment: TemplateListFragment? = null
    // -1 means nothing has been shown yet; switchFragment sets it to 0, the only tag index used.
    private var currentFragmentId = -1
    private var templateType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_my_template)
        super.onCreate(savedInstanceState)
        setupRadioGroup()
        initFragment()

    }

    private fun setupRadioGroup() {
        radio_group.setOnCheckedChangeListener(this)
    }

    private fun initFragment() {
        // Reuses a fragment restored under "fragment_tag0" and only creates and shows a new one
        // when none exists, in which case currentFragmentId stays -1.
        templateFragment = supportFragmentManager.findFragmentByTag("fragment_tag" + 0) as? TemplateListFragment
        if (templateFragment == null) {
            templateFragment = TemplateListFragment(templateType)
            switchFragment(templateFragment!!)
        }
    }

    // Checking the book button fires onCheckedChanged with the book id, which calls switchFragment
    // again.
    private fun resetRadioButtons() {
        radio_button_book.isChecked = true
        radio_button_ledger_book.isChecked = false
        radio_button_calendar_book.isChecked = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                65536 -> {
                    val uri: Uri?
                    if (Build.VERSION.SDK_INT < 24) {
                        // Null if the path cannot be resolved.
                        var imagePath = UriUtils.getPath(this, data?.data)
                        uri = if (imagePath != null) Uri.parse("file:///$imagePath") else null
                    } else {
                        uri = data?.data
                    }
                    if (uri != null) {
                        try {
                            val picturePath = UriUtils.getPath(this, uri)
                            templateFragment?.uploadCover(picturePath)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        Toast.makeText(this, getString(R.string.toast_no_any_pictures), Toast.LENGTH_LONG).show()
                    }
                }
                69632 -> {
                    if (data != null) {
                        val imagePath = data.getStringExtra("result_pic_path")
                        if (imagePath != null) {
                            // 开始上传图片
                            templateFragment?.uploadCover(imagePath)
                        }
                    }
                }
            }
        }
    }

    public fun switchFragment(targetFragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        val toFagmentTag = "fragment_tag" + 0
        // The fragment is added only once; later calls just toggle its visibility.
        if (!targetFragment.isAdded) {
            transaction.add(R.id.fragment_container, targetFragment, toFagmentTag)
        }
        // With a single tag, the fragment hidden here is the target itself, so after the show
        // below it ends up visible; !! throws if nothing is registered under that tag.
        if (-1 != currentFragmentId) {
            val fromFragmentTag = "fragment_tag" + currentFragmentId
            val fragment = supportFragmentManager.findFragmentByTag(fromFragmentTag)
            transaction.hide(fragment!!)
        }
        transaction.show(targetFragment)
        transaction.commit()
        currentFragmentId = 0
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.radio_button_book -> {
                templateType = 2
                if (templateFragment == null) {
                    templateFragment = TemplateListFragment(templateType)
                }
                switchFragment(templateFragment!!)
            }
            R.id.radio_button_ledger_book, R.id.radio_button_calendar_book -> {
                resetRadioButtons()
                ToastUtils.show(this, getString(R.string.home_item_waiting))
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_label, menu)

        // Reuses the edit item of menu_label, relabelled as save.
        menu!!.findItem(R.id.menu_eidt).setTitle(R.string.menu_save)
        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_eidt -> {
                // Saving is handed to the fragment; the result still comes from super.
                templateFragment?.handleBackPress()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
    }


}
