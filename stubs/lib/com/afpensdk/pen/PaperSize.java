// Stand-in for the AFPen SDK's PaperSize: the coordinate size of one book's page range.
package com.afpensdk.pen;

public class PaperSize {
    public int width;
    public int height;
    public int pageFrom;
    public int pageTo;
    public int bookNum;
}
