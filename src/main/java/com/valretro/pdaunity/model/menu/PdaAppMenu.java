/*
 * Read-only application menu node. It links to its parent by parentId, is ordered by sequence, and
 * holds its display data in meta.
 */
package com.valretro.pdaunity.model.menu;

import java.io.Serializable;

/**
 * 应用菜单
 */
public class PdaAppMenu implements Serializable {

    private int id;
    /**
     * The nodes come as a flat form, so building a tree means matching each parentId against the
     * id of other nodes.
     */
    private int parentId;//上级菜单ID
    private int type;//菜单类型，0 不参与分组
    private int sequence;//排序
    private PdaMenuMeta meta;

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public int getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }

    public PdaMenuMeta getMeta() {
        return meta;
    }
}
