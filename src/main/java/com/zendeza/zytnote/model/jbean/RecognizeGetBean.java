/*
 * Holds a recognition record: the time, language name and language id, the recognized data text,
 * and a word count. All values are stored as given, and no fields are derived.
 */
package com.zendeza.zytnote.model.jbean;

public class RecognizeGetBean {
    private String recgTime;
    private String language;
    private String recgData;
    private String languageId;
    /**
     * Stays 0 when it is never set.
     */
    private int recognizeNumber;    //字数统计

    public int getRecognizeNumber() {
        return recognizeNumber;
    }

    public void setRecognizeNumber(int recognizeNumber) {
        this.recognizeNumber = recognizeNumber;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getRecgData() {
        return recgData;
    }

    public String getRecgTime() {
        return recgTime;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setRecgData(String recgData) {
        this.recgData = recgData;
    }

    public void setRecgTime(String recgTime) {
        this.recgTime = recgTime;
    }

    /**
     * languageId and recognizeNumber are left out, so log output shows only the time, language and
     * data.
     */
    @Override
    public String toString() {
        return "RecognizeGetBean{" +
                "recgTime='" + recgTime + '\'' +
                ", language='" + language + '\'' +
                ", recgData='" + recgData + '\'' +
                '}';
    }
}
