/*
 * Handles the delete icon of one label row. A click opens a confirmation dialog. Confirming sends
 * a delete request through NoteLabelLogic with a DeleteConfirmListener as its callback, then
 * strips the label from every stored note through the adapter.
 */
package app.label;

import android.view.View;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.room.bean.LabelEntity;

import app.dialog.CommonDialog;
import app.label2.NoteLabelLogic;
import kotlin.Unit;

class DeleteClickListener implements View.OnClickListener {
    final LabelAdapter adapter;
    final LabelEntity entity;
    /**
     * This is the row index fixed when the row was bound, and confirmDelete checks it against the
     * current list size before use.
     */
    final int position;

    /**
     * Returns null to satisfy the Unit return type of the dialog button callback.
     */
    private static Unit dismissDialog(CommonDialog commonDialog) {
        commonDialog.dismiss();
        return null;
    }

    /**
     * Does nothing when i is outside the list. The id comes from the list entry at i, while the
     * content comes from the entity bound to the row. Notes are cleaned right after the request is
     * issued, without waiting for its callback.
     */
    private Unit confirmDelete(int i, LabelEntity labelEntity, CommonDialog commonDialog) {
        if (i >= 0 && i < LabelAdapter.accessLabels(this.adapter).size()) {
            LabelEntity labelEntity2 = (LabelEntity) LabelAdapter.accessLabels(this.adapter).get(i);
            NoteLabelLogic.editNoteLabel(LabelAdapter.accessActivity(this.adapter), NoteLabelLogic.EDIT_TYPE_DELETE, String.valueOf(labelEntity2.getId()), labelEntity.getContent(), new DeleteConfirmListener(this, labelEntity2));
            commonDialog.dismiss();
            LabelAdapter.accessRemoveLabelFromNotes(this.adapter, labelEntity2);
        }
        return null;
    }

    DeleteClickListener(LabelAdapter adapter, int position, LabelEntity entity) {
        this.adapter = adapter;
        this.position = position;
        this.entity = entity;
    }

    @Override
    public void onClick(View view) {
        // The right button passes the position and entity captured at bind time, and the left
        // button only dismisses.
        new CommonDialog.Builder().setTitle(LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.label_delete_dialog_title)).setMessage(LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.label_name_delete)).setLeftButton(LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.comm_dialog_btn_cancel), commonDialog -> dismissDialog(commonDialog)).setRightButton(LabelAdapter.accessActivity(this.adapter).getResources().getString(R.string.comm_dialog_btn_ok), commonDialog -> confirmDelete(position, entity, commonDialog)).create().showIn(LabelAdapter.accessActivity(this.adapter).getSupportFragmentManager());
    }
}
