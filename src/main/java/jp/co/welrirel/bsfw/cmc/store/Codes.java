/*
 * Groups integer constants: a base of 900, nine steps from 10 to 90, and five kinds numbered 0 to
 * 4. The store classes write their 900-range return codes as literals rather than reading them
 * from these constants.
 */
package jp.co.welrirel.bsfw.cmc.store;

public class Codes {
    public static final int BASE_ERROR = 900;

    public static final int CODE_STEP_1 = 10;
    public static final int CODE_STEP_2 = 20;
    public static final int CODE_STEP_3 = 30;
    public static final int CODE_STEP_4 = 40;
    public static final int CODE_STEP_5 = 50;
    public static final int CODE_STEP_6 = 60;
    public static final int CODE_STEP_7 = 70;
    public static final int CODE_STEP_8 = 80;
    public static final int CODE_STEP_9 = 90;

    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;

}
