/*
 * Sorts first-level menus in ascending sortOrder. Ties return 0, which keeps their existing order
 * under a stable sort.
 */
package com.valretro.pdaunity.utils.sort;

import com.valretro.pdaunity.model.menu.PlatformMenuSSO;

import java.util.Comparator;

/**
 * 一级菜单 排序
 */
public class MenuSSOComparator implements Comparator<PlatformMenuSSO> {

    @Override
    public int compare(PlatformMenuSSO o1, PlatformMenuSSO o2) {
        int sortOrder1 = o1.getSortOrder();
        int sortOrder2 = o2.getSortOrder();

        if (sortOrder1 > sortOrder2){
            return 1;
        }else if (sortOrder1 < sortOrder2){
            return -1;
        }else {
            return 0;
        }
    }
}
