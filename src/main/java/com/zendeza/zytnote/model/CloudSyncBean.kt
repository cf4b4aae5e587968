/*
 * Serializable holder of one string per cloud service, each defaulting to empty.
 */
package com.zendeza.zytnote.model

import java.io.Serializable
import lazy.MarkerAnnotation

@MarkerAnnotation
class CloudSyncBean : Serializable {
    var Evernote:String = ""
    var OneNote:String = ""
    var GoogleDrive:String = ""
    var DropBox:String = ""
}
