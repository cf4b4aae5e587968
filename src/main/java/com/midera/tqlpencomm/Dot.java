/*
 * Holds one pen sample: the page it lies on (section, owner, book and page ids), a time value,
 * grid coordinates x and y with fractions fx and fy in hundredths, force, angle and the stroke
 * phase in type. The full constructor derives ab_x and ab_y through toAbsolute. The empty
 * constructor leaves them at zero until a caller sets them, as FlyPointFilter.updateAbsolute does.
 * DotCorrector changes the public fields in place, and FlyPointFilter copies dots through the full
 * constructor.
 */
package com.midera.tqlpencomm;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Dot implements Serializable{
    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public long timelong;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public int angle;

    public float ab_x = 0f;
    public float ab_y = 0f;
    public int color = 0xff000000;
    /**
     * Each instance has its own formatter, and only toString uses it.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public DotType type;

    public Dot() {

    }

    public Dot(int counter, int sectionID, int ownerID, int bookID, int pageID,
               long timelong, int x, int y, int fx, int fy, int force, int angle, DotType type) {

        Counter = counter;
        SectionID = sectionID;
        OwnerID = ownerID;
        BookID = bookID;
        PageID = pageID;
        this.timelong = timelong;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.type = type;
        this.ab_x = toAbsolute(x, fx);
        this.ab_y = toAbsolute(y, fy);

    }

    /**
     * The grid unit plus its hundredths, scaled by 15; for example x 10 and fx 50 give (10 + 0.5)
     * × 15 = 157.5.
     */
    public static float toAbsolute(int x, int fx) {
        float ab_x = (x + fx / 100.0f) * 15;

        return ab_x;
    }

    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }
    /**
     * return String type of object DOT
     *
     * @return String
     */
    public String getTypeStr() {

        // A null type falls through every branch and yields the empty string.
        String type_s = "";

        if (this.type == DotType.PEN_DOWN) {
            type_s = "PEN_DOWN";
        } else if (this.type == DotType.PEN_MOVE) {
            type_s = "PEN_MOVE";
        } else if (this.type == DotType.PEN_UP) {
            type_s = "PEN_UP";
        }

        return type_s;
    }

    public void setColor(int color) {

        this.color = color;
    }


    /**
     * 1262275200*1000L is computed in long because 1000L is long, so it equals the 1262275200000L
     * added beside it and does not overflow int.
     */
    @Override
    public String toString() {
        // timelong counts milliseconds from 2010-01-01 00:00:00 UTC
        return "{Counter:" + Counter + ", SectionID:" + SectionID + ", OwnerID:" + OwnerID + ", BookID:" + BookID + ", PageID:"
                + PageID + ", timelong:" + (timelong+1262275200000L)
                +",format("+format.format(new Date(timelong+1262275200*1000L))
                + ")" + ", x:" + x + ", y:" + y + ", fx:" + fx + ", fy:"
                + fy + ", force:" + force + ", type:" + type + ", angle:" + angle + "}";
    }
}
