/*
 * Sorts main-menu categories in ascending sortOrder. Equal orders compare as 0, so a stable sort
 * keeps their existing order.
 */
package com.valretro.pdaunity.utils.sort;

import com.valretro.pdaunity.model.menu.MenuCategorySSO;

import java.util.Comparator;

/**
 * 主菜单 排序
 */
public class CategorySSOComparator implements Comparator<MenuCategorySSO> {

    @Override
    public int compare(MenuCategorySSO o1, MenuCategorySSO o2) {
        int sortOrder1 = o1.getSortOrder();
        int sortOrder2 = o2.getSortOrder();

        // Explicit comparisons avoid the overflow that subtraction could cause with extreme int
        // values.
        if (sortOrder1 > sortOrder2){
            return 1;
        }else if (sortOrder1 < sortOrder2){
            return -1;
        }else {
            return 0;
        }
    }
}
