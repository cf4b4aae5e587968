// Stand-in for the AFPen SDK's message listener.
package com.afpensdk.pen.penmsg;

public interface IAFPenMsgListener {
    void onReceiveMessage(PenMsg msg);
}
