/*
 * Supplies the note editor's view model, built from the note held in the passed reference and the
 * activity's application.
 */
package com.zendeza.zytnote.activity

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.notes.viewmodel.NoteEditViewModel
import com.zendeza.zytnote.room.bean.NoteEntity
import kotlin.jvm.internal.Ref

class NoteViewModelFactory(
    private val ref: Ref.ObjectRef<NoteEntity>, private val activity: EditNoteActivity
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val application: Application = activity.application
        // The cast is unchecked: whatever class is requested, a NoteEditViewModel is returned.
        @Suppress("UNCHECKED_CAST") return NoteEditViewModel(
            ref.element, application
        ) as T
    }
}
