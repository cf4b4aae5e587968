/*
 * Public-field bean for version data: the version and status, notices in two languages, a link and
 * ad fields. qCode and adStatus default to "0" when they are not set.
 */
package com.zendeza.zytnote.model.jbean;

public class VersionBean {
    public String adPicUrl;
    public String adUrl;
    public String link;
    public String noticeCN;
    public String noticeEN;
    public String status;
    public String version;
    public String qCode = "0";
    public String adStatus = "0";
}
