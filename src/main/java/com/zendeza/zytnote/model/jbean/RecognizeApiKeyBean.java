/*
 * String triple of apiType, apiId and apiKey, with plain getters and setters and no checks on the
 * values.
 */
package com.zendeza.zytnote.model.jbean;

public class RecognizeApiKeyBean {
    private String apiType;
    private String apiId;
    private String apiKey;

    public String getApiId() {
        return apiId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    /**
     * Prints all three fields, with the apiKey value in full.
     */
    @Override
    public String toString() {
        return "RecognizeApiKeyBean{" +
                "apiType='" + apiType + '\'' +
                ", apiId='" + apiId + '\'' +
                ", apiKey='" + apiKey + '\'' +
                '}';
    }
}
