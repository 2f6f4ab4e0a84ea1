/*
 * Static checks that classify scanned or typed codes such as waybills, seals, trays, goods areas
 * and materials. Most checks test the length or match a regular expression against the whole
 * string. Bill rules are read from the application's label rule. The material checks read the
 * "Goods_Manage" dictionary from PdaApplication, keep only entries whose merge state fits the
 * check, and then match the entry code as a prefix. matchDispatchPlan uses flowDispatchOrgExist to
 * pick a plan, then applyTrayNextOrg to write the chosen org onto the tray model, so it changes
 * its argument.
 */
package com.valretro.pdaunity.utils.common;

import android.content.Context;
import android.text.TextUtils;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.GoodsArea;
import com.valretro.pdaunity.model.enums.MaterialMergeStateEnum;
import com.valretro.pdaunity.model.menu.RedTagEnum;
import com.valretro.pdaunity.model.remote.MaterialDict;
import com.valretro.pdaunity.model.task.TaskDispatchPlan;
import com.valretro.pdaunity.model.task.TaskFrontNextOrg;
import com.valretro.pdaunity.model.tray.TrayInfoModel;
import com.valretro.pdaunity.utils.tools.ExceptionMessageUtils;
import com.valretro.pdaunity.utils.tools.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据正则表达式判断的工具类
 */
public class RegexTool {

    // 车牌号规则
    private static String licensePlate = "([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]{1}(([A-HJ-Z]{1}[A-HJ-NP-Z0-9]{5})|([A-HJ-Z]{1}(([DF]{1}[A-HJ-NP-Z0-9]{1}[0-9]{4})|([0-9]{5}[DF]{1})))|([A-HJ-Z]{1}[A-D0-9]{1}[0-9]{3}警)))|([0-9]{6}使)|((([沪粤川云桂鄂陕蒙藏黑辽渝]{1}A)|鲁B|闽D|蒙E|蒙H)[0-9]{4}领)|(WJ[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼·•]{1}[0-9]{4}[TDSHBXJ0-9]{1})|([VKHBSLJNGCE]{1}[A-DJ-PR-TVY]{1}[0-9]{5})";

    public static boolean isCarNumber(String carNum) {
        // Pattern.matches needs the whole plate to fit one of the alternatives, so any extra
        // leading or trailing characters make the result false.
        return Pattern.matches(licensePlate, carNum);
    }

    /**
     * 自定义格式校验
     *
     * @param str
     * @param digits 位数
     * @return
     */
    public static boolean isNumber(String str, int digits) {
        // With digits 8 the pattern becomes \d{8}. String.matches anchors it, so "12345678" is
        // true while "1234567" and "123456789" are false.
        String format = String.format("\\d{%d}", digits);
        return str.matches(format);
    }

    public static boolean isIntegerFullHalfWidth(String s) {
        // Accepts one or more ASCII digits or full-width digits U+FF10 to U+FF19, in any mix. Null
        // and empty both give false, because + needs at least one character.
        return s != null && s.matches("[0-9\\uFF10-\\uFF19]+");
    }

