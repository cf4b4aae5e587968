/*
 * Mutable pair of an index and a new name, both with default values.
 */
package com.zendeza.zytnote.model.jbean

class RecordEventBean {
    var index = 0
    var newName = ""
}
