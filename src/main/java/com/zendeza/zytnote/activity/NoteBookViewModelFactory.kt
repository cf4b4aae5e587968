/*
 * Supplies the offline-data screen with a NoteBookViewModel built from the given notebook entity
 * and the activity's application.
 */
package com.zendeza.zytnote.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendeza.zytnote.room.bean.NoteBookEntity
import app.notes.viewmodel.NoteBookViewModel

class NoteBookViewModelFactory(
    private val entity: NoteBookEntity?,
    private val activity: OfflineDataActivity):
        ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The entity must be non-null; a null one throws here when the model is first requested.
        return NoteBookViewModel(entity!!, activity.application) as T
    }
}
