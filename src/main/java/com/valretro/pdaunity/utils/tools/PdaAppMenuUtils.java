/*
 * getAppMenuMap indexes the top-level menus by id, and getAppMenuGroupMap uses that index to group
 * each visible menu under its parent menu. Only parents that are themselves in the index and have
 * a visible child are kept.
 */
package com.valretro.pdaunity.utils.tools;

import com.valretro.pdaunity.model.menu.PdaAppMenu;
import com.valretro.pdaunity.model.menu.PdaMenuMeta;
import com.valretro.pdaunity.model.menu.PdaMenuResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdaAppMenuUtils {

    public static Map<Integer, PdaAppMenu> getAppMenuMap(PdaMenuResult menuResult) {
        Map<Integer, PdaAppMenu> map = new HashMap<>();
        // A null result gives an empty map; a repeated id keeps the menu seen last.
        if (menuResult != null) {
            // 读取第一层
            for (PdaAppMenu menuItem : menuResult.getMenus()) {
                map.put(menuItem.getId(), menuItem);
            }
        }
        return map;
    }

    public static Map<PdaAppMenu, List<PdaAppMenu>> getAppMenuGroupMap(Map<Integer, PdaAppMenu> menuMap) {

        // 使用 ParentId 作为 key 来分组
        Map<Integer, List<PdaAppMenu>> resultMap = new HashMap<>();
        for (Map.Entry<Integer, PdaAppMenu> menuEntry : menuMap.entrySet()) {
            PdaAppMenu menu = menuEntry.getValue();
            int parentId = menu.getParentId();
            // 拿到对应的 ParentId 附加到 resultMap
            if (!resultMap.containsKey(parentId)) {
                resultMap.put(parentId, new ArrayList<>());
            }
            List<PdaAppMenu> appMenuList = resultMap.get(parentId);

            if (menu.getType() == 0) {
                // type 为 0 的菜单不加入分组
            } else {
                boolean isHide = false;
                PdaMenuMeta meta = menu.getMeta();
                if (meta != null) {
                    isHide = meta.isHideMenu();
                }
                if (!isHide) {
                    // Children keep the iteration order of menuMap.
                    appMenuList.add(menu);
                }
            }
        }

        Map<PdaAppMenu, List<PdaAppMenu>> pdaAppMenuListMap = new HashMap<>();
        for (Map.Entry<Integer, List<PdaAppMenu>> resultEntry : resultMap.entrySet()) {
            Integer menuId = resultEntry.getKey();
            // Example: A (id 1, parent 0), B (id 2, parent 1, type 1) and hidden C (id 3, parent
            // 1) give {A: [B]}, because parent 0 has no menu in the index.
            if (menuMap.containsKey(menuId)) {
                List<PdaAppMenu> menuList = resultEntry.getValue();
                if (menuList != null && !menuList.isEmpty()) {
                    pdaAppMenuListMap.put(menuMap.get(menuId), menuList);
                }
            }
        }

        return pdaAppMenuListMap;
    }
}
