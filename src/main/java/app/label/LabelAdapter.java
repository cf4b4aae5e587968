/*
 * Backs the label list screen: each row shows a label name, and in edit mode swaps the left icon
 * for delete and rename buttons whose listeners live in this package. Those listeners reach this
 * adapter's private state only through the static access methods. They call back into it to show
 * messages and to rewrite labels stored inside notes. Mode changes reload the screen through
 * LabelActivity, so the activity passed in must be one.
 */
package app.label;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.room.RoomAiWriterDatabase;
import com.zendeza.zytnote.room.bean.LabelEntity;
import com.zendeza.zytnote.room.bean.NoteEntity;
import com.zendeza.zytnote.room.dao.NoteDao;
import com.zendeza.zytnote.user.setting.LabelActivity;

import java.util.List;

import app.dialog.CommonDialog;
import kotlin.Unit;

public class LabelAdapter extends BaseAdapter {
    private AppCompatActivity activity;
    private boolean editMode = false;
    /**
     * The listeners share this list by reference, and updateLabelInNotes treats it as the set of
     * labels that still exist.
     */
    private List<LabelEntity> labels;

    public LabelAdapter(AppCompatActivity activity, List<LabelEntity> labels) {
        this.activity = activity;
        this.labels = labels;
    }

    // Accessors used by the click listeners of this adapter
    static List accessLabels(LabelAdapter adapter) {
        return adapter.labels;
    }

    static AppCompatActivity accessActivity(LabelAdapter adapter) {
        return adapter.activity;
    }

    static void accessRemoveLabelFromNotes(LabelAdapter adapter, LabelEntity labelEntity) {
        adapter.removeLabelFromNotes(labelEntity);
    }

    static void accessShowMessageDialog(LabelAdapter adapter, String message) {
        adapter.showMessageDialog(message);
    }

    static void accessUpdateLabelInNotes(LabelAdapter adapter, LabelEntity labelEntity) {
        adapter.updateLabelInNotes(labelEntity);
    }

    /**
     * Removes every entry whose id matches from each note. For example, [A, B, A] minus A: i=0
     * removes A giving [B, A]; i stays 0, B moves i to 1, and A is removed, leaving [B]. Only
     * changed notes get their modify time raised by one and are written back.
     */
    private void removeLabelFromNotes(LabelEntity labelEntity) {
        NoteDao noteDao = RoomAiWriterDatabase.getInstance(this.activity).noteDao();
        for (NoteEntity noteEntity : noteDao.getNotes()) {
            if (noteEntity.getLabel() != null) {
                boolean changed = false;
                int i = 0;
                // i advances only when nothing was removed, because a removal shifts the next
                // entry down into slot i.
                while (i < noteEntity.getLabel().size()) {
                    if (noteEntity.getLabel().get(i).getId().equals(labelEntity.getId())) {
                        changed = true;
                        noteEntity.getLabel().remove(noteEntity.getLabel().get(i));
                    } else {
                        i++;
                    }
                }
                if (changed) {
                    noteEntity.setModifyTime(noteEntity.getModifyTime() + 1);
                    noteDao.update(noteEntity);
                }
            }
        }
    }

    /**
     * Renames matching entries in every note to the new content and drops any note label no longer
     * found in the labels list. Either counts as a change that raises the modify time by one and
     * saves the note.
     */
    private void updateLabelInNotes(LabelEntity labelEntity) {
        NoteDao noteDao = RoomAiWriterDatabase.getInstance(this.activity).noteDao();
        for (NoteEntity noteEntity : noteDao.getNotes()) {
            if (noteEntity.getLabel() != null) {
                boolean changed = false;
                for (int i = 0; i < noteEntity.getLabel().size(); i++) {
                    if (noteEntity.getLabel().get(i).getId().equals(labelEntity.getId())) {
                        changed = true;
                        noteEntity.getLabel().get(i).setContent(labelEntity.getContent());
                    }
                    if (!this.labels.contains(noteEntity.getLabel().get(i))) {
                        changed = true;
                        noteEntity.getLabel().remove(i);
                        // Steps back so the loop's i++ lands on the entry that shifted into slot i
                        // after the removal.
                        i--;
                    }
                }
                if (changed) {
                    noteEntity.setModifyTime(noteEntity.getModifyTime() + 1);
                    noteDao.update(noteEntity);
                }
            }
        }
    }

    private static Unit dismissDialog(CommonDialog commonDialog) {
        commonDialog.dismiss();
        return null;
    }

    /**
     * Message-only dialog whose single OK button just dismisses it; the rename listener uses it
     * for validation errors.
     */
    private void showMessageDialog(String message) {
        new CommonDialog.Builder().setMessage(message).setRightButton(this.activity.getResources().getString(R.string.btn_right_text_ok), commonDialog -> dismissDialog(commonDialog)).create().showIn(this.activity.getSupportFragmentManager());
    }

    @Override
    public int getCount() {
        return this.labels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, and its listeners capture this position and
        // entity.
        View itemView = LayoutInflater.from(this.activity).inflate(R.layout.label_item, null);
        LabelEntity entity = this.labels.get(position);
        ((TextView) itemView.findViewById(R.id.label_name)).setText(entity.getContent());
        ImageView deleteView = (ImageView) itemView.findViewById(R.id.label_delete);
        View leftIcon = itemView.findViewById(R.id.view_left_icon);
        deleteView.setOnClickListener(new DeleteClickListener(this, position, entity));
        ImageView editView = (ImageView) itemView.findViewById(R.id.label_edit);
        editView.setOnClickListener(new RenameClickListener(this, entity, position));
        // 8 and 0 are View.GONE and View.VISIBLE. Edit mode shows delete and rename and hides the
        // left icon; normal mode does the reverse.
        if (this.editMode) {
            leftIcon.setVisibility(8);
            deleteView.setVisibility(0);
            editView.setVisibility(0);
        } else {
            deleteView.setVisibility(8);
            editView.setVisibility(8);
            leftIcon.setVisibility(0);
        }
        return itemView;
    }

    /**
     * getView reads the flag when rows are built, so it is set before asking LabelActivity to
     * refresh.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        ((LabelActivity) this.activity).refreshLabels();
    }
}
