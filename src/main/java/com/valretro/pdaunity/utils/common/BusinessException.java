/*
 * Checked exception whose errMsg and getMessage carry the same text, set once by its only
 * constructor.
 */
package com.valretro.pdaunity.utils.common;

/**
 * A failure to show the user. errMsg is the text the screens display as it is.
 */
public class BusinessException extends Exception {
    private String errMsg;

    public BusinessException(String errMsg) {
        super(errMsg);
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