    public static String toHalfWidthDigits(String s) {
        // Null passes through as null, and empty input returns an empty string.
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\uFF10' && c <= '\uFF19') { // 全角0-9
                // Full-width digits sit 0xFEE0 above their ASCII forms: U+FF15 minus 0xFEE0 is
                // 0x35, the character '5'. All other characters, full-width letters included, are
                // copied unchanged.
                sb.append((char) (c - 0xFEE0)); // 转半角
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 主单校验规则
     *
     * @param billNum
     * @return
     */
    public static boolean isMasterBill(String billNum, Context context) {
        // The pattern is read from the application's label rule on each call and trimmed first, so
        // surrounding spaces in the configured rule take no part. The whole bill number must fit
        // the pattern.
        String masterBill = PdaApplication.getInstance().getLabelRule().getMasterBill();
        return billNum.matches(masterBill.trim());
    }

    /**
     * 子单校验规则
     *
     * @param billNum
     * @param context
     * @return
     */
    public static boolean isSonBill(String billNum, Context context) {
        // Same approach as isMasterBill, using the configured son-bill rule.
        String sonBill = PdaApplication.getInstance().getLabelRule().getSonBill();
        return billNum.matches(sonBill.trim());
    }

    /**
     * 校验回单的运单号规则
     *
     * @param billNum
     * @param context
     * @return
     */
    public static boolean isBackBill(String billNum, Context context) {
        // Same approach as isMasterBill, using the configured back-bill rule.
        String backBill = PdaApplication.getInstance().getLabelRule().getBackBill();
        return billNum.matches(backBill.trim());
    }

    /**
     * 动态正则表达式
     *
     * @param str
     * @param regex
     * @return
     */
    public static boolean isMatchingRule(String str, String regex) {
        // Null or empty input returns false before the regex is used; otherwise the regex must
        // cover the whole string.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.matches(regex);
    }

    /**
     * ewbs单号
     *
     * @param billNum
     * @return
     */
    public static boolean isEwbsListNo(String billNum) {
        // Only the length is checked, so 17, 18 or 19 characters of any kind are accepted.
        return billNum.length() == 17 || billNum.length() == 18 || billNum.length() == 19;
    }


    /**
     * 校验封签
     *
     * @param cageNum
     * @return
     */
    public static boolean isSeal(String cageNum) {
        // Accepts any 8- or 10-character string; isCageNum applies the identical rule.
        return cageNum.length() == 10 || cageNum.length() == 8;
    }

    /**
     * 是否是柜号
     *
     * @param cageNum
     * @return
     */
    public static boolean isBox(String cageNum) {
        // matches anchors the whole string, so this means exactly 14 digits with a non-zero first
        // digit, e.g. "12345678901234".
        String regex = "^[1-9][0-9]{13}";
        return cageNum.matches(regex);
    }


    /**
     * 校验是否是业务员账号
     *
     * @param cageNum
     * @return
     */
    public static boolean isClerk(String cageNum) {
        // This is a substring test against the joined text, not a lookup of whole names. A
        // fragment such as "装卸" also returns true, and so does an empty string, since every string
        // contains it.
        String clerks = "分拨装卸工、分拨装卸组长、分拨电叉工、分拨机叉工、分拨叉车组长、分拨外包工";
        if (clerks.contains(cageNum)) {
            return true;
        }
        return false;
    }

    /**
     * 中心
     *
     * @param cageNum
     * @return
     */
    public static boolean isCentre(Long cageNum) {
        // Returns true for every code except 139, 140 and 146; the Long argument is unboxed for
        // each comparison.
        if (cageNum != 139 && cageNum != 140 && cageNum != 146) {
            return true;
        }
        return false;
    }

    /**
     * 车签号
     *
     * @return
     */
    public static boolean isCarCode(String cageNum) {

        // Accepts 14 to 16 characters, plus the literal "888888", which would otherwise fail the
        // length test.
        if (cageNum.length() == 14 || cageNum.length() == 15 || cageNum.length() == 16 || ("888888").equals(cageNum)) {
            return true;
        }
        return false;
    }

    /**
     * 车签号
     *
     * @return
     */
    public static boolean isCageNum(String cageNum) {
        if (cageNum.length() == 10 || cageNum.length() == 8) {
            return true;
        }
        return false;
    }

    public static String cleanIllegalCharacter2(String str) {
        // Newlines are removed first. Then each character in the class is deleted; the class
        // covers ASCII and full-width punctuation and the space. For example, "A 1.2\n" becomes
        // "A12", while '-' and '_' are kept because the class does not list them.
        String regEx = "\n";
        str = str.replace(regEx, "");
        regEx = "[`~!@#$%^&*()+=|{}':;' \\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。、？]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("");
    }

    /**
     * 判断是否是集包，去掉换行符后长度为15
     *
     * @param cageNum
     * @return
     */
    public static Boolean isCollectBag(String cageNum) {
        // The newline is removed before trimming, so a trailing scanner newline does not count.
        // For example, "123456789012345\n" has length 15 after cleanup and returns true.
        cageNum = cageNum.replace("\n", "");
        String str = cageNum.trim();
        if (str.length() == 15) {
            return true;
        }
        return false;
    }

    /**
     * @param cageNum
     * @return 判断是否在发车调度
     */
    public static boolean isDispatch(String cageNum) {
        // Null or empty gives false; otherwise only a length of exactly 17 counts.
        if (TextUtils.isEmpty(cageNum)) {
            return false;
        }
        if (cageNum.length() == 17) {
            return true;
        }
        return false;
    }


    public static boolean validateSubWaybill(String waybillNo, int size, String input) {
        //校验运单的小单号输入是否正确
        Pattern pattern = Pattern.compile(String.format("^%s(\\d{4})(\\d{4})$", waybillNo));
        Matcher matcher = pattern.matcher(input);

        if (matcher.matches()) {
            int prefixNumber = Integer.parseInt(matcher.group(1));
            if (prefixNumber != size) {
                return false;
            }
            int startNumber = Integer.parseInt(matcher.group(2));

            return startNumber <= size && startNumber != 0;
        }

        // The short form is the waybill number plus one 4-digit piece index. With size 5,
        // "1230003" is true, while "1230000" and "1230006" are false because the index must lie in
        // 1..size.
        pattern = Pattern.compile(String.format("^%s(\\d{4})$", waybillNo));
        matcher = pattern.matcher(input);

        if (!matcher.matches()) {
            return false;
        }

        int startNumber = Integer.parseInt(matcher.group(1));
        return startNumber <= size && startNumber != 0;
    }

    public static boolean isTagLabel(String tagCode) {
        if (TextUtils.isEmpty(tagCode)) {
            return false;
        }

        // A substring test, so a code carrying the JSD tag code anywhere inside counts.
        if (tagCode.contains(RedTagEnum.PRODUCT_JSD.getCode())) {
            return true;
        }

        return false;
    }

    public static boolean isMarkLabel(String tagCode) {
        if (TextUtils.isEmpty(tagCode)) {
            return false;
        }

        // Unlike isTagLabel, this needs an exact match with either the JSD code or the
        // on-time-arrive code.
        if (RedTagEnum.PRODUCT_JSD.getCode().equals(tagCode)) {
            return true;
        }

        if (RedTagEnum.ON_TIME_ARRIVE.getCode().equals(tagCode)) {
            return true;
        }

        return false;
    }

    public static boolean isBalcony(String balcony) {
        if (TextUtils.isEmpty(balcony)) {
            return false;
        }
        // A balcony scan only has to contain "+balcony"; its position in the string is not
        // checked.
        if (balcony.contains("+balcony")) {
            return true;
        }
        return false;
    }

    public static String balconyNo(String balcony) {
        if (TextUtils.isEmpty(balcony)) {
            return "";
        }
        // Returns the part before the first '+', e.g. "A12+balcony" gives "A12". Input without '+'
        // comes back whole.
        String[] split = balcony.split("\\+");

        return split[0];
    }

    /**
     * 判断是否是托盘
     *
     * @param tray
     * @return
     */
    public static boolean isTray(String tray) {
        if (TextUtils.isEmpty(tray)) {
            return false;
        }

        // A composite scan passes only when the part before '+' is exactly 8 digits; the
        // dictionary is not consulted on this branch.
        if (tray.contains("+")) {
            String trayNo = trayNo(tray);
            if (isNumber(trayNo, 8)) {
                return true;
            }
        } else {
            if (isNumber(tray, 8)) {
                return true;
            }
            // Entries whose merge state is empty or NOT_BIND_WAYBILL are skipped here; that state
            // is what isMaterial and isNoBindWaybill look for.
            List<MaterialDict> dictList = (List<MaterialDict>) PdaApplication.getInstance().getDictType("Goods_Manage");
            if (dictList == null) {
                return false;
            }
            for (MaterialDict dict : dictList) {
                String isMerge = dict.getIsMerge();
                if (TextUtils.isEmpty(isMerge)) {
                    continue;
                }
                if (MaterialMergeStateEnum.NOT_BIND_WAYBILL.getValue().equals(isMerge)) {
                    continue;
                }

                String trayCode = dict.getCode();

                // Each dictionary code allows four shapes: the code plus 8 or 11 digits, or two
                // capital letters, the code, then 8 or 11 digits. With code "TP", both
                // "TP12345678" and "ABTP12345678901" match. The first two checks insert the code
                // as regex text; the last two quote it literally.
                if (tray.matches(String.format("^%s\\d{8}$", trayCode))) {
                    return true;
                }
                if (tray.matches(String.format("^%s\\d{11}$", trayCode))) {
                    return true;
                }
                if (tray.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{8}$")) {
                    return true;
                }
                if (tray.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{11}$")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String trayNo(String tray) {
        if (TextUtils.isEmpty(tray)) {
            return "";
        }
        // Same cut as balconyNo: the part before the first '+', or the whole string if there is
        // none.
        String[] split = tray.split("\\+");
        return split[0];
    }

    public static boolean isGoodsArea(String goodsArea) {
        // A goods-area scan must end with "+area"; a null argument throws here, and goodsAreas
        // catches that.
        if (goodsArea.endsWith("+area")) {
            return true;
        }
        return false;
    }

    public static String[] goodsArea(String goodsArea) {
        if (isGoodsArea(goodsArea)) {
            // Example: "T1+Chilled+Zone A+A01+area" splits into five parts, the last being "area".
            return goodsArea.split("\\+");
        }
        return null;
    }

    public static GoodsArea goodsAreas(String goodsArea) {
        GoodsArea tempGoodsArea = null;
        try {
            // Segments are mapped by position: 0 is the temperature range code, 1 its name, 2 the
            // area name and 3 the area code. Non-area input returns null. The object is created
            // before its fields are set. Input with fewer than four segments, such as "X+area",
            // therefore logs the index exception and returns a partly filled object. Null input is
            // logged and returns null.
            String[] areas = goodsArea(goodsArea);
            if (areas != null) {
                tempGoodsArea = new GoodsArea();
                tempGoodsArea.setTemperatureRangeCode(areas[0]);
                tempGoodsArea.setTemperatureRangeName(areas[1]);
                tempGoodsArea.setGoodsAreaName(areas[2]);
                tempGoodsArea.setGoodsAreaCode(areas[3]);
            }
        } catch (Exception e) {
            Log.i(String.format("%s 库区码转换异常%s", goodsArea, ExceptionMessageUtils.errorTrackSpace(e)));
        }
        return tempGoodsArea;
    }

    /**
     * 是否有拦截
     *
     * @param inputStr
     * @return
     */
    public static boolean isIntercept(String inputStr) {
        if (TextUtils.isEmpty(inputStr)) {
            return false;
        }

        // Either the return code or the notice code found anywhere in the string counts;
        // isInterceptReturn and isInterceptNotice each test one of them alone.
        if (inputStr.contains(RedTagEnum.RETURN.getCode())) {
            return true;
        }

        if (inputStr.contains(RedTagEnum.NOTICE.getCode())) {
            return true;
        }

        return false;
    }

    /**
     * 是否是拦截件
     *
     * @param inputStr
     * @return
     */
    public static boolean isInterceptReturn(String inputStr) {
        if (TextUtils.isEmpty(inputStr)) {
            return false;
        }

        if (inputStr.contains(RedTagEnum.RETURN.getCode())) {
            return true;
        }

        return false;
    }

    /**
     * 是否是通知件
     *
     * @param inputStr
     * @return
     */
    public static boolean isInterceptNotice(String inputStr) {
        if (TextUtils.isEmpty(inputStr)) {
            return false;
        }

        if (inputStr.contains(RedTagEnum.NOTICE.getCode())) {
            return true;
        }
        return false;
    }

    public static boolean isSameTemperature(String weaybillTempType, String startTempLevelCode) {
        // Equal non-empty codes match directly. Otherwise both codes must each belong to one of
        // the two BusinessArrayList groups, so a code from one group also matches a code from the
        // other.
        if (!TextUtils.isEmpty(weaybillTempType) && weaybillTempType.equals(startTempLevelCode)) {
            return true;
        }
        //常低都归常低
        if ((BusinessArrayList.levelypeIdsChang.contains(weaybillTempType) || BusinessArrayList.levelypeIdsCang.contains(weaybillTempType)) &&
                (BusinessArrayList.levelypeIdsChang.contains(startTempLevelCode) || BusinessArrayList.levelypeIdsCang.contains(startTempLevelCode))
        ) {
            return true;
        }
        return false;
    }

    public static boolean flowDispatchOrgExist(List<TaskFrontNextOrg> nextOrgList, String orgCode) {
        // An empty list or empty org code gives false. Null entries and entries with an empty org
        // code are skipped, and the first equal code returns true.
        if (nextOrgList == null || nextOrgList.isEmpty()) {
            return false;
        }

        if (TextUtils.isEmpty(orgCode)) {
            return false;
        }

        for (TaskFrontNextOrg nextOrg : nextOrgList) {
            if (nextOrg == null) {
                continue;
            }
            if (TextUtils.isEmpty(nextOrg.getOrgCode())) {
                continue;
            }
            if (nextOrg.getOrgCode().equals(orgCode)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isCanUsedTray(String boxTrayCode, String tray) {
        if (TextUtils.isEmpty(boxTrayCode)) {
            return false;
        }

        if (TextUtils.isEmpty(tray)) {
            return false;
        }

        // Exact, case-sensitive equality of two non-empty codes; isCanUsedTrayByOrg applies the
        // same rule to org codes.
        if (tray.equals(boxTrayCode)) {
            return true;
        }

        return false;
    }

    /**
     * 判断标签类型
     *
     * @param prefix
     * @param inputStr
     * @return
     */
    public static boolean isStartWith(String prefix, String inputStr) {
        // Both strings must be non-empty, so an empty prefix gives false rather than the true that
        // startsWith would return.
        if (TextUtils.isEmpty(inputStr) || TextUtils.isEmpty(prefix)) {
            return false;
        }

        return inputStr.startsWith(prefix);
    }
    /**
     * 判断下一站网点是否与派送网点一致
     * @param dispatchOrgCode
     * @param nextOrgCode
     * @return
     */
    public static boolean isCanUsedTrayByOrg(String dispatchOrgCode, String nextOrgCode) {
        if (TextUtils.isEmpty(dispatchOrgCode)) {
            return false;
        }

        if (TextUtils.isEmpty(nextOrgCode)) {
            return false;
        }
        if (nextOrgCode.equals(dispatchOrgCode)) {
            return true;
        }
        return false;
    }

    public static boolean isMaterial(String tray) {
        if (TextUtils.isEmpty(tray)) {
            return false;
        }

        // Only NOT_BIND_WAYBILL entries are matched here, using the same four code shapes as
        // isTray. A missing dictionary returns false before the fixed pattern below is reached.
        List<MaterialDict> dictList = (List<MaterialDict>) PdaApplication.getInstance().getDictType("Goods_Manage");
        if (dictList == null) {
            return false;
        }
        for (MaterialDict dict : dictList) {
            String isMerge = dict.getIsMerge();
            if (!MaterialMergeStateEnum.NOT_BIND_WAYBILL.getValue().equals(isMerge)) {
                continue;
            }

            String trayCode = dict.getCode();

            if (tray.matches(String.format("^%s\\d{8}$", trayCode))) {
                return true;
            }
            if (tray.matches(String.format("^%s\\d{11}$", trayCode))) {
                return true;
            }
            if (tray.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{8}$")) {
                return true;
            }
            if (tray.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{11}$")) {
                return true;
            }
        }
        if (tray.matches("^Z[A-HJ-NP-Z][A-HJ-NP-Z0-9](?![0]{3})[0-9]{3}(?![0]{6})[0-9]{6}$")) {
            return true;
        }
        return false;
    }

    public static boolean isNoBindWaybill(String tray) {
        // Unlike isMaterial, the whole string must equal a NOT_BIND_WAYBILL code, with no digits
        // appended. A null tray never equals a code, so it returns false.
        List<MaterialDict> dictList = (List<MaterialDict>) PdaApplication.getInstance().getDictType("Goods_Manage");
        if (dictList == null) {
            return false;
        }
        for (MaterialDict dict : dictList) {
            String isMerge = dict.getIsMerge();
            if (!MaterialMergeStateEnum.NOT_BIND_WAYBILL.getValue().equals(isMerge)) {
                continue;
            }
            String trayCode = dict.getCode();

            if (TextUtils.isEmpty(trayCode)) {
                continue;
            }

            if (!trayCode.equals(tray)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 判断是否是装车材料
     *
     * @param loadCode
     * @return
     */
    public static boolean isLoadMaterial(String loadCode) {
        if (TextUtils.isEmpty(loadCode)) {
            return false;
        }
        // Case-sensitive prefix test: "LC001" is true and "lc001" is false.
        return loadCode.startsWith("LC");
    }




    /**
     * 判断是否是需要托盘下运单，只要装车入库才行
     * @param tray
     * @return
     */
    public static boolean isWithTrayUnBind(String tray) {
        if (TextUtils.isEmpty(tray)) {
            return false;
        }

        // Uses the same four code shapes as isTray, but only entries in the load or unloading
        // states count. There is no 8-digit or '+' shortcut here.
        List<MaterialDict> dictList = (List<MaterialDict>) PdaApplication.getInstance().getDictType("Goods_Manage");
        if (dictList == null) {
            return false;
        }
        for (MaterialDict dict : dictList) {
            String isMerge = dict.getIsMerge();
            if (!MaterialMergeStateEnum.BIND_WAYBILL_LOAD.getValue().equals(isMerge) && // 装车入库-一单一托
                    !MaterialMergeStateEnum.UNLOADING_CONTAINER.getValue().equals(isMerge)) { //卸车入库
                continue;
            }

            String trayCode = dict.getCode();

            if (tray.matches(String.format("^%s\\d{8}$", trayCode))) {
                return true;
            }
            if (tray.matches(String.format("^%s\\d{11}$", trayCode))) {
                return true;
            }
            if (tray.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{8}$")) {
                return true;
            }
            if (tray.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{11}$")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTrayOnlyBindWaybill(String tray) {
        if (TextUtils.isEmpty(tray)) {
            return false;
        }

        // Mirrors isTray: plain 8-digit numbers, and composite scans with an 8-digit head, pass
        // without the dictionary. Dictionary codes count only when their state is BIND_WAYBILL.
        if (tray.contains("+")) {
            String trayNo = trayNo(tray);
            if (isNumber(trayNo, 8)) {
                return true;
            }
        } else {
            if (isNumber(tray, 8)) {
                return true;
            }
            List<MaterialDict> dictList = (List<MaterialDict>) PdaApplication.getInstance().getDictType("Goods_Manage");
            if (dictList == null) {
                return false;
            }
            for (MaterialDict dict : dictList) {
                String isMerge = dict.getIsMerge();
                if (TextUtils.isEmpty(isMerge)) {
                    continue;
                }
                if (MaterialMergeStateEnum.BIND_WAYBILL.getValue().equals(isMerge)) {
                    String trayCode = dict.getCode();

                    if (tray.matches(String.format("^%s\\d{8}$", trayCode))) {
                        return true;
                    }
                    if (tray.matches(String.format("^%s\\d{11}$", trayCode))) {
                        return true;
                    }
                    if (tray.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{8}$")) {
                        return true;
                    }
                    if (tray.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{11}$")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否需要卸车不绑运单的材料，只要卸车入库才能用
     * @param cycleMaterials
     * @return
     */
    public static boolean isCycleMaterials(String cycleMaterials) {
        if (TextUtils.isEmpty(cycleMaterials)) {
            return false;
        }

        List<MaterialDict> dictList = (List<MaterialDict>) PdaApplication.getInstance().getDictType("Goods_Manage");
        if (dictList == null) {
            return false;
        }
        for (MaterialDict dict : dictList) {
            String isMerge = dict.getIsMerge();
            if (TextUtils.isEmpty(isMerge)) {
                continue;
            }
            // Only UNLOADING_CONTAINER entries count, so isWithTrayUnBind accepts every code this
            // method accepts, plus codes in the load state.
            if (MaterialMergeStateEnum.UNLOADING_CONTAINER.getValue().equals(isMerge)) {
                String trayCode = dict.getCode();

                if (cycleMaterials.matches(String.format("^%s\\d{8}$", trayCode))) {
                    return true;
                }
                if (cycleMaterials.matches(String.format("^%s\\d{11}$", trayCode))) {
                    return true;
                }
                if (cycleMaterials.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{8}$")) {
                    return true;
                }
                if (cycleMaterials.matches("^[A-Z]{2}" + Pattern.quote(trayCode) + "\\d{11}$")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 检查字符串是否包含不支持的特殊字符
     *
     * @param input 待检查的字符串
     * @return 如果包含特殊字符返回true，否则返回false
     */
    public static boolean hasSpecialChar(String input) {
        // Null or empty returns false. Otherwise the result is true when any character lies
        // outside the allowed class below. For example, "abc$" is true because '$' is not allowed,
        // while "运单 A1" is false.
        if (input == null || input.isEmpty()) {
            return false;
        }

        // 汉字、数字、字母、中文逗号顿号分号冒号问号感叹号引号括号角括号、波浪线括号、英文逗号句号分号冒号问号感叹号引号括号方括号花括号尖括号,*等通配符,以及空格、- = _ % # @ & + / *
        return !input.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5，。、；：？！“”‘’（）【】《》,.:;?!()\\[\\]{}<>'\"\\s-*/=_%#@&+]+$");
    }

    public static TaskDispatchPlan matchDispatchPlan(List<TaskDispatchPlan> byDispatchList, boolean isTwo, TrayInfoModel trayInfoModel, String supplyOrgCode, String supplyOrgName, String demandOrgCode, String demandOrgName) {

        // Plans are tried in list order. The first plan whose chosen org list contains the demand
        // org, or failing that the supply org, is returned. isTwo selects the two-level site list
        // instead of the next-org list, and plans with an empty list are skipped.
        for (TaskDispatchPlan item : byDispatchList) {
            List<TaskFrontNextOrg> nextOrgList;
            if (isTwo) {
                nextOrgList = item.getTwoLevelSiteOrgList();
            } else {
                nextOrgList = item.getNextOrgInfoList();
            }
            if (nextOrgList == null || nextOrgList.isEmpty()) {
                continue;
            }

            String nextOrgCode = null;
            String nextOrgName = null;
            /** 命中匹配系统分拨易中的网点规则*/
            if (!TextUtils.isEmpty(demandOrgCode) && flowDispatchOrgExist(nextOrgList, demandOrgCode)) {
                nextOrgCode = demandOrgCode;
                nextOrgName = demandOrgName;
            } else if (!TextUtils.isEmpty(supplyOrgCode) && flowDispatchOrgExist(nextOrgList, supplyOrgCode)) {
                nextOrgCode = supplyOrgCode;
                nextOrgName = supplyOrgName;
            }

            // A hit also rewrites the tray's next org through applyTrayNextOrg before returning.
            // When no plan matches, null is returned and the tray is left unchanged.
            if (nextOrgCode != null) {
                applyTrayNextOrg(trayInfoModel, nextOrgCode, nextOrgName);
                return item;
            }
        }
        return null;
    }

    public static void applyTrayNextOrg(TrayInfoModel trayInfoModel, String nextOrgCode, String nextOrgName) {

        // An empty code leaves the tray untouched, show fields included.
        if (TextUtils.isEmpty(nextOrgCode)) {
            return;
        }
        // The current next org is copied into the show fields before it is overwritten, so they
        // keep the previous value. Calling this twice leaves the first applied org in the show
        // fields, not the starting one.
        trayInfoModel.setShowNextOrgCode(trayInfoModel.getNextOrgCode());
        trayInfoModel.setShowNextOrgName(trayInfoModel.getNextOrgName());
        trayInfoModel.setNextOrgCode(nextOrgCode);
        trayInfoModel.setNextOrgName(nextOrgName);
    }

}
