/*
 * Holds one problem-reason entry: numeric id, code, name, initials of the name, parent code,
 * whether an attachment is required, a scan category and which reason table the entry belongs to.
 * parentProblemCode lets entries form a parent–child tree by code; nothing here checks that the
 * parent exists. Defaults follow Java rules: the two int fields read 0 when unset, the Integer
 * fields null. toString prints every field.
 */
package com.valretro.pdaunity.model.remote;

/** 问题件原因表 */
public class PdaProblem {

    private Integer problemId;         // 问题件ID

    private String problemCode;        // 问题件编码

    private String problemName;        // 问题件名称

    private String problemPinYin;      // 问题件名称首字母

    private String parentProblemCode;  // 上级问题件编码

    /**
     * Primitive int, so an entry that never sets it reads 0, meaning no attachment under the 0/1
     * scheme given here.
     */
    private int isUploadAnnex;         // 上传附件 0:否 1：是
    /**
     * Integer, so null (never set) is different from -1 (any category); callers filtering on this
     * need to handle both.
     */
    private Integer rdStatus;          // 扫描类别 -1 不限
    /**
     * Defaults to 0, so an entry whose source never sets it is counted under the first table.
     */
    private int problemTypeBelong;     // 问题件所属关系 0sq 问题件原因表（收派件） 1zq_problem_rel：留仓时的问题件原因表（滞留件）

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
        // Prints rdStatus before isUploadAnnex, which is not the order the fields are declared in.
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
