/*
 * Holds the shared, mutable year bounds that the calculators count their indexes from.
 */
package calendar.range;

/**
 *<p>获取基本年时间范围</p>
 */
public class YearRange {

    public static int minYear = 2010;
    public static int maxYear = 2050;
}
