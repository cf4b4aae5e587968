// Stand-in for McuMgr's FirmwareUpgradeController (io.runtime.mcumgr.dfu), not served: the running upgrade, as handed to onUpgradeStarted.
package io.runtime.mcumgr.dfu;

public interface FirmwareUpgradeController {
}
