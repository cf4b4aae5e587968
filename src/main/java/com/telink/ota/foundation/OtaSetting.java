/*
 * Holds the options for a firmware update run: protocol variant, firmware path, service and
 * characteristic UUIDs (defaulting to OtaUuids values), read interval, PDU length, version data,
 * timeout and firmware-index flags. It is Serializable and compares by value, so two settings
 * built separately with the same contents are equal and hash alike.
 */
package com.telink.ota.foundation;

import ota.OtaUuids;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public class OtaSetting implements Serializable {
    public OtaProtocol protocol = OtaProtocol.Legacy;

    public String firmwarePath;

    public boolean checkFirmwareCrc = false;

    public UUID serviceUUID = OtaUuids.SERVICE_UUID;

    public UUID characteristicUUID = OtaUuids.CHARACTERISTIC_UUID;

    public int readInterval = 0;

    public int pduLength = 16;

    public boolean versionCompare = false;

    public byte[] firmwareVersion;

    /**
     * Defaults to 900000, written as 15 × 60 × 1000.
     */
    public int timeout = 15 * 60 * 1000;

    public boolean sendOTAVersion = true;

    public boolean sendFwIndex = false;
    public byte fwIndex = 1;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact class is required, so an instance of a subclass never equals an OtaSetting.
        if (obj == null || OtaSetting.class != obj.getClass()) return false;
        OtaSetting that = (OtaSetting) obj;
        // firmwareVersion is compared by content through Arrays.equals, and two null arrays count
        // as equal.
        return checkFirmwareCrc == that.checkFirmwareCrc
                && readInterval == that.readInterval
                && pduLength == that.pduLength
                && versionCompare == that.versionCompare
                && timeout == that.timeout
                && sendOTAVersion == that.sendOTAVersion
                && sendFwIndex == that.sendFwIndex
                && fwIndex == that.fwIndex
                && protocol == that.protocol
                && Objects.equals(firmwarePath, that.firmwarePath)
                && Objects.equals(serviceUUID, that.serviceUUID)
                && Objects.equals(characteristicUUID, that.characteristicUUID)
                && Arrays.equals(firmwareVersion, that.firmwareVersion);
    }

    @Override
    public int hashCode() {
        // The array is left out of Objects.hash, which would use its identity hash. It is folded
        // in with Arrays.hashCode so equal contents give equal hashes, matching equals.
        int result = Objects.hash(protocol, firmwarePath, checkFirmwareCrc, serviceUUID, characteristicUUID, readInterval, pduLength, versionCompare, timeout, sendOTAVersion, sendFwIndex, fwIndex);
        result = 31 * result + Arrays.hashCode(firmwareVersion);
        return result;
    }

    @Override
    public String toString() {
        // Prints firmwareVersion's bytes through Arrays.toString rather than the array reference.
        return "OtaSetting{" +
                "protocol=" + protocol +
                ", firmwarePath='" + firmwarePath + '\'' +
                ", checkFirmwareCrc=" + checkFirmwareCrc +
                ", serviceUUID=" + serviceUUID +
                ", characteristicUUID=" + characteristicUUID +
                ", readInterval=" + readInterval +
                ", pduLength=" + pduLength +
                ", versionCompare=" + versionCompare +
                ", firmwareVersion=" + Arrays.toString(firmwareVersion) +
                ", timeout=" + timeout +
                ", sendOTAVersion=" + sendOTAVersion +
                ", sendFwIndex=" + sendFwIndex +
                ", fwIndex=" + fwIndex +
                '}';
    }
}
