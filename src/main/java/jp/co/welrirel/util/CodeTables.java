package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.AppCodeTables;

/**
 * Mirrors code tables and index values as mutable public statics. The array fields share the array
 * objects of AppCodeTables, so writing into an element here also changes what AppCodeTables sees.
 */
public final class CodeTables {
    /**
     * Holds a reference to the same array as AppCodeTables.codeA, not a copy; the element contents
     * are read through to that class.
     */
    public static int[] codeA = AppCodeTables.codeA;
    public static int codeB = 1;
    public static int codeC = 0;
    public static int codeD = 2;
    public static int[] codeE = AppCodeTables.codeE;
    public static int codeF = 0;
    public static int[] codeG = AppCodeTables.codeG;
    public static int codeH = 2;
    public static int codeI = 0;
    public static int codeJ = 1;
    public static int[] codeK = AppCodeTables.codeK;
    /**
     * From codeL to codeO2 the values are each number from 0 to 29 exactly once, with no order by
     * name. A new entry in this run must not reuse one of those numbers.
     */
    public static int codeL = 29;
    public static int codeM = 28;
    public static int codeN = 8;
    public static int codeO = 22;
    public static int codeP = 1;
    public static int codeQ = 15;
    public static int codeR = 7;
    public static int codeS = 21;
    public static int codeT = 0;
    public static int codeU = 14;
    public static int codeV = 11;
    public static int codeW = 25;
    public static int codeX = 4;
    public static int codeY = 18;
    public static int codeZ = 27;
    public static int codeA2 = 13;
    public static int codeB2 = 6;
    public static int codeC2 = 20;
    public static int codeD2 = 9;
    public static int codeE2 = 23;
    public static int codeF2 = 2;
    public static int codeG2 = 16;
    public static int codeH2 = 12;
    public static int codeI2 = 26;
    public static int codeJ2 = 5;
    public static int codeK2 = 19;
    public static int codeL2 = 10;
    public static int codeM2 = 24;
    public static int codeN2 = 3;
    public static int codeO2 = 17;
    public static int[] codeP2 = AppCodeTables.codeP2;
    public static int codeQ2 = 0;
    public static int codeR2 = 1;
    public static int[] codeS2 = AppCodeTables.codeS2;
    /**
     * From codeT2 to codeAe the values are each number from 0 to 11 exactly once.
     */
    public static int codeT2 = 3;
    public static int codeU2 = 11;
    public static int codeV2 = 4;
    public static int codeW2 = 0;
    public static int codeX2 = 1;
    public static int codeY2 = 8;
    public static int codeZ2 = 6;
    public static int codeAa = 2;
    public static int codeAb = 5;
    public static int codeAc = 7;
    public static int codeAd = 10;
    public static int codeAe = 9;
    public static int[] codeAf = AppCodeTables.codeAf;
    /**
     * From codeAg to codeDr the values are scattered numbers up to 167, with no order by field
     * name, so each one has to be looked up on its own.
     */
    public static int codeAg = 124;
    public static int codeAh = 121;
    public static int codeAi = 122;
    public static int codeAj = 123;
    public static int codeAk = 128;
    public static int codeAl = 125;
    public static int codeAm = 126;
    public static int codeAn = 127;
    public static int codeAo = 6;
    public static int codeAp = 5;
    public static int codeAq = 142;
    public static int codeAr = 141;
    public static int codeAs = 112;
    public static int codeAt = 26;
    public static int codeAu = 27;
    public static int codeAv = 89;
    public static int codeAw = 90;
    public static int codeAx = 91;
    public static int codeAy = 92;
    public static int codeAz = 4;
    public static int codeAA = 3;
    public static int codeAB = 2;
    public static int codeAC = 40;
    public static int codeAD = 42;
    public static int codeAE = 44;
    public static int codeAF = 45;
    public static int codeAG = 47;
    public static int codeAH = 49;
    public static int codeAI = 46;
    public static int codeAJ = 48;
    public static int codeAK = 50;
    public static int codeAL = 39;
    public static int codeAM = 41;
    public static int codeAN = 43;
    public static int codeAO = 51;
    public static int codeAP = 19;
    public static int codeAQ = 20;
    public static int codeAR = 21;
    public static int codeAS = 16;
    public static int codeAT = 17;
    public static int codeAU = 18;
    public static int codeAV = 76;
    public static int codeAW = 69;
    public static int codeAX = 71;
    public static int codeAY = 73;
    public static int codeAZ = 70;
    public static int codeBa = 72;
    public static int codeBb = 74;
    public static int codeBc = 75;
    public static int codeBd = 65;
    public static int codeBe = 58;
    public static int codeBf = 60;
    public static int codeBg = 62;
    public static int codeBh = 59;
    public static int codeBi = 61;
    public static int codeBj = 63;
    public static int codeBk = 64;
    public static int codeBl = 77;
    public static int codeBm = 78;
    public static int codeBn = 79;
    public static int codeBo = 52;
    public static int codeBp = 54;
    public static int codeBq = 56;
    public static int codeBr = 53;
    public static int codeBs = 55;
    public static int codeBt = 57;
    public static int codeBu = 28;
    public static int codeBv = 29;
    public static int codeBw = 68;
    public static int codeBx = 66;
    public static int codeBy = 80;
    public static int codeBz = 81;
    public static int codeBA = 82;
    public static int codeBB = 83;
    public static int codeBC = 84;
    public static int codeBD = 85;
    public static int codeBE = 86;
    public static int codeBF = 87;
    public static int codeBG = 88;
    public static int codeBH = 67;
    public static int codeBI = 8;
    public static int codeBJ = 7;
    public static int codeBK = 23;
    public static int codeBL = 24;
    public static int codeBM = 25;
    public static int codeBN = 22;
    public static int codeBO = 117;
    public static int codeBP = 118;
    public static int codeBQ = 113;
    public static int codeBR = 120;
    public static int codeBS = 114;
    public static int codeBT = 119;
    public static int codeBU = 116;
    public static int codeBV = 115;
    public static int codeBW = 136;
    public static int codeBX = 133;
    public static int codeBY = 134;
    public static int codeBZ = 135;
    public static int codeCa = 1;
    public static int codeCb = 0;
    public static int codeCc = 15;
    public static int codeCd = 14;
    public static int codeCe = 167;
    public static int codeCf = 10;
    public static int codeCg = 9;
    public static int codeCh = 31;
    public static int codeCi = 33;
    public static int codeCj = 35;
    public static int codeCk = 36;
    public static int codeCl = 37;
    public static int codeCm = 30;
    public static int codeCn = 32;
    public static int codeCo = 34;
    public static int codeCp = 38;
    public static int codeCq = 146;
    public static int codeCr = 143;
    public static int codeCs = 144;
    public static int codeCt = 145;
    public static int codeCu = 107;
    public static int codeCv = 109;
    public static int codeCw = 111;
    public static int codeCx = 106;
    public static int codeCy = 108;
    public static int codeCz = 110;
    public static int codeCA = 94;
    public static int codeCB = 96;
    public static int codeCC = 98;
    public static int codeCD = 99;
    public static int codeCE = 101;
    public static int codeCF = 103;
    public static int codeCG = 100;
    public static int codeCH = 102;
    public static int codeCI = 104;
    public static int codeCJ = 93;
    public static int codeCK = 95;
    public static int codeCL = 97;
    public static int codeCM = 105;
    public static int codeCN = 11;
    public static int codeCO = 12;
    public static int codeCP = 13;
    public static int codeCQ = 147;
    public static int codeCR = 129;
    public static int codeCS = 130;
    public static int codeCT = 132;
    public static int codeCU = 131;
    public static int codeCV = 140;
    public static int codeCW = 137;
    public static int codeCX = 138;
    public static int codeCY = 139;
    public static int codeCZ = 161;
    public static int codeDa = 149;
    public static int codeDb = 150;
    public static int codeDc = 151;
    public static int codeDd = 148;
    public static int codeDe = 164;
    public static int codeDf = 163;
    public static int codeDg = 160;
    public static int codeDh = 162;
    public static int codeDi = 152;
    public static int codeDj = 165;
    public static int codeDk = 166;
    public static int codeDl = 158;
    public static int codeDm = 155;
    public static int codeDn = 156;
    public static int codeDo = 157;
    public static int codeDp = 159;
    public static int codeDq = 153;
    public static int codeDr = 154;
    public static int[] codeDs = AppCodeTables.codeDs;
    public static int codeDt = 0;
    public static int[] codeDu = AppCodeTables.codeDu;
    public static int codeDv = 0;
    public static int[] codeDw = AppCodeTables.codeDw;
    /**
     * From codeDx to codeDC the values are each number from 0 to 5 exactly once.
     */
    public static int codeDx = 5;
    public static int codeDy = 4;
    public static int codeDz = 1;
    public static int codeDA = 2;
    public static int codeDB = 3;
    public static int codeDC = 0;
    public static int[] codeDD = AppCodeTables.codeDD;
    /**
     * From codeDE to codeDL the values are each number from 0 to 7 exactly once.
     */
    public static int codeDE = 4;
    public static int codeDF = 6;
    public static int codeDG = 1;
    public static int codeDH = 7;
    public static int codeDI = 2;
    public static int codeDJ = 3;
    public static int codeDK = 5;
    public static int codeDL = 0;
    public static int[] codeDM = AppCodeTables.codeDM;
    /**
     * From codeDN to codeEa the values are each number from 0 to 13 exactly once.
     */
    public static int codeDN = 8;
    public static int codeDO = 9;
    public static int codeDP = 11;
    public static int codeDQ = 10;
    public static int codeDR = 12;
    public static int codeDS = 13;
    public static int codeDT = 3;
    public static int codeDU = 1;
    public static int codeDV = 2;
    public static int codeDW = 4;
    public static int codeDX = 0;
    public static int codeDY = 7;
    public static int codeDZ = 6;
    public static int codeEa = 5;
}
