package com.valretro.pdaunity.utils.tools;

public class DecimalUtil {

    /**
     * 整数除法，向上取整
     * @param dividend 被除数
     * @param divisor 除数
     * @return 商，向上取整后的结果
     */
    public static int divideCeiling(int dividend, int divisor) {
        if (divisor == 0) {
            throw new IllegalArgumentException("除数不能为 0");
        }

        int quotient = dividend / divisor;

        // Rounds up only when the exact quotient is positive, because Java truncates toward zero:
        // 7/2=3 becomes 4, while -7/2=-3 is already the ceiling.
        if (dividend % divisor != 0) {
            // ！！！注意：Java int 是有符号整数，有正负之分。
            if (((dividend > 0) && (divisor > 0)) || ((dividend < 0) && (divisor < 0))) {
                // 同号才加1
                return quotient + 1;
            }
        }

        return quotient;
    }

}
