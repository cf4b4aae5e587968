// Stand-in for the AFPen SDK's PenMsg: a message type and its JSON content.
package com.afpensdk.pen.penmsg;

import org.json.JSONObject;

public class PenMsg {
    private final int penMsgType;
    private final JSONObject content;

    public PenMsg(int penMsgType, JSONObject content) {
        this.penMsgType = penMsgType;
        this.content = content;
    }

    public int getPenMsgType() {
        return penMsgType;
    }

    public JSONObject getContentByJSONObject() {
        return content;
    }
}
