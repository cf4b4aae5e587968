/*
 * Static builders for the app's alert and input dialogs that fill text from string resources and
 * wire every button to the single listener passed in.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import app.dialog.AlertDialog;
import app.dialog.InputDialog;
import com.zendeza.zytnote.R;

public class DialogFactory {

    /**
     * Cancel goes on the left and OK on the right, both with the same listener, so the listener
     * has to tell the two buttons apart.
     */
    public static AlertDialog createConfirmDialog(Context context, @StringRes int messageResId, @StringRes int contentRes, DialogInterface.OnClickListener listener) {

        return new AlertDialog.AlertDialogBuilder(context)
                .setMessageRes(messageResId)
                .setContentRes(contentRes)
                .setLeftButton(R.string.btn_left_text_cancel, listener)
                .setRightButton(R.string.btn_right_text_ok, listener)
                .create();

    }

    /**
     * The title argument goes to setMessage and content goes to setEmail. A middle button is added
     * beside cancel and OK.
     */
    public static InputDialog createEditDialog(Context context, @StringRes int titleResId,
            String title, String content, InputDialog.OnInputClickListener listener) {

        return new InputDialog.InputDialogBuilder(context)
                .setTitleRes(titleResId)
                .setMessage(title)
                .setEmail(content)
                .setLeftButton(R.string.btn_left_text_cancel, listener)
                .setRightButton(R.string.btn_right_text_ok, listener)
                .setMiddleButton(R.string.mail_temp_modify, listener)
                .create();

    }

    /**
     * Only a right-hand delete button is set; no cancel button is added here.
     */
    public static AlertDialog createDeleteDialog(Context context, @StringRes int messageResId, @StringRes int contentRes, DialogInterface.OnClickListener listener) {

        return new AlertDialog.AlertDialogBuilder(context)
                .setMessageRes(messageResId)
                .setContentRes(contentRes)
                .setRightButton(R.string.delete_note_dialog_right_button_text, listener)
                .create();

    }

}
