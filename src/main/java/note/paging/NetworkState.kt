/*
 * Describes one load's status and optional message, with an optional tag that is carried along but
 * left out of equality.
 */
package note.paging

import com.zendeza.zytnote.repository.Status

/**
 * Loading status with an optional message and tag.
 */
class NetworkState(val status: Status, val msg: String? = null) {

    var tag: Any? = null
        private set

    /**
     * This secondary constructor is the only way to set tag, and callers outside the class can
     * only read it.
     */
    constructor(tag: Any, status: Status, msg: String? = null) : this(status, msg) {
        this.tag = tag
    }

    override fun  toString(): String {
        return "NetworkState(tag=$tag, status=$status, msg=$msg)"
    }

    /**
     * Only status and msg are compared, so NetworkState(20, SUCCESS) equals SUCCESS_STATE;
     * hashCode uses the same two fields, which keeps the two methods consistent.
     */
    override fun  equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is NetworkState) return false

        if (status != other.status) return false
        if (msg != other.msg) return false

        return true
    }

    override fun  hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (msg?.hashCode() ?: 0)
        return result
    }

    companion object {
        fun failed(msg: String?): NetworkState {
            return NetworkState(Status.FAILED, msg)
        }

        /**
         * These shared instances are what success() and running() return, so those calls never
         * carry a tag.
         */
        val SUCCESS_STATE = NetworkState(Status.SUCCESS)
        val RUNNING_STATE = NetworkState(Status.RUNNING)

        fun success(): NetworkState {
            return SUCCESS_STATE
        }

        fun running(): NetworkState {
            return RUNNING_STATE
        }
    }
}
