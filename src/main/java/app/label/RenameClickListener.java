/*
 * Handles the rename icon of one label row. A click opens an editable dialog prefilled with the
 * label's name, and confirming validates the typed text. Valid text is sent as a rename request
 * through NoteLabelLogic with a RenameConfirmListener that finishes the change.
 */
package app.label;

import android.text.TextUtils;
import android.view.View;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.room.RoomAiWriterDatabase;
import com.zendeza.zytnote.room.bean.LabelEntity;
import com.zendeza.zytnote.room.dao.LabelDao;

import app.dialog.CommonDialog;
import app.label2.NoteLabelLogic;
import kotlin.Unit;

class RenameClickListener implements View.OnClickListener {
    final LabelAdapter adapter;
    final LabelEntity entity;
    final int position;

    private static Unit dismissDialog(CommonDialog commonDialog) {
        commonDialog.dismiss();
        return null;
    }

    /**
     * Rejects empty input and any name already held by a stored label, including the label's own
     * current name, showing a message dialog for each. Otherwise the id of the list entry at i
     * goes into the rename request. The input dialog is dismissed on every path.
     */
    private Unit confirmRename(int i, CommonDialog commonDialog) {
        String editInput = commonDialog.getEditInput();
        // Cleared only when getLabelByContent returns null, meaning no stored label already has
        // the typed name.
        boolean exists = true;
        if (!TextUtils.isEmpty(editInput)) {
            LabelDao labelDao = RoomAiWriterDatabase.getInstance(LabelAdapter.accessActivity(this.adapter)).labelDao();
            if (labelDao.getLabelByContent(editInput) == null) {
                exists = false;
            }
            if (!exists) {
                LabelEntity labelEntity = (LabelEntity) LabelAdapter.accessLabels(this.adapter).get(i);
                NoteLabelLogic.editNoteLabel(LabelAdapter.accessActivity(this.adapter), NoteLabelLogic.EDIT_TYPE_RENAME, String.valueOf(labelEntity.getId()), editInput, new RenameConfirmListener(this, editInput, labelDao));
            } else {
                LabelAdapter.accessShowMessageDialog(this.adapter, LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.label_name_exist));
            }
        } else {
            LabelAdapter.accessShowMessageDialog(this.adapter, LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.label_name_not_null));
        }
        commonDialog.dismiss();
        return null;
    }

    RenameClickListener(LabelAdapter adapter, LabelEntity entity, int position) {
        this.adapter = adapter;
        this.entity = entity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The right button passes the bound position, so the entry renamed is whatever the list
        // holds there when OK is pressed.
        new CommonDialog.Builder().setIconRes(0).setOperateTitle(LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.rename_label)).setEditContent(this.entity.getContent(), true, "").setLeftButton(LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.comm_dialog_btn_cancel), commonDialog -> dismissDialog(commonDialog)).setRightButton(LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.comm_dialog_btn_ok), commonDialog -> confirmRename(position, commonDialog)).create().showIn(LabelAdapter.accessActivity(this.adapter).getSupportFragmentManager());
    }
}
