/*
 * Keeps one shared description of a two-page form. buildItems fills items for the first page and
 * medicationItems for the second with FormItem entries. Each entry is made of a first number, a
 * label read from string resources, a running number, a 0 or 1 flag, an option text that may be
 * empty, and four coordinates. Entries that share a first number also share their label resource,
 * which ties several entries to one heading. Callers get the object from getInstance and must call
 * buildItems before reading the lists, because getInstance never fills them. isDotInArea works
 * apart from both lists and tests a pen dot against one fixed rectangle.
 */
package app.account

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.zytnote.R
import app.form.FormItem

/**
 * 随访表单布局单例
 */
class FollowUpFormLayout {
    private lateinit var mContext: Context
    /**
     * Holds the first-page entries in insertion order. After buildItems there are 77 of them, with
     * running numbers going from 1 to 77 without gaps, so the entry with running number n sits at
     * index n − 1. The list is public and mutable, so any add or remove made through this
     * reference shifts that mapping until the next build.
     */
    val items: MutableList<FormItem> = mutableListOf()
    /**
     * Holds the second-page entries. After buildItems there are 50, numbered 1 to 50 in insertion
     * order, so the index is again the running number minus one; their first numbers run from 1 to
     * 26.
     */
    val medicationItems: MutableList<FormItem> = mutableListOf()

