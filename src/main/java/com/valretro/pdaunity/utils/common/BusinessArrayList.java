/*
 * Process-wide static lists: the user's menu, temperature-level codes, product type codes, and the
 * scan sequences and working lists of the scanning screens. Every field is public, static and not
 * final, and starts as an empty or one-item collection rather than null, so readers can iterate
 * without null checks. The level lists wrap Arrays.asList in a new ArrayList because the bare
 * Arrays.asList list throws on add. Screens keep references to these same objects, so the lists
 * must be changed in place; assigning a new list to a field leaves those screens holding the old
 * one. The collections are plain java.util types with no locking.
 */
package com.valretro.pdaunity.utils.common;

import com.valretro.pdaunity.model.center.PacketWaybillModel;
import com.valretro.pdaunity.model.menu.MenuCategorySSO;
import com.valretro.pdaunity.model.stock.StockTakingModel;
import com.valretro.pdaunity.model.tray.TrayManageWaybillModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Lists shared by several screens for the life of the process. A screen that keeps one of them in
 * a field holds this same list, so a change made on one screen is seen on the others.
 */
public class BusinessArrayList {

    /**
     * 用户菜单（PdaApplication.getMenuCategory 从 "menus" 缓存填充）
     */
    public static List<MenuCategorySSO> categoryMenuList = new ArrayList<>();

    /**
     * 冻品温层编码，第一项用于分组
     */
    public static List<String> levelTypeIdsDong = new ArrayList<>(Arrays.asList("FREEZE"));
    /**
     * 冷藏温层编码，第一项用于分组
     */
    public static List<String> levelypeIdsCang = new ArrayList<>(Arrays.asList("COLD"));
    /**
     * 常温温层编码
     */
    public static List<String> levelypeIdsChang = new ArrayList<>(Arrays.asList("NORMAL"));

    /**
     * Numeric product type codes of frozen, chilled and ambient goods. Nothing in the app fills
     * these and no code is known, so every product gets the plain success sound.
     */
    public static List<Integer> levelTypeIdsDongCode = new ArrayList<>();
    /**
     * This list starts empty like the one above, so a contains check on it is false until a code
     * is added.
     */
    public static List<Integer> levelypeIdsCangCode = new ArrayList<>();
    public static List<Integer> levelypeIdsChangCode = new ArrayList<>();

    /**
     * Product type codes of the time-definite services (signing needs both photos) and of the
     * products that skip the next-station check on unloading. Nothing in the app fills these and
     * no code is known, so they stay empty.
     */
    public static List<String> serviceTypeIdsTob = new ArrayList<>();
    /**
     * This list also starts empty, so any contains check with a product type code returns false.
     */
    public static List<String> serviceTypeIdsToc = new ArrayList<>();

    /**
     * 扫描序列（子单号），按扫描顺序，getLast 为最近一次扫描
     */
    public static LinkedList<String> mScanSequenceList = new LinkedList<>();
    /**
     * 扫描序列（去重）
     */
    public static Set<String> mScanSequenceSet = new HashSet<>();
    /**
     * 已扫描包号
     */
    public static List<String> mScanPacketNoSequenceList = new ArrayList<>();
    /**
     * 集包扫描序列
     */
    public static List<String> mPacketScanSequenceList = new ArrayList<>();
    /**
     * 包内运单
     */
    public static List<PacketWaybillModel> mPacketWaybillList = new ArrayList<>();
    /**
     * 交接扫描序列
     */
    public static List<String> mHandoverScanSequenceList = new ArrayList<>();
    /**
     * 卸车问题件运单
     */
    public static List<String> mUnloadProblemWaybillList = new ArrayList<>();
    /**
     * 自动分拣运单
     */
    public static List<String> mAutomaticSortingWaybillList = new ArrayList<>();
    /**
     * 托盘运单操作列表
     */
    public static List<TrayManageWaybillModel> mTrayWaybillList = new ArrayList<>();
    /**
     * 盘点列表
     */
    public static List<StockTakingModel> mStockTakingList = new ArrayList<>();
}
