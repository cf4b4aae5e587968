/*
 * Carries only the recognition time string, which toString prints.
 */
package com.zendeza.zytnote.model.jbean;

public class RecognizeUploadBean {
    private String recgTime;//识别时间

    public String getRecgTime() {
        return recgTime;
    }

    public void setRecgTime(String recgTime) {
        this.recgTime = recgTime;
    }

    @Override
    public String toString() {
        return "RecognizeUploadBean{" +
                "recgTime='" + recgTime + '\'' +
                '}';
    }
}
