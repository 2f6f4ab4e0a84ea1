/*
 * Describes one problem type from a remote list: id, code, name, pinyin, parent code, an rd status
 * and two int flags. It holds values only, with getters, setters and a toString for logging.
 */
package com.valretro.pdaunity.modle.remote;

public class PdaProblem {

    /**
     * problemId and rdStatus are Integer and can be null. isUploadAnnex and problemTypeBelong are
     * ints that start at 0, so an unset flag reads the same as 0.
     */
    private Integer problemId;

    private String problemCode;

    private String problemName;

    private String problemPinYin;

    private String parentProblemCode;

    private Integer rdStatus;

    private int isUploadAnnex;

    private int problemTypeBelong;

    public Integer getProblemId() {
        return problemId;
    }

    public void setProblemId(Integer problemId) {
        this.problemId = problemId;
    }

    public String getProblemCode() {
        return problemCode;
    }

    public void setProblemCode(String problemCode) {
        this.problemCode = problemCode;
    }

    public String getProblemName() {
        return problemName;
    }

    public void setProblemName(String problemName) {
        this.problemName = problemName;
    }

    public String getProblemPinYin() {
        return problemPinYin;
    }

    public void setProblemPinYin(String problemPinYin) {
        this.problemPinYin = problemPinYin;
    }

    public String getParentProblemCode() {
        return parentProblemCode;
    }

    public void setParentProblemCode(String parentProblemCode) {
        this.parentProblemCode = parentProblemCode;
    }

    public Integer getRdStatus() {
        return rdStatus;
    }

    public void setRdStatus(Integer rdStatus) {
        this.rdStatus = rdStatus;
    }

    /**
     * An int, not a boolean; this class attaches no meaning to its values.
     */
    public int getIsUploadAnnex() {
        return isUploadAnnex;
    }

    public void setIsUploadAnnex(int isUploadAnnex) {
        this.isUploadAnnex = isUploadAnnex;
    }

    public int getProblemTypeBelong() {
        return problemTypeBelong;
    }

    public void setProblemTypeBelong(int problemTypeBelong) {
        this.problemTypeBelong = problemTypeBelong;
    }

    @Override
    public String toString() {
        // Prints all eight fields in declaration order, strings quoted and numbers bare; a null
        // problemId prints as problemId=null.
        return "PdaProblem{" +
                "problemId=" + problemId +
                ", problemCode='" + problemCode + '\'' +
                ", problemName='" + problemName + '\'' +
                ", problemPinYin='" + problemPinYin + '\'' +
                ", parentProblemCode='" + parentProblemCode + '\'' +
                ", rdStatus=" + rdStatus +
                ", isUploadAnnex=" + isUploadAnnex +
                ", problemTypeBelong=" + problemTypeBelong +
                '}';
    }
}
