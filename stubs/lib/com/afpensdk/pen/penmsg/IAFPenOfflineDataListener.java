// Stand-in for the AFPen SDK's listener for dots stored in the pen.
package com.afpensdk.pen.penmsg;

import com.afpensdk.structure.AFDot;
import java.util.List;
import org.json.JSONObject;

public interface IAFPenOfflineDataListener {
    /** info holds "readCnt", the number of records in this chunk. */
    void offlineDataDidReceivePenData(List<AFDot> dots, JSONObject info);
}
