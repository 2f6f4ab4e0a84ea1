/*
 * Request for moving a tray. It identifies the site, the source platform, the dispatch number and
 * the handheld's logged-in user, with businessType carried as a code string.
 */
package com.valretro.pdaunity.model.req;

import java.io.Serializable;

public class TaskTrayMoveReq implements Serializable {

    private String currentOrgCode;//当前网点

    private String balconyNo;//源月台号

    private String dispatchNo;//派车单号

    /**
     * Kept as a String, so the codes travel as the text "0", "1" or "2"; for example,
     * setBusinessType("1") marks material per the listed codes. Any other string is stored
     * unchecked.
     */
    private String businessType;//业务类型 0-单号 1-材料 2-其他

    private String forkliftMan;//巴枪登录用户

    public String getForkliftMan() {
        return forkliftMan;
    }

    public void setForkliftMan(String forkliftMan) {
        this.forkliftMan = forkliftMan;
    }

    public  String getCurrentOrgCode() {
        return currentOrgCode;
    }

    public void setCurrentOrgCode( String currentOrgCode) {
        this.currentOrgCode = currentOrgCode;
    }

    public  String getBalconyNo() {
        return balconyNo;
    }

    public void setBalconyNo( String balconyNo) {
        this.balconyNo = balconyNo;
    }

    public  String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo( String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public  String getBusinessType() {
        return businessType;
    }

    public void setBusinessType( String businessType) {
        this.businessType = businessType;
    }
}
