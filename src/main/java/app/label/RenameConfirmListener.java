/*
 * Completes a rename after NoteLabelLogic reports it. The label row is rewritten with the id from
 * the result and the typed name, the label screen reloads, and matching labels inside notes are
 * renamed.
 */
package app.label;

import com.zendeza.zytnote.model.jbean.NoteLabelEditBean;
import com.zendeza.zytnote.room.bean.LabelEntity;
import com.zendeza.zytnote.room.dao.LabelDao;
import com.zendeza.zytnote.user.setting.LabelActivity;

import app.label2.NoteLabelLogic;

class RenameConfirmListener implements NoteLabelLogic.EditCallback {
    final LabelDao labelDao;
    final RenameClickListener renameClickListener;
    final String newContent;

    RenameConfirmListener(RenameClickListener renameClickListener, String newContent, LabelDao labelDao) {
        this.renameClickListener = renameClickListener;
        this.newContent = newContent;
        this.labelDao = labelDao;
    }

    @Override
    public void onEdited(NoteLabelEditBean noteLabelEditBean) {
        // The id comes from the result bean rather than the row, and this entity is reused for the
        // note update below.
        LabelEntity labelEntity = new LabelEntity(noteLabelEditBean.getLabelId(), this.newContent);
        this.labelDao.update(labelEntity);
        ((LabelActivity) LabelAdapter.accessActivity(this.renameClickListener.adapter)).refreshLabels();
        LabelAdapter.accessUpdateLabelInNotes(this.renameClickListener.adapter, labelEntity);
    }
}
