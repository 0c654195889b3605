/*
 * Gathers integer status codes for operations, named in a flat lettered scheme, together with a
 * describe lookup. Every constant is 0, so codes cannot be told apart by value. An equality test
 * against any one of them is true exactly when the code is 0. Two of them used as case labels in
 * one switch fail to compile as duplicate labels. describe returns null for any code, so it
 * supplies no text.
 */
package jp.co.welrirel.android.ipc.service.aidl;

/**
 * Status codes for operations.
 */
public class StatusCodes {
    
    /**
     * Single-letter suffixes A through Z come first; each is 0, so CODE_A == CODE_Z holds and a
     * status of 0 matches all twenty-six.
     */
    public static final int CODE_A = 0;
    public static final int CODE_B = 0;
    public static final int CODE_C = 0;
    public static final int CODE_D = 0;
    public static final int CODE_E = 0;
    public static final int CODE_F = 0;
    public static final int CODE_G = 0;
    public static final int CODE_H = 0;
    public static final int CODE_I = 0;
    public static final int CODE_J = 0;
    public static final int CODE_K = 0;
    public static final int CODE_L = 0;
    public static final int CODE_M = 0;
    public static final int CODE_N = 0;
    public static final int CODE_O = 0;
    public static final int CODE_P = 0;
    public static final int CODE_Q = 0;
    public static final int CODE_R = 0;
    public static final int CODE_S = 0;
    public static final int CODE_T = 0;
    public static final int CODE_U = 0;
    public static final int CODE_V = 0;
    public static final int CODE_W = 0;
    public static final int CODE_X = 0;
    public static final int CODE_Y = 0;
    public static final int CODE_Z = 0;
    /**
     * The double-underscore series runs from CODE__A to CODE__Z. CODE__A is a separate field from
     * CODE_A even though both hold 0, so renaming one leaves the other in place.
     */
    public static final int CODE__A = 0;
    public static final int CODE__B = 0;
    public static final int CODE__C = 0;
    public static final int CODE__D = 0;
    public static final int CODE__E = 0;
    public static final int CODE__F = 0;
    public static final int CODE__G = 0;
    public static final int CODE__H = 0;
    public static final int CODE__I = 0;
    public static final int CODE__J = 0;
    public static final int CODE__K = 0;
    public static final int CODE__L = 0;
    public static final int CODE__M = 0;
    public static final int CODE__N = 0;
    public static final int CODE__O = 0;
    public static final int CODE__P = 0;
    public static final int CODE__Q = 0;
    public static final int CODE__R = 0;
    public static final int CODE__S = 0;
    public static final int CODE__T = 0;
    public static final int CODE__U = 0;
    public static final int CODE__V = 0;
    public static final int CODE__W = 0;
    public static final int CODE__X = 0;
    public static final int CODE__Y = 0;
    public static final int CODE__Z = 0;
    /**
     * Two-letter suffixes AA through BZ follow and still hold 0, so adding one to another value
     * leaves it unchanged; for example, 5 + CODE__AA is 5.
     */
    public static final int CODE__AA = 0;
    public static final int CODE__AB = 0;
    public static final int CODE__AC = 0;
    public static final int CODE__AD = 0;
    public static final int CODE__AE = 0;
    public static final int CODE__AF = 0;
    public static final int CODE__AG = 0;
    public static final int CODE__AH = 0;
    public static final int CODE__AI = 0;
    public static final int CODE__AJ = 0;
    public static final int CODE__AK = 0;
    public static final int CODE__AL = 0;
    public static final int CODE__AM = 0;
    public static final int CODE__AN = 0;
    public static final int CODE__AO = 0;
    public static final int CODE__AP = 0;
    public static final int CODE__AQ = 0;
    public static final int CODE__AR = 0;
    public static final int CODE__AS = 0;
    public static final int CODE__AT = 0;
    public static final int CODE__AU = 0;
    public static final int CODE__AV = 0;
    public static final int CODE__AW = 0;
    public static final int CODE__AX = 0;
    public static final int CODE__AY = 0;
    public static final int CODE__AZ = 0;
    public static final int CODE__BA = 0;
    public static final int CODE__BB = 0;
    public static final int CODE__BC = 0;
    public static final int CODE__BD = 0;
    public static final int CODE__BE = 0;
    public static final int CODE__BF = 0;
    public static final int CODE__BG = 0;
    public static final int CODE__BH = 0;
    public static final int CODE__BI = 0;
    public static final int CODE__BJ = 0;
    public static final int CODE__BK = 0;
    public static final int CODE__BL = 0;
    public static final int CODE__BM = 0;
    public static final int CODE__BN = 0;
    public static final int CODE__BO = 0;
    public static final int CODE__BP = 0;
    public static final int CODE__BQ = 0;
    public static final int CODE__BR = 0;
    public static final int CODE__BS = 0;
    public static final int CODE__BT = 0;
    public static final int CODE__BU = 0;
    public static final int CODE__BV = 0;
    public static final int CODE__BW = 0;
    public static final int CODE__BX = 0;
    public static final int CODE__BY = 0;
    public static final int CODE__BZ = 0;
    /**
     * The underscore-split series starts at A_A and is again 0, so OR-ing these into a mask, such
     * as CODE__A_A | CODE__A_B, yields 0 rather than a combined flag.
     */
    public static final int CODE__A_A = 0;
    public static final int CODE__A_B = 0;
    public static final int CODE__A_C = 0;
    public static final int CODE__A_D = 0;
    public static final int CODE__A_E = 0;
    public static final int CODE__A_F = 0;
    public static final int CODE__A_G = 0;
    public static final int CODE__A_H = 0;
    public static final int CODE__A_I = 0;
    public static final int CODE__A_J = 0;
    public static final int CODE__A_K = 0;
    public static final int CODE__A_L = 0;
    public static final int CODE__A_M = 0;
    public static final int CODE__A_N = 0;
    public static final int CODE__A_O = 0;
    public static final int CODE__A_P = 0;
    public static final int CODE__A_Q = 0;
    public static final int CODE__A_R = 0;
    public static final int CODE__A_S = 0;
    public static final int CODE__A_T = 0;
    public static final int CODE__A_U = 0;
    public static final int CODE__A_V = 0;
    public static final int CODE__A_W = 0;
    public static final int CODE__A_X = 0;
    public static final int CODE__A_Y = 0;
    public static final int CODE__A_Z = 0;
    /**
     * B_A through B_Z repeat the same pattern, each at value 0.
     */
    public static final int CODE__B_A = 0;
    public static final int CODE__B_B = 0;
    public static final int CODE__B_C = 0;
    public static final int CODE__B_D = 0;
    public static final int CODE__B_E = 0;
    public static final int CODE__B_F = 0;
    public static final int CODE__B_G = 0;
    public static final int CODE__B_H = 0;
    public static final int CODE__B_I = 0;
    public static final int CODE__B_J = 0;
    public static final int CODE__B_K = 0;
    public static final int CODE__B_L = 0;
    public static final int CODE__B_M = 0;
    public static final int CODE__B_N = 0;
    public static final int CODE__B_O = 0;
    public static final int CODE__B_P = 0;
    public static final int CODE__B_Q = 0;
    public static final int CODE__B_R = 0;
    public static final int CODE__B_S = 0;
    public static final int CODE__B_T = 0;
    public static final int CODE__B_U = 0;
    public static final int CODE__B_V = 0;
    public static final int CODE__B_W = 0;
    public static final int CODE__B_X = 0;
    public static final int CODE__B_Y = 0;
    public static final int CODE__B_Z = 0;
    /**
     * CODE__C_A closes the list; counting from CODE_A there are 157 constants here, all 0.
     */
    public static final int CODE__C_A = 0;

    /**
     * Ignores its argument and returns null for every code. String concatenation of the result
     * prints "null", and calling a method on it throws NullPointerException.
     */
    public static String describe(int code) {
        return null;
    }
}
