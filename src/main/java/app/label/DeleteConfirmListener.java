/*
 * Completes a label delete once NoteLabelLogic reports the edit: the row is removed from the local
 * label table and the label screen reloads its list.
 */
package app.label;

import com.zendeza.zytnote.model.jbean.NoteLabelEditBean;
import com.zendeza.zytnote.room.RoomAiWriterDatabase;
import com.zendeza.zytnote.room.bean.LabelEntity;
import com.zendeza.zytnote.user.setting.LabelActivity;

import app.label2.NoteLabelLogic;

class DeleteConfirmListener implements NoteLabelLogic.EditCallback {
    final DeleteClickListener deleteClickListener;
    final LabelEntity labelEntity;

    DeleteConfirmListener(DeleteClickListener deleteClickListener, LabelEntity labelEntity) {
        this.deleteClickListener = deleteClickListener;
        this.labelEntity = labelEntity;
    }

    @Override
    public void onEdited(NoteLabelEditBean noteLabelEditBean) {
        // The delete runs before the refresh, and the cast below requires the adapter's activity
        // to be a LabelActivity.
        RoomAiWriterDatabase.getInstance(LabelAdapter.accessActivity(this.deleteClickListener.adapter)).labelDao().delete(this.labelEntity);
        ((LabelActivity) LabelAdapter.accessActivity(this.deleteClickListener.adapter)).refreshLabels();
    }
}
