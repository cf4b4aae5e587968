/*
 * Serializable list of PenStroke objects. getPointStr flattens it to text: each dot becomes "x y"
 * scaled by 100, dots within a stroke are joined by commas, and strokes are joined by semicolons.
 */
package com.zendeza.zytnote.model.jbean;

import com.zendeza.lib.pen.model.PenDot;
import com.zendeza.lib.pen.model.PenStroke;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StrokeList implements Serializable {
    private ArrayList<PenStroke> strokes;

    /**
     * strokes must be set before this is called. Trace: stroke A has dots (0.5,0.25) and
     * (1.0,0.75), and stroke B has (0.5,0.5). A gives "50.0 25.0,100.0 75.0," and its trailing
     * comma becomes ";". B adds "50.0 50.0," and that comma also becomes ";". The final trim gives
     * "50.0 25.0,100.0 75.0;50.0 50.0".
     */
    public String getPointStr(){
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < strokes.size(); i++) {
            PenStroke penStroke = strokes.get(i);
            if (penStroke == null) {
                continue;
            }
            List<PenDot> penDots = penStroke.getList();
            for (int j = 0; j < penDots.size(); j++) {
                sbu.append(penDots.get(j).getX()*100f).append(" ");
                sbu.append(penDots.get(j).getY()*100f).append(",");
            }
            // This checks the whole buffer, not this stroke. A stroke with no dots that follows
            // others removes the previous ";" and then adds it back, so empty strokes add nothing.
            if (sbu.length() > 0) {
                sbu.deleteCharAt(sbu.length() - 1);
                sbu.append(";");
            }
        }
        // Drops the last separator. If there were no dots at all, the result is "".
        if (sbu.length() > 0) {
            sbu.deleteCharAt(sbu.length() - 1);
        }
        return sbu.toString();
    }

    public ArrayList<PenStroke> getStrokes() {
        return strokes;
    }

    public void setStrokes(ArrayList<PenStroke> strokes) {
        this.strokes = strokes;
    }
}
