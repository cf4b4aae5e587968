// Stand-in for McuMgr's McuMgrException (io.runtime.mcumgr.exception), not served: a firmware upgrade could not be done.
package io.runtime.mcumgr.exception;

public class McuMgrException extends Exception {

    public McuMgrException(String message) {
        super(message);
    }
}