    /**
     * Rebuilds both lists from scratch on every call. Each label and option text is read with
     * context.getString at call time, so the strings follow the resources of the Context passed
     * here, and a later call with another Context yields that Context's text. The order of the add
     * calls is the only thing that fixes list positions, so inserting an entry in the middle
     * shifts every index after it.
     */
    fun buildItems(context: Context) {
        mContext = context
        // Clearing first stops repeated calls from appending a second copy. Without it, a second
        // call would leave 154 first-page entries instead of 77.
        items.clear()
        // The same applies to the second page, which would otherwise grow from 50 to 100 entries
        // on a second call.
        medicationItems.clear()
        // 第一页
        items.add(
            FormItem(
                1, context.getString(R.string.form_file_num), 1,
                0, "",
                102.5f, 89.8f, 432.0f, 131.8f
            )
        )
        // Shares the vertical pair 89.8 and 131.8 with the entry above, so the two sit on one row.
        // This one starts at 473.5, to the right of where the previous entry ends at 432.0.
        items.add(
            FormItem(
                2, context.getString(R.string.form_name), 2,
                0, "",
                473.5f, 89.8f, 818.2f, 131.8f
            )
        )
        // Moves down one row: the vertical pair goes from 89.8–131.8 to 131.8–173.8, a step of
        // 42.0, which is the usual row height on this page. Its horizontal pair repeats that of
        // running number 1.
        items.add(
            FormItem(
                3, context.getString(R.string.form_certificate_num), 3,
                0, "",
                102.5f, 131.8f, 432.0f, 173.8f
            )
        )
        // Completes a two-by-two block for running numbers 1 to 4. The left spans are 102.5–432.0,
        // the right spans are 473.5–818.2, and the rows cover 89.8–173.8.
        items.add(
            FormItem(
                4, context.getString(R.string.form_tel), 4,
                0, "",
                473.5f, 131.8f, 818.2f, 173.8f
            )
        )
        //隨訪類型(高血壓/糖尿病)
        items.add(
            FormItem(
                5, context.getString(R.string.form_follow_up_type), 5,
                1, context.getString(R.string.form_hypertensive_patients),
                128.8f, 173.8f, 276.0f, 215.8f
            )
        )
        // This is the second entry under first number 5. It carries the same label resource and a
        // flag of 1 like the one above, and differs only in its option text and in starting at
        // 276.0, where the previous entry ends. Together the two split 128.8–432.0 into adjacent
        // spans.
        items.add(
            FormItem(
                5, context.getString(R.string.form_follow_up_type), 6,
                1, context.getString(R.string.form_diabetes_patients),
                276.0f, 173.8f, 432.0f, 215.8f
            )
        )
        //隨訪方式
        items.add(
            FormItem(
                6, context.getString(R.string.form_follow_up_mode), 7,
                1, context.getString(R.string.form_follow_up_mode1),
                128.8f, 215.8f, 230.0f, 257.8f
            )
        )
        // Middle of three entries under first number 6, covering 230.0–330.0 on the row
        // 215.8–257.8. The three together run from 128.8 to 432.0.
        items.add(
            FormItem(
                6, context.getString(R.string.form_follow_up_mode), 8,
                1, context.getString(R.string.form_follow_up_mode2),
                230.0f, 215.8f, 330.0f, 257.8f
            )
        )
        // Last of the three entries with first number 6. Its running number 9 follows directly on
        // 8, which keeps the running sequence unbroken.
        items.add(
            FormItem(
                6, context.getString(R.string.form_follow_up_mode), 9,
                1, context.getString(R.string.form_follow_up_mode3),
                330.8f, 215.8f, 432.0f, 257.8f
            )
        )
        //症狀
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 10,
                1, context.getString(R.string.form_symptom9),
                128.8f, 257.8f, 276.0f, 299.8f
            )
        )
        // Entries with first number 7 alternate between a left span of 128.8–276.0 and a right
        // span of 276.0–432.0, moving down 42.0 after each pair. This right-hand entry shares the
        // row 257.8–299.8 with running number 10.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 11,
                1, context.getString(R.string.form_symptom_diabetes_patients1),
                276.0f, 257.8f, 432.0f, 299.8f
            )
        )
        // Second row of pairs, at 299.8–341.8, which is 257.8 plus 42.0. The left span always uses
        // the form_symptomN resources and the right span the form_symptom_diabetes_patientsN ones.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 12,
                1, context.getString(R.string.form_symptom1),
                128.8f, 299.8f, 276.0f, 341.8f
            )
        )
        // Right-hand entry of the second row. The running numbers pair up so that odd numbers from
        // 11 to 27 land on the right and even numbers from 10 to 26 on the left.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 13,
                1, context.getString(R.string.form_symptom_diabetes_patients2),
                276.0f, 299.8f, 432.0f, 341.8f
            )
        )
        // Uses the same argument order as the compact calls, only spread over several lines: first
        // number, label, running number, flag, option text, then the four coordinates.
        items.add(
            FormItem(
                7,
                context.getString(R.string.form_symptom),
                14,
                1,
                context.getString(R.string.form_symptom2),
                128.8f,
                341.8f,
                276.0f,
                383.8f
            )
        )
        // Right span of the third row, 341.8–383.8. Nine such rows starting at 257.8 reach 257.8 +
        // 9 × 42.0 = 635.8, where the wide entry with running number 28 begins.
        items.add(
            FormItem(
                7,
                context.getString(R.string.form_symptom),
                15,
                1,
                context.getString(R.string.form_symptom_diabetes_patients3),
                276.0f,
                341.8f,
                432.0f,
                383.8f
            )
        )
        // Left span of the fourth row, 383.8–425.8, holding form_symptom3.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 16,
                1, context.getString(R.string.form_symptom3),
                128.8f, 383.8f, 276.0f, 425.8f
            )
        )
        // Right span of the fourth row. Its vertical pair matches the left entry above exactly, so
        // the two are read as one row.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 17,
                1, context.getString(R.string.form_symptom_diabetes_patients4),
                276.0f, 383.8f, 432.0f, 425.8f
            )
        )
        // Left span of the fifth row, 425.8–467.8.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 18,
                1, context.getString(R.string.form_symptom4),
                128.8f, 425.8f, 276.0f, 467.8f
            )
        )
        // Right span of the fifth row, still splitting at 276.0.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 19,
                1, context.getString(R.string.form_symptom_diabetes_patients5),
                276.0f, 425.8f, 432.0f, 467.8f
            )
        )
        // Sixth row, 467.8–509.8. The left resource numbering does not follow the row order:
        // form_symptom9 is the first row, form_symptom1 the second, and form_symptom5 this one.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 20,
                1, context.getString(R.string.form_symptom5),
                128.8f, 467.8f, 276.0f, 509.8f
            )
        )
        // Right span of the sixth row, carrying form_symptom_diabetes_patients6, whose suffix does
        // match the row number.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 21,
                1, context.getString(R.string.form_symptom_diabetes_patients6),
                276.0f, 467.8f, 432.0f, 509.8f
            )
        )
        // Left span of the seventh row, 509.8–551.8.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 22,
                1, context.getString(R.string.form_symptom6),
                128.8f, 509.8f, 276.0f, 551.8f
            )
        )
        // Right span of the seventh row.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 23,
                1, context.getString(R.string.form_symptom_diabetes_patients7),
                276.0f, 509.8f, 432.0f, 551.8f
            )
        )
        // Eighth row, 551.8–593.8, left span with form_symptom7.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 24,
                1, context.getString(R.string.form_symptom7),
                128.8f, 551.8f, 276.0f, 593.8f
            )
        )
        // Right span of the eighth row.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 25,
                1, context.getString(R.string.form_symptom_diabetes_patients8),
                276.0f, 551.8f, 432.0f, 593.8f
            )
        )
        // Left span of the ninth and last paired row, 593.8–635.8.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 26,
                1, context.getString(R.string.form_symptom8),
                128.8f, 593.8f, 276.0f, 635.8f
            )
        )
        // Last of the eighteen paired entries, in the right span of the ninth row, 593.8–635.8.
        items.add(
            FormItem(
                7, context.getString(R.string.form_symptom), 27,
                1, context.getString(R.string.form_symptom_diabetes_patients9),
                276.0f, 593.8f, 432.0f, 635.8f
            )
        )
        // Ends the first-number-7 group with a flag of 0 instead of 1. Its span covers both
        // columns, 128.8–432.0, and two row heights, 635.8–719.8 = 84.0. It is the only entry in
        // that group with flag 0.
        items.add(
            FormItem(
                7,
                context.getString(R.string.form_symptom),
                28,
                0,
                context.getString(R.string.form_symptom_other),
                128.8f,
                635.8f,
                432.0f,
                719.8f
            )
        )
        // 吸烟量
        items.add(
            FormItem(
                8, context.getString(R.string.form_smoking_volume), 29,
                0, "",
                684.8f, 173.8f, 818.2f, 215.8f
            )
        )
        // 飲酒量
        items.add(
            FormItem(
                9, context.getString(R.string.form_alcohol_intake), 30,
                0, "",
                684.8f, 215.8f, 818.2f, 257.8f
            )
        )
        // 運動次數
        items.add(
            FormItem(
                10, context.getString(R.string.form_number_of_exercises), 31,
                0, "",
                684.8f, 257.8f, 818.2f, 299.8f
            )
        )
        // 運動時間
        items.add(
            FormItem(
                11, context.getString(R.string.form_time_of_exercises), 32,
                0, "",
                684.8f, 299.8f, 818.2f, 341.8f
            )
        )
        // 摄盐量
        items.add(
            FormItem(
                12, context.getString(R.string.form_salt_intake), 33,
                1, context.getString(R.string.form_intake_light),
                612.0f, 341.8f, 684.8f, 383.8f
            )
        )
        // Three entries under first number 12 share the row 341.8–383.8 across the 612.0–818.2
        // range. This middle one starts at 684.8, the same left edge used by the single-value
        // entries above it.
        items.add(
            FormItem(
                12, context.getString(R.string.form_salt_intake), 34,
                1, context.getString(R.string.form_intake_in),
                684.8f, 341.8f, 751.0f, 383.8f
            )
        )
        // Last option of group 12. Its label resources are reused by group 13 below, so the same
        // option texts appear under two first numbers, and only that number tells them apart.
        items.add(
            FormItem(
                12, context.getString(R.string.form_salt_intake), 35,
                1, context.getString(R.string.form_intake_heavy),
                751.2f, 341.8f, 818.2f, 383.8f
            )
        )
        // 活动强度
        items.add(
            FormItem(
                13, context.getString(R.string.form_activity_intensity), 36,
                1, context.getString(R.string.form_intake_light),
                612.0f, 383.8f, 684.8f, 425.8f
            )
        )
        // Group 13 repeats group 12's horizontal spans one row lower, at 383.8–425.8.
        items.add(
            FormItem(
                13, context.getString(R.string.form_activity_intensity), 37,
                1, context.getString(R.string.form_intake_in),
                684.8f, 383.8f, 751.0f, 425.8f
            )
        )
        // Third option of group 13, closing the row at 818.2.
        items.add(
            FormItem(
                13, context.getString(R.string.form_activity_intensity), 38,
                1, context.getString(R.string.form_intake_heavy),
                751.2f, 383.8f, 818.2f, 425.8f
            )
        )
        // 主食摄入
        items.add(
            FormItem(
                14, context.getString(R.string.form_main_food_intake), 39,
                0, "",
                684.8f, 425.8f, 818.2f, 467.8f
            )
        )
        // 心理调整
        items.add(
            FormItem(
                15,
                context.getString(R.string.form_psychological_adjustment),
                40,
                1,
                context.getString(R.string.form_good),
                612.0f,
                467.8f,
                684.8f,
                509.8f
            )
        )
        // Group 15 uses form_good, form_commonly and form_difference, the same three option texts
        // that group 16 uses on the next row down.
        items.add(
            FormItem(
                15, context.getString(R.string.form_psychological_adjustment), 41,
                1, context.getString(R.string.form_commonly),
                684.8f, 467.8f, 751.0f, 509.8f
            )
        )
        // Third option of group 15, on row 467.8–509.8.
        items.add(
            FormItem(
                15, context.getString(R.string.form_psychological_adjustment), 42,
                1, context.getString(R.string.form_difference),
                751.2f, 467.8f, 818.2f, 509.8f
            )
        )
        // 遵医行为
        items.add(
            FormItem(
                16, context.getString(R.string.form_compliance_behavior), 43,
                1, context.getString(R.string.form_good),
                612.0f, 509.8f, 684.8f, 551.8f
            )
        )
        // Middle option of group 16, on row 509.8–551.8.
        items.add(
            FormItem(
                16, context.getString(R.string.form_compliance_behavior), 44,
                1, context.getString(R.string.form_commonly),
                684.8f, 509.8f, 751.0f, 551.8f
            )
        )
        // Last option of group 16. Below it, the single-value entries 46 to 48 continue the
        // 684.8–818.2 column down to 677.8.
        items.add(
            FormItem(
                16, context.getString(R.string.form_compliance_behavior), 45,
                1, context.getString(R.string.form_difference),
                751.2f, 509.8f, 818.2f, 551.8f
            )
        )
        // 空腹血糖
        items.add(
            FormItem(
                17, context.getString(R.string.form_fasting_blood_glucose), 46,
                0, "",
                684.8f, 551.8f, 818.2f, 593.8f
            )
        )
        // 餐后血糖
        items.add(
            FormItem(
                18, context.getString(R.string.form_postprandial_blood_glucose), 47,
                0, "",
                684.8f, 593.8f, 818.2f, 635.8f
            )
        )
        // 糖化血红蛋白
        items.add(
            FormItem(
                19, context.getString(R.string.form_glycosylated_hemoglobin), 48,
                0, "",
                684.8f, 635.8f, 818.2f, 677.8f
            )
        )
        // 血压
        items.add(
            FormItem(
                20, context.getString(R.string.form_blood_pressure), 49,
                0, "",
                276.0f, 719.8f, 432.0f, 761.8f
            )
        )
        // 心率
        items.add(
            FormItem(
                21, context.getString(R.string.form_heart_rate), 50,
                0, "",
                276.0f, 761.8f, 432.0f, 803.8f
            )
        )
        // 体重
        items.add(
            FormItem(
                22, context.getString(R.string.form_weight), 51,
                0, "",
                276.0f, 803.8f, 432.0f, 845.8f
            )
        )
        // 身高
        items.add(
            FormItem(
                23, context.getString(R.string.form_height), 52,
                0, "",
                276.0f, 845.8f, 432.0f, 887.8f
            )
        )
        // 足背动脉搏动
        items.add(
            FormItem(
                24, context.getString(R.string.form_dorsal_foot_artery_pulsation),
                53, 1, context.getString(R.string.form_normal_touch),
                276.0f, 887.8f, 432.0f, 929.8f
            )
        )
        // Group 24 stacks its seven options in one column, 276.0–432.0, each 42.0 lower than the
        // last. They run from 887.8 to 1181.8, which is 7 × 42.0.
        items.add(
            FormItem(
                24, context.getString(R.string.form_dorsal_foot_artery_pulsation),
                54, 1, context.getString(R.string.form_bilateral_attenuation),
                276.0f, 929.8f, 432.0f, 971.8f
            )
        )
        // Third option of group 24, at 971.8–1013.8.
        items.add(
            FormItem(
                24, context.getString(R.string.form_dorsal_foot_artery_pulsation),
                55, 1, context.getString(R.string.form_left_side_weakening),
                276.0f, 971.8f, 432.0f, 1013.8f
            )
        )
        // Fourth option of group 24, at 1013.8–1055.8.
        items.add(
            FormItem(
                24, context.getString(R.string.form_dorsal_foot_artery_pulsation),
                56, 1, context.getString(R.string.form_right_side_weakening),
                276.0f, 1013.8f, 432.0f, 1055.8f
            )
        )
        // Fifth option of group 24, at 1055.8–1097.8.
        items.add(
            FormItem(
                24, context.getString(R.string.form_dorsal_foot_artery_pulsation),
                57, 1, context.getString(R.string.form_bilateral_disappearance),
                276.0f, 1055.8f, 432.0f, 1097.8f
            )
        )
        // Sixth option of group 24, at 1097.8–1139.8.
        items.add(
            FormItem(
                24, context.getString(R.string.form_dorsal_foot_artery_pulsation),
                58, 1, context.getString(R.string.form_left_disappear),
                276.0f, 1097.8f, 432.0f, 1139.8f
            )
        )
        // Seventh and last option of group 24. It ends at 1181.8, the largest vertical value on
        // the first page.
        items.add(
            FormItem(
                24, context.getString(R.string.form_dorsal_foot_artery_pulsation),
                59, 1, context.getString(R.string.form_right_disappear),
                276.0f, 1139.8f, 432.0f, 1181.8f
            )
        )
        // 治療措施
        items.add(
            FormItem(
                25, context.getString(R.string.form_treatment_methods), 60,
                1, context.getString(R.string.form_medication),
                548.4f, 719.8f, 632.0f, 761.8f
            )
        )
        // Group 25 places its two options side by side on row 719.8–761.8. Running numbers
        // continue at 61, straight after the group 24 column.
        items.add(
            FormItem(
                25, context.getString(R.string.form_treatment_methods), 61,
                1, context.getString(R.string.form_medication_no),
                632.6f, 719.8f, 818.2f, 761.8f
            )
        )
        // 遵医情况
        items.add(
            FormItem(
                26, context.getString(R.string.form_compliance), 62,
                1, context.getString(R.string.form_compliance_good),
                548.4f, 761.8f, 632.0f, 803.8f
            )
        )
        // Middle of group 26's three options, on row 761.8–803.8.
        items.add(
            FormItem(
                26, context.getString(R.string.form_compliance), 63,
                1, context.getString(R.string.form_compliance_interrupted),
                632.6f, 761.8f, 725.8f, 803.8f
            )
        )
        // Last option of group 26, spanning 725.8–818.2.
        items.add(
            FormItem(
                26, context.getString(R.string.form_compliance), 64,
                1, context.getString(R.string.form_compliance_never),
                725.8f, 761.8f, 818.2f, 803.8f
            )
        )
        // 药物不良反应
        items.add(
            FormItem(
                27, context.getString(R.string.form_adverse_drug_reactions), 65,
                1, context.getString(R.string.form_none),
                548.4f, 803.8f, 684.8f, 845.8f
            )
        )
        // Second half of group 27; the row 803.8–845.8 is split at 684.8.
        items.add(
            FormItem(
                27, context.getString(R.string.form_adverse_drug_reactions), 66,
                1, context.getString(R.string.form_yes),
                684.8f, 803.8f, 818.2f, 845.8f
            )
        )
        // 低血糖反应
        items.add(
            FormItem(
                28, context.getString(R.string.form_hypoglycemic_reaction), 67,
                1, context.getString(R.string.form_hypoglycemic_reaction_never),
                548.4f, 845.8f, 632.0f, 887.8f
            )
        )
        // Group 28 reuses group 26's horizontal spans two rows lower, at 845.8–887.8.
        items.add(
            FormItem(
                28,
                context.getString(R.string.form_hypoglycemic_reaction),
                68,
                1,
                context.getString(R.string.form_hypoglycemic_reaction_occasionally),
                632.6f,
                845.8f,
                725.8f,
                887.8f
            )
        )
        // Last option of group 28, ending at 818.2.
        items.add(
            FormItem(
                28,
                context.getString(R.string.form_hypoglycemic_reaction),
                69,
                1,
                context.getString(R.string.form_hypoglycemic_reaction_frequently),
                725.8f,
                845.8f,
                818.2f,
                887.8f
            )
        )
        // 本次随访分类
        items.add(
            FormItem(
                29,
                context.getString(R.string.form_classification_of_this_follow_up),
                70,
                1,
                context.getString(R.string.form_control_satisfaction),
                548.4f,
                887.8f,
                684.8f,
                929.8f
            )
        )
        // Group 29 arranges four options as a two-by-two grid split at 684.8. Row 887.8–929.8
        // holds running numbers 70 and 71.
        items.add(
            FormItem(
                29,
                context.getString(R.string.form_classification_of_this_follow_up),
                71,
                1,
                context.getString(R.string.form_unsatisfactory_control),
                684.8f,
                887.8f,
                818.2f,
                929.8f
            )
        )
        // Second row of group 29, at 929.8–971.8, holding running numbers 72 and 73.
        items.add(
            FormItem(
                29,
                context.getString(R.string.form_classification_of_this_follow_up),
                72,
                1,
                context.getString(R.string.form_adverse_reactions),
                548.4f,
                929.8f,
                684.8f,
                971.8f
            )
        )
        // Closes the group 29 grid.
        items.add(
            FormItem(
                29,
                context.getString(R.string.form_classification_of_this_follow_up),
                73,
                1,
                context.getString(R.string.form_complication),
                684.8f,
                929.8f,
                818.2f,
                971.8f
            )
        )
        // This first number has a single entry: number 30 covers only running number 74, with flag
        // 1, spanning the whole 548.4–818.2 width.
        items.add(
            FormItem(
                30,
                context.getString(R.string.form_medication_1),
                74,
                1,
                context.getString(R.string.form_same_as_the_last_follow_up),
                548.4f,
                971.8f,
                818.2f,
                1013.8f
            )
        )
        // 下次随访日期
        items.add(
            FormItem(
                31, context.getString(R.string.form_next_follow_up_date), 75,
                0, "",
                548.4f, 1013.8f, 818.2f, 1055.8f
            )
        )
        // 受访者签名
        items.add(
            FormItem(
                32, context.getString(R.string.form_signature_of_interviewee), 76,
                0, "",
                548.4f, 1055.8f, 818.2f, 1097.8f
            )
        )
        // 日期
        items.add(
            FormItem(
                33, context.getString(R.string.form_date), 77,
                0, "",
                548.4f, 1097.8f, 818.2f, 1139.8f
            )
        )
        // 第二页
        medicationItems.add(
            FormItem(
                1, context.getString(R.string.form_medication_name), 1,
                0, "",
                161.8f, 89.8f, 818.2f, 147.8f
            )
        )
        // Running numbers restart at 1 in this list; the first entry above is 58.0 high, at
        // 89.8–147.8. This entry and the next share first number 2 and its label, and both have
        // flag 0. They differ in option text and in horizontal span: 243.6–396.4 versus
        // 505.6–818.2.
        medicationItems.add(
            FormItem(
                2,
                context.getString(R.string.form_medication_usage_and_dosage),
                2,
                0,
                context.getString(R.string.form_medication_day_times),
                243.6f,
                147.8f,
                396.4f,
                189.8f
            )
        )
        // Second half of the usage row for the first block, at 147.8–189.8.
        medicationItems.add(
            FormItem(
                2,
                context.getString(R.string.form_medication_usage_and_dosage),
                3,
                0,
                context.getString(R.string.form_medication_each_time),
                505.6f,
                147.8f,
                818.2f,
                189.8f
            )
        )
        // Date row at 189.8–233.0, 43.2 high. Its two entries under first number 3 split
        // 161.8–389.8 at 306.4.
        medicationItems.add(
            FormItem(
                3,
                context.getString(R.string.form_medication_date),
                4,
                0,
                context.getString(R.string.form_medication_year),
                161.8f,
                189.8f,
                306.4f,
                233.0f
            )
        )
        // Second half of the first block's date row.
        medicationItems.add(
            FormItem(
                3,
                context.getString(R.string.form_medication_date),
                5,
                0,
                context.getString(R.string.form_medication_month),
                306.4f,
                189.8f,
                389.8f,
                233.0f
            )
        )
        // These options sit on the same row as the date entries, to their right: 569.2–652.0,
        // 652.0–731.3 and 731.3–818.2. They are the only flag-1 entries on page two.
        medicationItems.add(
            FormItem(
                4,
                context.getString(R.string.form_medication_compliance),
                6,
                1,
                context.getString(R.string.form_medication_compliance_good),
                569.2f,
                189.8f,
                652.0f,
                233.0f
            )
        )
        // Middle option of the first block's group 4.
        medicationItems.add(
            FormItem(
                4, context.getString(R.string.form_medication_compliance), 7,
                1, context.getString(R.string.form_medication_compliance_interrupted),
                652.0f, 189.8f, 731.3f, 233.0f
            )
        )
        // Last option of group 4, closing the first block at running number 8.
        medicationItems.add(
            FormItem(
                4, context.getString(R.string.form_medication_compliance), 8,
                1, context.getString(R.string.form_medication_compliance_never),
                731.3f, 189.8f, 818.2f, 233.0f
            )
        )
        // Second block. The page repeats a pattern of eight entries and four first numbers per
        // block, so block k (1 to 6) starts at running number 8k − 7 and first number 4k − 3. Here
        // k = 2 gives 9 and 5.
        medicationItems.add(
            FormItem(
                5,
                context.getString(R.string.form_medication_name2),
                9,
                0,
                "",
                161.8f,
                233.0f,
                818.2f,
                294.2f
            )
        )
        // Block row edges are individual values rather than a fixed step. The name entry above is
        // 233.0–294.2 = 61.2 high, against 58.0 in the first block, so rows cannot be computed by
        // adding a constant.
        medicationItems.add(
            FormItem(
                6,
                context.getString(R.string.form_medication_usage_and_dosage2),
                10,
                0,
                context.getString(R.string.form_medication_day_times),
                243.6f,
                294.2f,
                396.4f,
                336.7f
            )
        )
        // Right half of block two's usage row.
        medicationItems.add(
            FormItem(
                6,
                context.getString(R.string.form_medication_usage_and_dosage2),
                11,
                0,
                context.getString(R.string.form_medication_each_time),
                505.6f,
                294.2f,
                818.2f,
                336.7f
            )
        )
        // Block two's date entries, under first number 7.
        medicationItems.add(
            FormItem(
                7, context.getString(R.string.form_medication_date2), 12,
                0, context.getString(R.string.form_medication_year),
                161.8f, 336.7f, 312.4f, 379.2f
            )
        )
        medicationItems.add(
            FormItem(
                7, context.getString(R.string.form_medication_date2), 13,
                0, context.getString(R.string.form_medication_month),
                312.4f, 336.7f, 389.8f, 379.2f
            )
        )
        // Compliance options in every block use the same form_medication_compliance label and
        // option resources. Only the first number (4, 8, 12, 16, 20 or 24) separates one block's
        // options from another's.
        medicationItems.add(
            FormItem(
                8,
                context.getString(R.string.form_medication_compliance),
                14,
                1,
                context.getString(R.string.form_medication_compliance_good),
                569.2f,
                336.7f,
                652.0f,
                379.2f
            )
        )
        medicationItems.add(
            FormItem(
                8,
                context.getString(R.string.form_medication_compliance),
                15,
                1,
                context.getString(R.string.form_medication_compliance_interrupted),
                652.0f,
                336.7f,
                731.3f,
                379.2f
            )
        )
        medicationItems.add(
            FormItem(
                8,
                context.getString(R.string.form_medication_compliance),
                16,
                1,
                context.getString(R.string.form_medication_compliance_never),
                731.3f,
                336.7f,
                818.2f,
                379.2f
            )
        )
        // Block three, with k = 3: running number 17, first number 9, and a name row of
        // 379.2–442.2, 63.0 high.
        medicationItems.add(
            FormItem(
                9,
                context.getString(R.string.form_medication_name3),
                17,
                0,
                "",
                161.8f,
                379.2f,
                818.2f,
                442.2f
            )
        )
        // Left half of block three's usage row, at 442.2–484.8.
        medicationItems.add(
            FormItem(
                10,
                context.getString(R.string.form_medication_usage_and_dosage3),
                18,
                0,
                context.getString(R.string.form_medication_day_times),
                243.6f, 442.2f, 396.4f, 484.8f
            )
        )
        medicationItems.add(
            FormItem(
                10,
                context.getString(R.string.form_medication_usage_and_dosage3),
                19,
                0,
                context.getString(R.string.form_medication_each_time),
                505.6f,
                442.2f,
                818.2f,
                484.8f
            )
        )
        // Block three's date row, at 484.8–527.5.
        medicationItems.add(
            FormItem(
                11,
                context.getString(R.string.form_medication_date3),
                20,
                0,
                context.getString(R.string.form_medication_year),
                161.8f,
                484.8f,
                312.4f,
                527.5f
            )
        )
        medicationItems.add(
            FormItem(
                11,
                context.getString(R.string.form_medication_date3),
                21,
                0,
                context.getString(R.string.form_medication_month),
                312.4f,
                484.8f,
                389.8f,
                527.5f
            )
        )
        // Block three's compliance options, first number 12.
        medicationItems.add(
            FormItem(
                12, context.getString(R.string.form_medication_compliance), 22,
                1, context.getString(R.string.form_medication_compliance_good),
                569.2f, 484.8f, 652.0f, 527.5f
            )
        )
        medicationItems.add(
            FormItem(
                12, context.getString(R.string.form_medication_compliance), 23,
                1, context.getString(R.string.form_medication_compliance_interrupted),
                652.0f, 484.8f, 731.3f, 527.5f
            )
        )
        medicationItems.add(
            FormItem(
                12, context.getString(R.string.form_medication_compliance), 24,
                1, context.getString(R.string.form_medication_compliance_never),
                731.3f, 484.8f, 818.2f, 527.5f
            )
        )
        // Block four: running number 25, first number 13, and a name row of 527.5–589.6.
        medicationItems.add(
            FormItem(
                13,
                context.getString(R.string.form_medication_name4),
                25,
                0,
                "",
                161.8f,
                527.5f,
                818.2f,
                589.6f
            )
        )
        // Block four's usage row, at 589.6–632.2.
        medicationItems.add(
            FormItem(
                14,
                context.getString(R.string.form_medication_usage_and_dosage4),
                26,
                0,
                context.getString(R.string.form_medication_day_times),
                243.6f,
                589.6f,
                396.4f,
                632.2f
            )
        )
        medicationItems.add(
            FormItem(
                14,
                context.getString(R.string.form_medication_usage_and_dosage4),
                27,
                0,
                context.getString(R.string.form_medication_each_time),
                505.6f,
                589.6f,
                818.2f,
                632.2f
            )
        )
        // Block four's date row, at 632.2–674.8.
        medicationItems.add(
            FormItem(
                15,
                context.getString(R.string.form_medication_date4),
                28,
                0,
                context.getString(R.string.form_medication_year),
                161.8f,
                632.2f,
                312.4f,
                674.8f
            )
        )
        medicationItems.add(
            FormItem(
                15,
                context.getString(R.string.form_medication_date4),
                29,
                0,
                context.getString(R.string.form_medication_month),
                312.4f,
                632.2f,
                389.8f, 674.8f
            )
        )
        // Block four's compliance options, first number 16.
        medicationItems.add(
            FormItem(
                16,
                context.getString(R.string.form_medication_compliance),
                30,
                1,
                context.getString(R.string.form_medication_compliance_good),
                569.2f,
                632.2f,
                652.0f,
                674.8f
            )
        )
        medicationItems.add(
            FormItem(
                16,
                context.getString(R.string.form_medication_compliance),
                31,
                1,
                context.getString(R.string.form_medication_compliance_interrupted),
                652.0f,
                632.2f,
                731.3f,
                674.8f
            )
        )
        medicationItems.add(
            FormItem(
                16,
                context.getString(R.string.form_medication_compliance),
                32,
                1,
                context.getString(R.string.form_medication_compliance_never),
                731.3f,
                632.2f,
                818.2f,
                674.8f
            )
        )
        // Block five: running number 33, first number 17, and a name row of 674.8–736.2.
        medicationItems.add(
            FormItem(
                17,
                context.getString(R.string.form_medication_name5),
                33,
                0,
                "",
                161.8f,
                674.8f,
                818.2f,
                736.2f
            )
        )
        medicationItems.add(
            FormItem(
                18,
                context.getString(R.string.form_medication_usage_and_dosage5),
                34,
                0,
                context.getString(R.string.form_medication_day_times),
                243.6f,
                736.2f,
                396.4f,
                778.7f
            )
        )
        medicationItems.add(
            FormItem(
                18,
                context.getString(R.string.form_medication_usage_and_dosage5),
                35,
                0,
                context.getString(R.string.form_medication_each_time),
                505.6f,
                736.2f,
                818.2f,
                778.7f
            )
        )
        // Block five's date row, at 778.7–821.2.
        medicationItems.add(
            FormItem(
                19,
                context.getString(R.string.form_medication_date5),
                36,
                0,
                context.getString(R.string.form_medication_year),
                161.8f,
                778.7f,
                312.4f,
                821.2f
            )
        )
        medicationItems.add(
            FormItem(
                19,
                context.getString(R.string.form_medication_date5),
                37,
                0,
                context.getString(R.string.form_medication_month),
                312.4f,
                778.7f,
                389.8f,
                821.2f
            )
        )
        // Block five's compliance options, first number 20.
        medicationItems.add(
            FormItem(
                20,
                context.getString(R.string.form_medication_compliance),
                38,
                1,
                context.getString(R.string.form_medication_compliance_good),
                569.2f,
                778.7f,
                652.0f,
                821.2f
            )
        )
        medicationItems.add(
            FormItem(
                20,
                context.getString(R.string.form_medication_compliance),
                39,
                1,
                context.getString(R.string.form_medication_compliance_interrupted),
                652.0f,
                778.7f,
                731.3f,
                821.2f
            )
        )
        medicationItems.add(
            FormItem(
                20,
                context.getString(R.string.form_medication_compliance),
                40,
                1,
                context.getString(R.string.form_medication_compliance_never),
                731.3f,
                778.7f,
                818.2f,
                821.2f
            )
        )
        // Block six: running number 41, first number 21. Its name row, 821.2–894.2, is 73.0 high,
        // the tallest of the six.
        medicationItems.add(
            FormItem(
                21,
                context.getString(R.string.form_medication_name6),
                41,
                0,
                "",
                161.8f,
                821.2f,
                818.2f,
                894.2f
            )
        )
        medicationItems.add(
            FormItem(
                22,
                context.getString(R.string.form_medication_usage_and_dosage6),
                42,
                0,
                context.getString(R.string.form_medication_day_times),
                243.6f,
                894.2f,
                396.4f,
                937.1f
            )
        )
        medicationItems.add(
            FormItem(
                22,
                context.getString(R.string.form_medication_usage_and_dosage6),
                43,
                0,
                context.getString(R.string.form_medication_each_time),
                505.6f,
                894.2f,
                818.2f,
                937.1f
            )
        )
        // Block six's date row, at 937.1–980.0.
        medicationItems.add(
            FormItem(
                23,
                context.getString(R.string.form_medication_date6),
                44,
                0,
                context.getString(R.string.form_medication_year),
                161.8f,
                937.1f,
                312.4f,
                980.0f
            )
        )
        medicationItems.add(
            FormItem(
                23,
                context.getString(R.string.form_medication_date6),
                45,
                0,
                context.getString(R.string.form_medication_month),
                312.4f,
                937.1f,
                389.8f,
                980.0f
            )
        )
        medicationItems.add(
            FormItem(
                24,
                context.getString(R.string.form_medication_compliance),
                46,
                1,
                context.getString(R.string.form_medication_compliance_good),
                569.2f,
                937.1f,
                652.0f,
                980.0f
            )
        )
        medicationItems.add(
            FormItem(
                24,
                context.getString(R.string.form_medication_compliance),
                47,
                1,
                context.getString(R.string.form_medication_compliance_interrupted),
                652.0f,
                937.1f,
                731.3f,
                980.0f
            )
        )
        // Last compliance option of block six. It ends at 980.0, where the two full-width entries
        // below begin.
        medicationItems.add(
            FormItem(
                24, context.getString(R.string.form_medication_compliance), 48,
                1, context.getString(R.string.form_medication_compliance_never),
                731.3f, 937.1f, 818.2f, 980.0f
            )
        )
        //单独两行
        medicationItems.add(
            FormItem(
                25, context.getString(R.string.form_medication_insulin_type), 49,
                0, "",
                161.8f, 980.0f, 818.2f, 1067.2f
            )
        )
        // Final entry, with running number 50 and first number 26, spanning 1067.2–1150.0.
        // Together with entry 49 (980.0–1067.2, 87.2 high), these two stand outside the
        // eight-entry block pattern.
        medicationItems.add(
            FormItem(
                26, context.getString(R.string.form_medication_insulin_usage_and_dosage), 50,
                0, "",
                161.8f, 1067.2f, 818.2f, 1150.0f
            )
        )
    }

    /**
     * Answers only from the dot's book id and position. It never reads items or medicationItems,
     * so the result is the same before and after buildItems.
     */
    fun isDotInArea(dotUnit: DotUnit): Boolean {
        // Any book id other than 1200 or 1201 is rejected before the position is checked.
        if (dotUnit.bookId != 1200 && dotUnit.bookId != 1201) {
            return false
        }
        // RectF.contains(x, y) counts the left and top edges as inside but not the right and
        // bottom ones. With validArea, x = 634.4 and y = 46.0 give true, while x = 766.8 or y =
        // 83.4 give false.
        return validArea.contains(dotUnit.x, dotUnit.y)
    }

    companion object {
        /**
         * The annotation only silences the lint warning about a static field referring to an
         * object that holds an Android Context. After buildItems, the shared instance keeps that
         * Context in mContext.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: FollowUpFormLayout? = null
        private val TAG: String = FollowUpFormLayout::class.java.simpleName
        /**
         * A fixed rectangle given in RectF's left, top, right, bottom order: 634.4–766.8 across
         * (132.4 wide) and 46.0–83.4 down (37.4 high). Every call to isDotInArea tests against
         * this one rectangle.
         */
        private val validArea = RectF(634.4f, 46.0f, 766.8f, 83.4f)

        /**
         * Returns the one shared object, creating it on the first call. A newly created object
         * starts with both lists empty.
         */
        fun getInstance(): FollowUpFormLayout {
            // The first check runs without the lock, so once the instance exists, later calls skip
            // synchronization. @Volatile makes a write from one thread visible to this unlocked
            // read in another.
            return instance ?: synchronized(this) {
                // The second check, under the lock, stops two threads that both saw null from each
                // creating an object. This inner return leaves getInstance directly with the
                // existing or new object.
                return instance ?: FollowUpFormLayout().apply {
                    // apply stores the new object in instance before returning it, so any caller
                    // arriving afterwards finds it, whether inside or outside the lock.
                    instance = this
                }
            }
        }
    }
}
