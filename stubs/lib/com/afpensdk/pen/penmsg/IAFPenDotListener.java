// Stand-in for the AFPen SDK's listener for dots written while connected.
package com.afpensdk.pen.penmsg;

import com.afpensdk.structure.AFDot;

public interface IAFPenDotListener {
    void onReceiveDot(AFDot dot);
}
