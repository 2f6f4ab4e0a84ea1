/*
 * Two-level tree of problem-parcel types. Each node carries a code and a label, flag strings that
 * decide which extra inputs appear, a child list and a selection mark.
 */
package com.valretro.pdaunity.model.problem;

import java.io.Serializable;
import java.util.List;

/**
 * 问题件类型（两级：第一级的 children 为第二级）
 */
public class ProblemType implements Serializable {

    private String value; // 类型编码
    private String label; // 类型名称
    /**
     * The flags are tested for containment, not equality. For example, a component of "12" would
     * show both the scheduled-delivery input and the actual piece-count input.
     */
    private String component; // 附加项标志：含 1 显示预约派送，含 2 显示实际件数
    /**
     * An int, unlike the string flags, so only the exact value 1 applies.
     */
    private int deliverTypeShowFlag; // 为 1 时显示派送方式
    private String uploadFile; // 含 1 时必须拍照
    private List<ProblemType> children; // 下级类型
    /**
     * The selection is UI state kept on the node itself, and nothing here clears siblings when one
     * node is selected.
     */
    private boolean selected; // 是否选中

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public int getDeliverTypeShowFlag() {
        return deliverTypeShowFlag;
    }

    public void setDeliverTypeShowFlag(int deliverTypeShowFlag) {
        this.deliverTypeShowFlag = deliverTypeShowFlag;
    }

    public String getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(String uploadFile) {
        this.uploadFile = uploadFile;
    }

    public List<ProblemType> getChildren() {
        return children;
    }

    public void setChildren(List<ProblemType> children) {
        this.children = children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
