// Stand-in for the kotlin-android-extensions accessors of layout activity_my_template (views the importing file uses).
package kotlinx.android.synthetic.main.activity_my_template

import android.app.Activity
import android.widget.RadioButton
import android.widget.RadioGroup
import com.zendeza.zytnote.R

val Activity.radio_button_book: RadioButton get() = findViewById(R.id.radio_button_book)
val Activity.radio_button_calendar_book: RadioButton get() = findViewById(R.id.radio_button_calendar_book)
val Activity.radio_button_ledger_book: RadioButton get() = findViewById(R.id.radio_button_ledger_book)
val Activity.radio_group: RadioGroup get() = findViewById(R.id.radio_group)
