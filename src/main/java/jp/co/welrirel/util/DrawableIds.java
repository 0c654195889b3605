/*
 * Supplies Android drawable resource identifiers as static int fields of one holder class, in two
 * independent groups. The first group, drawable001 to drawable596, is a table of hexadecimal
 * literals fixed in source. The second gives readable names whose values are copied from the
 * generated R.drawable class when this class is initialized. There are no methods, so values leave
 * only through direct field reads by other code, and nothing here links a numbered field to a
 * named one. The literals stay as written when R is regenerated, while the named group reads
 * whatever R holds at build time.
 */
package jp.co.welrirel.util;

import jp.co.welrirel.gpapps_mt2.R;

/**
 * Declared final so it cannot be subclassed. Every member is static, so callers read values as
 * DrawableIds.name without creating an instance, and the class keeps no per-object state. Java
 * runs the field initializers once, top to bottom, when the class is first initialized.
 */
public final class DrawableIds {
    /**
     * The numbered fields are public static but not final, so they are not constant expressions.
     * They cannot serve as switch case labels, and an assignment from anywhere changes the value
     * every later reader sees. drawable001 holds the lowest literal in the table and starts a run
     * in which each value is 0x7f020000 plus the field's number minus one.
     */
    public static int drawable001 = 0x7f020000;
    public static int drawable002 = 0x7f020001;
    /**
     * Within drawable001 to drawable595 no two fields share a value. The 595 literals fill
     * 0x7f020000 to 0x7f020267, apart from the 21 values in the gaps noted further down, so each
     * value that is used belongs to exactly one field.
     */
    public static int drawable003 = 0x7f020002;
    public static int drawable004 = 0x7f020003;
    public static int drawable005 = 0x7f020004;
    public static int drawable006 = 0x7f020005;
    public static int drawable007 = 0x7f020006;
    public static int drawable008 = 0x7f020007;
    public static int drawable009 = 0x7f020008;
    public static int drawable010 = 0x7f020009;
    /**
     * Worked check of the run rule: 11 minus 1 is 10, which is 0xa, giving drawable011 the value
     * 0x7f02000a.
     */
    public static int drawable011 = 0x7f02000a;
    public static int drawable012 = 0x7f02000b;
    public static int drawable013 = 0x7f02000c;
    public static int drawable014 = 0x7f02000d;
    public static int drawable015 = 0x7f02000e;
    public static int drawable016 = 0x7f02000f;
    public static int drawable017 = 0x7f020010;
    public static int drawable018 = 0x7f020011;
    public static int drawable019 = 0x7f020012;
    public static int drawable020 = 0x7f020013;
    public static int drawable021 = 0x7f020014;
    public static int drawable022 = 0x7f020015;
    public static int drawable023 = 0x7f020016;
    public static int drawable024 = 0x7f020017;
    public static int drawable025 = 0x7f020018;
    public static int drawable026 = 0x7f020019;
    public static int drawable027 = 0x7f02001a;
    public static int drawable028 = 0x7f02001b;
    public static int drawable029 = 0x7f02001c;
    public static int drawable030 = 0x7f02001d;
    public static int drawable031 = 0x7f02001e;
    public static int drawable032 = 0x7f02001f;
    public static int drawable033 = 0x7f020020;
    public static int drawable034 = 0x7f020021;
    public static int drawable035 = 0x7f020022;
    public static int drawable036 = 0x7f020023;
    public static int drawable037 = 0x7f020024;
    public static int drawable038 = 0x7f020025;
    public static int drawable039 = 0x7f020026;
    public static int drawable040 = 0x7f020027;
    public static int drawable041 = 0x7f020028;
    public static int drawable042 = 0x7f020029;
    public static int drawable043 = 0x7f02002a;
    public static int drawable044 = 0x7f02002b;
    public static int drawable045 = 0x7f02002c;
    public static int drawable046 = 0x7f02002d;
    public static int drawable047 = 0x7f02002e;
    public static int drawable048 = 0x7f02002f;
    public static int drawable049 = 0x7f020030;
    public static int drawable050 = 0x7f020031;
    public static int drawable051 = 0x7f020032;
    public static int drawable052 = 0x7f020033;
    public static int drawable053 = 0x7f020034;
    public static int drawable054 = 0x7f020035;
    public static int drawable055 = 0x7f020036;
    public static int drawable056 = 0x7f020037;
    public static int drawable057 = 0x7f020038;
    public static int drawable058 = 0x7f020039;
    public static int drawable059 = 0x7f02003a;
    public static int drawable060 = 0x7f02003b;
    public static int drawable061 = 0x7f02003c;
    public static int drawable062 = 0x7f02003d;
    public static int drawable063 = 0x7f02003e;
    public static int drawable064 = 0x7f02003f;
    /**
     * Halfway check: drawable065 is 0x7f020040, because 65 minus 1 is 64 and 64 is 0x40. A name
     * can be turned into its value this way only while the run rule holds, and that run ends after
     * drawable129.
     */
    public static int drawable065 = 0x7f020040;
    public static int drawable066 = 0x7f020041;
    public static int drawable067 = 0x7f020042;
    public static int drawable068 = 0x7f020043;
    public static int drawable069 = 0x7f020044;
    public static int drawable070 = 0x7f020045;
    public static int drawable071 = 0x7f020046;
    public static int drawable072 = 0x7f020047;
    public static int drawable073 = 0x7f020048;
    public static int drawable074 = 0x7f020049;
    public static int drawable075 = 0x7f02004a;
    public static int drawable076 = 0x7f02004b;
    public static int drawable077 = 0x7f02004c;
    public static int drawable078 = 0x7f02004d;
    public static int drawable079 = 0x7f02004e;
    public static int drawable080 = 0x7f02004f;
    public static int drawable081 = 0x7f020050;
    public static int drawable082 = 0x7f020051;
    public static int drawable083 = 0x7f020052;
    public static int drawable084 = 0x7f020053;
    public static int drawable085 = 0x7f020054;
    public static int drawable086 = 0x7f020055;
    public static int drawable087 = 0x7f020056;
    public static int drawable088 = 0x7f020057;
    public static int drawable089 = 0x7f020058;
    public static int drawable090 = 0x7f020059;
    public static int drawable091 = 0x7f02005a;
    public static int drawable092 = 0x7f02005b;
    public static int drawable093 = 0x7f02005c;
    public static int drawable094 = 0x7f02005d;
    public static int drawable095 = 0x7f02005e;
    public static int drawable096 = 0x7f02005f;
    public static int drawable097 = 0x7f020060;
    public static int drawable098 = 0x7f020061;
    public static int drawable099 = 0x7f020062;
    public static int drawable100 = 0x7f020063;
    public static int drawable101 = 0x7f020064;
    public static int drawable102 = 0x7f020065;
    public static int drawable103 = 0x7f020066;
    public static int drawable104 = 0x7f020067;
    public static int drawable105 = 0x7f020068;
    public static int drawable106 = 0x7f020069;
    public static int drawable107 = 0x7f02006a;
    public static int drawable108 = 0x7f02006b;
    public static int drawable109 = 0x7f02006c;
    public static int drawable110 = 0x7f02006d;
    public static int drawable111 = 0x7f02006e;
    public static int drawable112 = 0x7f02006f;
    public static int drawable113 = 0x7f020070;
    public static int drawable114 = 0x7f020071;
    public static int drawable115 = 0x7f020072;
    public static int drawable116 = 0x7f020073;
    public static int drawable117 = 0x7f020074;
    public static int drawable118 = 0x7f020075;
    public static int drawable119 = 0x7f020076;
    public static int drawable120 = 0x7f020077;
    public static int drawable121 = 0x7f020078;
    public static int drawable122 = 0x7f020079;
    public static int drawable123 = 0x7f02007a;
    public static int drawable124 = 0x7f02007b;
    public static int drawable125 = 0x7f02007c;
    public static int drawable126 = 0x7f02007d;
    public static int drawable127 = 0x7f02007e;
    public static int drawable128 = 0x7f02007f;
    /**
     * drawable129 closes the first unbroken run at 0x7f020080, since 129 minus 1 is 128, which is
     * 0x80. The next twelve names do not follow their numbers in order.
     */
    public static int drawable129 = 0x7f020080;
    /**
     * drawable130 to drawable135 take 0x7f020087 to 0x7f02008c, six steps ahead of where the run
     * rule would put them (130 - 1 = 129 = 0x81). Working out drawable130 by arithmetic therefore
     * gives a value held by a different field.
     */
    public static int drawable130 = 0x7f020087;
    public static int drawable131 = 0x7f020088;
    public static int drawable132 = 0x7f020089;
    public static int drawable133 = 0x7f02008a;
    public static int drawable134 = 0x7f02008b;
    public static int drawable135 = 0x7f02008c;
    /**
     * drawable136 to drawable138 step back into the middle of the block, 0x84 to 0x86, below the
     * values just assigned to drawable130 to drawable135.
     */
    public static int drawable136 = 0x7f020084;
    public static int drawable137 = 0x7f020085;
    public static int drawable138 = 0x7f020086;
    /**
     * drawable139 to drawable141 fill the remaining low values, 0x81 to 0x83. Together the twelve
     * fields drawable130 to drawable141 cover 0x81 to 0x8c once each, in three blocks reversed
     * against the names: 130 to 135 take the high block, 136 to 138 the middle and 139 to 141 the
     * low.
     */
    public static int drawable139 = 0x7f020081;
    public static int drawable140 = 0x7f020082;
    public static int drawable141 = 0x7f020083;
    /**
     * drawable142 = 0x7f02008d puts the table back on the minus-one rule, since 142 - 1 = 141 =
     * 0x8d. The rule then holds through drawable263.
     */
    public static int drawable142 = 0x7f02008d;
    public static int drawable143 = 0x7f02008e;
    public static int drawable144 = 0x7f02008f;
    public static int drawable145 = 0x7f020090;
    public static int drawable146 = 0x7f020091;
    public static int drawable147 = 0x7f020092;
    public static int drawable148 = 0x7f020093;
    public static int drawable149 = 0x7f020094;
    public static int drawable150 = 0x7f020095;
    public static int drawable151 = 0x7f020096;
    public static int drawable152 = 0x7f020097;
    public static int drawable153 = 0x7f020098;
    public static int drawable154 = 0x7f020099;
    public static int drawable155 = 0x7f02009a;
    public static int drawable156 = 0x7f02009b;
    public static int drawable157 = 0x7f02009c;
    public static int drawable158 = 0x7f02009d;
    public static int drawable159 = 0x7f02009e;
    public static int drawable160 = 0x7f02009f;
    public static int drawable161 = 0x7f0200a0;
    public static int drawable162 = 0x7f0200a1;
    public static int drawable163 = 0x7f0200a2;
    public static int drawable164 = 0x7f0200a3;
    public static int drawable165 = 0x7f0200a4;
    public static int drawable166 = 0x7f0200a5;
    public static int drawable167 = 0x7f0200a6;
    public static int drawable168 = 0x7f0200a7;
    public static int drawable169 = 0x7f0200a8;
    public static int drawable170 = 0x7f0200a9;
    public static int drawable171 = 0x7f0200aa;
    public static int drawable172 = 0x7f0200ab;
    public static int drawable173 = 0x7f0200ac;
    public static int drawable174 = 0x7f0200ad;
    public static int drawable175 = 0x7f0200ae;
    public static int drawable176 = 0x7f0200af;
    public static int drawable177 = 0x7f0200b0;
    public static int drawable178 = 0x7f0200b1;
    public static int drawable179 = 0x7f0200b2;
    public static int drawable180 = 0x7f0200b3;
    public static int drawable181 = 0x7f0200b4;
    public static int drawable182 = 0x7f0200b5;
    public static int drawable183 = 0x7f0200b6;
    public static int drawable184 = 0x7f0200b7;
    public static int drawable185 = 0x7f0200b8;
    public static int drawable186 = 0x7f0200b9;
    public static int drawable187 = 0x7f0200ba;
    public static int drawable188 = 0x7f0200bb;
    public static int drawable189 = 0x7f0200bc;
    public static int drawable190 = 0x7f0200bd;
    public static int drawable191 = 0x7f0200be;
    public static int drawable192 = 0x7f0200bf;
    public static int drawable193 = 0x7f0200c0;
    public static int drawable194 = 0x7f0200c1;
    public static int drawable195 = 0x7f0200c2;
    public static int drawable196 = 0x7f0200c3;
    public static int drawable197 = 0x7f0200c4;
    public static int drawable198 = 0x7f0200c5;
    public static int drawable199 = 0x7f0200c6;
    /**
     * Mid-run check: 200 - 1 = 199 = 0xc7, which matches drawable200 = 0x7f0200c7.
     */
    public static int drawable200 = 0x7f0200c7;
    public static int drawable201 = 0x7f0200c8;
    public static int drawable202 = 0x7f0200c9;
    public static int drawable203 = 0x7f0200ca;
    public static int drawable204 = 0x7f0200cb;
    public static int drawable205 = 0x7f0200cc;
    public static int drawable206 = 0x7f0200cd;
    public static int drawable207 = 0x7f0200ce;
    public static int drawable208 = 0x7f0200cf;
    public static int drawable209 = 0x7f0200d0;
    public static int drawable210 = 0x7f0200d1;
    public static int drawable211 = 0x7f0200d2;
    public static int drawable212 = 0x7f0200d3;
    public static int drawable213 = 0x7f0200d4;
    public static int drawable214 = 0x7f0200d5;
    public static int drawable215 = 0x7f0200d6;
    public static int drawable216 = 0x7f0200d7;
    public static int drawable217 = 0x7f0200d8;
    public static int drawable218 = 0x7f0200d9;
    public static int drawable219 = 0x7f0200da;
    public static int drawable220 = 0x7f0200db;
    public static int drawable221 = 0x7f0200dc;
    public static int drawable222 = 0x7f0200dd;
    public static int drawable223 = 0x7f0200de;
    public static int drawable224 = 0x7f0200df;
    public static int drawable225 = 0x7f0200e0;
    public static int drawable226 = 0x7f0200e1;
    public static int drawable227 = 0x7f0200e2;
    public static int drawable228 = 0x7f0200e3;
    public static int drawable229 = 0x7f0200e4;
    public static int drawable230 = 0x7f0200e5;
    public static int drawable231 = 0x7f0200e6;
    public static int drawable232 = 0x7f0200e7;
    public static int drawable233 = 0x7f0200e8;
    public static int drawable234 = 0x7f0200e9;
    public static int drawable235 = 0x7f0200ea;
    public static int drawable236 = 0x7f0200eb;
    public static int drawable237 = 0x7f0200ec;
    public static int drawable238 = 0x7f0200ed;
    public static int drawable239 = 0x7f0200ee;
    public static int drawable240 = 0x7f0200ef;
    public static int drawable241 = 0x7f0200f0;
    public static int drawable242 = 0x7f0200f1;
    public static int drawable243 = 0x7f0200f2;
    public static int drawable244 = 0x7f0200f3;
    public static int drawable245 = 0x7f0200f4;
    public static int drawable246 = 0x7f0200f5;
    public static int drawable247 = 0x7f0200f6;
    public static int drawable248 = 0x7f0200f7;
    public static int drawable249 = 0x7f0200f8;
    public static int drawable250 = 0x7f0200f9;
    public static int drawable251 = 0x7f0200fa;
    public static int drawable252 = 0x7f0200fb;
    public static int drawable253 = 0x7f0200fc;
    public static int drawable254 = 0x7f0200fd;
    public static int drawable255 = 0x7f0200fe;
    public static int drawable256 = 0x7f0200ff;
    /**
     * drawable256 is 0x7f0200ff (255) and drawable257 is 0x7f020100 (256). The low digits carry
     * from 00ff to 0100 here, but this is still the same plus-one step, not a jump.
     */
    public static int drawable257 = 0x7f020100;
    public static int drawable258 = 0x7f020101;
    public static int drawable259 = 0x7f020102;
    public static int drawable260 = 0x7f020103;
    public static int drawable261 = 0x7f020104;
    public static int drawable262 = 0x7f020105;
    public static int drawable263 = 0x7f020106;
    /**
     * drawable264 and drawable265 take 0x109 and 0x10a, two ahead of the rule, while drawable266
     * and drawable267 take the skipped 0x107 and 0x108. The four names still cover 0x107 to 0x10a
     * once each.
     */
    public static int drawable264 = 0x7f020109;
    public static int drawable265 = 0x7f02010a;
    public static int drawable266 = 0x7f020107;
    public static int drawable267 = 0x7f020108;
    /**
     * drawable268 = 0x7f02010b returns to the minus-one rule (268 - 1 = 267 = 0x10b).
     */
    public static int drawable268 = 0x7f02010b;
    public static int drawable269 = 0x7f02010c;
    public static int drawable270 = 0x7f02010d;
    public static int drawable271 = 0x7f02010e;
    public static int drawable272 = 0x7f02010f;
    public static int drawable273 = 0x7f020110;
    public static int drawable274 = 0x7f020111;
    public static int drawable275 = 0x7f020112;
    /**
     * drawable276 and drawable277 hold 0x114 and 0x113, one higher and one lower than their
     * numbers imply. drawable278 = 0x7f020115 is back on the rule, since 277 = 0x115.
     */
    public static int drawable276 = 0x7f020114;
    public static int drawable277 = 0x7f020113;
    public static int drawable278 = 0x7f020115;
    public static int drawable279 = 0x7f020116;
    public static int drawable280 = 0x7f020117;
    public static int drawable281 = 0x7f020118;
    public static int drawable282 = 0x7f020119;
    public static int drawable283 = 0x7f02011a;
    public static int drawable284 = 0x7f02011b;
    public static int drawable285 = 0x7f02011c;
    public static int drawable286 = 0x7f02011d;
    public static int drawable287 = 0x7f02011e;
    public static int drawable288 = 0x7f02011f;
    public static int drawable289 = 0x7f020120;
    public static int drawable290 = 0x7f020121;
    public static int drawable291 = 0x7f020122;
    public static int drawable292 = 0x7f020123;
    public static int drawable293 = 0x7f020124;
    public static int drawable294 = 0x7f020125;
    public static int drawable295 = 0x7f020126;
    public static int drawable296 = 0x7f020127;
    public static int drawable297 = 0x7f020128;
    public static int drawable298 = 0x7f020129;
    public static int drawable299 = 0x7f02012a;
    public static int drawable300 = 0x7f02012b;
    public static int drawable301 = 0x7f02012c;
    public static int drawable302 = 0x7f02012d;
    public static int drawable303 = 0x7f02012e;
    public static int drawable304 = 0x7f02012f;
    public static int drawable305 = 0x7f020130;
    public static int drawable306 = 0x7f020131;
    public static int drawable307 = 0x7f020132;
    public static int drawable308 = 0x7f020133;
    public static int drawable309 = 0x7f020134;
    public static int drawable310 = 0x7f020135;
    public static int drawable311 = 0x7f020136;
    public static int drawable312 = 0x7f020137;
    public static int drawable313 = 0x7f020138;
    public static int drawable314 = 0x7f020139;
    public static int drawable315 = 0x7f02013a;
    public static int drawable316 = 0x7f02013b;
    public static int drawable317 = 0x7f02013c;
    public static int drawable318 = 0x7f02013d;
    public static int drawable319 = 0x7f02013e;
    public static int drawable320 = 0x7f02013f;
    public static int drawable321 = 0x7f020140;
    public static int drawable322 = 0x7f020141;
    public static int drawable323 = 0x7f020142;
    public static int drawable324 = 0x7f020143;
    public static int drawable325 = 0x7f020144;
    public static int drawable326 = 0x7f020145;
    public static int drawable327 = 0x7f020146;
    public static int drawable328 = 0x7f020147;
    public static int drawable329 = 0x7f020148;
    public static int drawable330 = 0x7f020149;
    public static int drawable331 = 0x7f02014a;
    public static int drawable332 = 0x7f02014b;
    public static int drawable333 = 0x7f02014c;
    public static int drawable334 = 0x7f02014d;
    public static int drawable335 = 0x7f02014e;
    public static int drawable336 = 0x7f02014f;
    public static int drawable337 = 0x7f020150;
    public static int drawable338 = 0x7f020151;
    public static int drawable339 = 0x7f020152;
    public static int drawable340 = 0x7f020153;
    public static int drawable341 = 0x7f020154;
    public static int drawable342 = 0x7f020155;
    public static int drawable343 = 0x7f020156;
    public static int drawable344 = 0x7f020157;
    public static int drawable345 = 0x7f020158;
    public static int drawable346 = 0x7f020159;
    public static int drawable347 = 0x7f02015a;
    public static int drawable348 = 0x7f02015b;
    public static int drawable349 = 0x7f02015c;
    public static int drawable350 = 0x7f02015d;
    public static int drawable351 = 0x7f02015e;
    public static int drawable352 = 0x7f02015f;
    public static int drawable353 = 0x7f020160;
    public static int drawable354 = 0x7f020161;
    public static int drawable355 = 0x7f020162;
    public static int drawable356 = 0x7f020163;
    public static int drawable357 = 0x7f020164;
    public static int drawable358 = 0x7f020165;
    public static int drawable359 = 0x7f020166;
    public static int drawable360 = 0x7f020167;
    public static int drawable361 = 0x7f020168;
    public static int drawable362 = 0x7f020169;
    public static int drawable363 = 0x7f02016a;
    public static int drawable364 = 0x7f02016b;
    public static int drawable365 = 0x7f02016c;
    public static int drawable366 = 0x7f02016d;
    public static int drawable367 = 0x7f02016e;
    public static int drawable368 = 0x7f02016f;
    public static int drawable369 = 0x7f020170;
    public static int drawable370 = 0x7f020171;
    public static int drawable371 = 0x7f020172;
    public static int drawable372 = 0x7f020173;
    /**
     * drawable373 = 0x7f020174 (373 - 1 = 372 = 0x174) is the last field that follows the
     * minus-one rule.
     */
    public static int drawable373 = 0x7f020174;
    /**
     * No field holds 0x7f020175 through 0x7f02017b, a gap of seven values, so drawable374 starts
     * at 0x7f02017c. From here the value is 0x7f020000 plus the number plus six: 374 + 6 = 380 =
     * 0x17c.
     */
    public static int drawable374 = 0x7f02017c;
    public static int drawable375 = 0x7f02017d;
    public static int drawable376 = 0x7f02017e;
    public static int drawable377 = 0x7f02017f;
    public static int drawable378 = 0x7f020180;
    public static int drawable379 = 0x7f020181;
    public static int drawable380 = 0x7f020182;
    public static int drawable381 = 0x7f020183;
    public static int drawable382 = 0x7f020184;
    public static int drawable383 = 0x7f020185;
    public static int drawable384 = 0x7f020186;
    public static int drawable385 = 0x7f020187;
    public static int drawable386 = 0x7f020188;
    public static int drawable387 = 0x7f020189;
    /**
     * The four fields drawable388 to drawable391 share the block 0x18a to 0x18d, but not in rising
     * order. The plus-six rule would give drawable388 the value 0x18a, yet that value sits with
     * drawable391.
     */
    public static int drawable388 = 0x7f02018c;
    public static int drawable389 = 0x7f02018d;
    public static int drawable390 = 0x7f02018b;
    public static int drawable391 = 0x7f02018a;
    /**
     * drawable392 = 0x7f02018e (392 + 6 = 398 = 0x18e) resumes the plus-six rule, which then holds
     * through drawable460.
     */
    public static int drawable392 = 0x7f02018e;
    public static int drawable393 = 0x7f02018f;
    public static int drawable394 = 0x7f020190;
    public static int drawable395 = 0x7f020191;
    public static int drawable396 = 0x7f020192;
    public static int drawable397 = 0x7f020193;
    public static int drawable398 = 0x7f020194;
    public static int drawable399 = 0x7f020195;
    public static int drawable400 = 0x7f020196;
    public static int drawable401 = 0x7f020197;
    public static int drawable402 = 0x7f020198;
    public static int drawable403 = 0x7f020199;
    public static int drawable404 = 0x7f02019a;
    public static int drawable405 = 0x7f02019b;
    public static int drawable406 = 0x7f02019c;
    public static int drawable407 = 0x7f02019d;
    public static int drawable408 = 0x7f02019e;
    public static int drawable409 = 0x7f02019f;
    public static int drawable410 = 0x7f0201a0;
    public static int drawable411 = 0x7f0201a1;
    public static int drawable412 = 0x7f0201a2;
    public static int drawable413 = 0x7f0201a3;
    public static int drawable414 = 0x7f0201a4;
    public static int drawable415 = 0x7f0201a5;
    public static int drawable416 = 0x7f0201a6;
    public static int drawable417 = 0x7f0201a7;
    public static int drawable418 = 0x7f0201a8;
    public static int drawable419 = 0x7f0201a9;
    public static int drawable420 = 0x7f0201aa;
    public static int drawable421 = 0x7f0201ab;
    public static int drawable422 = 0x7f0201ac;
    public static int drawable423 = 0x7f0201ad;
    public static int drawable424 = 0x7f0201ae;
    public static int drawable425 = 0x7f0201af;
    public static int drawable426 = 0x7f0201b0;
    public static int drawable427 = 0x7f0201b1;
    public static int drawable428 = 0x7f0201b2;
    public static int drawable429 = 0x7f0201b3;
    public static int drawable430 = 0x7f0201b4;
    public static int drawable431 = 0x7f0201b5;
    public static int drawable432 = 0x7f0201b6;
    public static int drawable433 = 0x7f0201b7;
    public static int drawable434 = 0x7f0201b8;
    public static int drawable435 = 0x7f0201b9;
    public static int drawable436 = 0x7f0201ba;
    public static int drawable437 = 0x7f0201bb;
    public static int drawable438 = 0x7f0201bc;
    public static int drawable439 = 0x7f0201bd;
    public static int drawable440 = 0x7f0201be;
    public static int drawable441 = 0x7f0201bf;
    public static int drawable442 = 0x7f0201c0;
    public static int drawable443 = 0x7f0201c1;
    public static int drawable444 = 0x7f0201c2;
    public static int drawable445 = 0x7f0201c3;
    public static int drawable446 = 0x7f0201c4;
    public static int drawable447 = 0x7f0201c5;
    public static int drawable448 = 0x7f0201c6;
    public static int drawable449 = 0x7f0201c7;
    public static int drawable450 = 0x7f0201c8;
    public static int drawable451 = 0x7f0201c9;
    public static int drawable452 = 0x7f0201ca;
    public static int drawable453 = 0x7f0201cb;
    public static int drawable454 = 0x7f0201cc;
    public static int drawable455 = 0x7f0201cd;
    public static int drawable456 = 0x7f0201ce;
    public static int drawable457 = 0x7f0201cf;
    public static int drawable458 = 0x7f0201d0;
    public static int drawable459 = 0x7f0201d1;
    public static int drawable460 = 0x7f0201d2;
    /**
     * drawable461 jumps to 0x1d8, five past its plus-six slot 0x1d3. drawable462 to drawable466
     * then take 0x1d3 to 0x1d7, each one slot lower than the rule implies: 462 + 6 = 468 = 0x1d4,
     * but the field holds 0x1d3.
     */
    public static int drawable461 = 0x7f0201d8;
    public static int drawable462 = 0x7f0201d3;
    public static int drawable463 = 0x7f0201d4;
    public static int drawable464 = 0x7f0201d5;
    public static int drawable465 = 0x7f0201d6;
    public static int drawable466 = 0x7f0201d7;
    /**
     * drawable467 to drawable469 hold 0x1da to 0x1dc and drawable470 holds 0x1d9. The ten names
     * drawable461 to drawable470 thus cover 0x7f0201d3 to 0x7f0201dc once each.
     */
    public static int drawable467 = 0x7f0201da;
    public static int drawable468 = 0x7f0201db;
    public static int drawable469 = 0x7f0201dc;
    public static int drawable470 = 0x7f0201d9;
    /**
     * drawable471 = 0x7f0201dd lands back on the plus-six rule (471 + 6 = 477 = 0x1dd), which
     * holds through drawable484.
     */
    public static int drawable471 = 0x7f0201dd;
    public static int drawable472 = 0x7f0201de;
    public static int drawable473 = 0x7f0201df;
    public static int drawable474 = 0x7f0201e0;
    public static int drawable475 = 0x7f0201e1;
    public static int drawable476 = 0x7f0201e2;
    public static int drawable477 = 0x7f0201e3;
    public static int drawable478 = 0x7f0201e4;
    public static int drawable479 = 0x7f0201e5;
    public static int drawable480 = 0x7f0201e6;
    public static int drawable481 = 0x7f0201e7;
    public static int drawable482 = 0x7f0201e8;
    public static int drawable483 = 0x7f0201e9;
    public static int drawable484 = 0x7f0201ea;
    /**
     * drawable485 to drawable495 are rearranged. The first five take the top of their block, 0x1f1
     * to 0x1f5, whereas the plus-six rule would start drawable485 at 0x1eb.
     */
    public static int drawable485 = 0x7f0201f1;
    public static int drawable486 = 0x7f0201f2;
    public static int drawable487 = 0x7f0201f3;
    public static int drawable488 = 0x7f0201f4;
    public static int drawable489 = 0x7f0201f5;
    /**
     * drawable490 to drawable495 fill the lower part, 0x1eb to 0x1f0, in mixed order. drawable495
     * ends on 0x1eb, so the eleven fields drawable485 to drawable495 cover 0x7f0201eb to
     * 0x7f0201f5 once each.
     */
    public static int drawable490 = 0x7f0201ef;
    public static int drawable491 = 0x7f0201f0;
    public static int drawable492 = 0x7f0201ee;
    public static int drawable493 = 0x7f0201ec;
    public static int drawable494 = 0x7f0201ed;
    public static int drawable495 = 0x7f0201eb;
    /**
     * drawable496 = 0x7f0201f6 (496 + 6 = 502) follows the plus-six rule again up to drawable499 =
     * 0x7f0201f9.
     */
    public static int drawable496 = 0x7f0201f6;
    public static int drawable497 = 0x7f0201f7;
    public static int drawable498 = 0x7f0201f8;
    public static int drawable499 = 0x7f0201f9;
    /**
     * drawable500 breaks the sequence: 0x7f020267 is the largest 0x7f02 value in the table, far
     * above its neighbours drawable499 = 0x7f0201f9 and drawable501 = 0x7f0201fa. A search for it
     * among the values near its name will not find it.
     */
    public static int drawable500 = 0x7f020267;
    /**
     * With drawable500's value moved to the end, the offset drops to plus five: 501 + 5 = 506 =
     * 0x1fa. This holds through drawable571.
     */
    public static int drawable501 = 0x7f0201fa;
    public static int drawable502 = 0x7f0201fb;
    public static int drawable503 = 0x7f0201fc;
    public static int drawable504 = 0x7f0201fd;
    public static int drawable505 = 0x7f0201fe;
    public static int drawable506 = 0x7f0201ff;
    public static int drawable507 = 0x7f020200;
    public static int drawable508 = 0x7f020201;
    public static int drawable509 = 0x7f020202;
    public static int drawable510 = 0x7f020203;
    public static int drawable511 = 0x7f020204;
    public static int drawable512 = 0x7f020205;
    public static int drawable513 = 0x7f020206;
    public static int drawable514 = 0x7f020207;
    public static int drawable515 = 0x7f020208;
    public static int drawable516 = 0x7f020209;
    public static int drawable517 = 0x7f02020a;
    public static int drawable518 = 0x7f02020b;
    public static int drawable519 = 0x7f02020c;
    public static int drawable520 = 0x7f02020d;
    public static int drawable521 = 0x7f02020e;
    public static int drawable522 = 0x7f02020f;
    public static int drawable523 = 0x7f020210;
    public static int drawable524 = 0x7f020211;
    public static int drawable525 = 0x7f020212;
    public static int drawable526 = 0x7f020213;
    public static int drawable527 = 0x7f020214;
    public static int drawable528 = 0x7f020215;
    public static int drawable529 = 0x7f020216;
    public static int drawable530 = 0x7f020217;
    public static int drawable531 = 0x7f020218;
    public static int drawable532 = 0x7f020219;
    public static int drawable533 = 0x7f02021a;
    public static int drawable534 = 0x7f02021b;
    public static int drawable535 = 0x7f02021c;
    public static int drawable536 = 0x7f02021d;
    public static int drawable537 = 0x7f02021e;
    public static int drawable538 = 0x7f02021f;
    public static int drawable539 = 0x7f020220;
    public static int drawable540 = 0x7f020221;
    public static int drawable541 = 0x7f020222;
    public static int drawable542 = 0x7f020223;
    public static int drawable543 = 0x7f020224;
    public static int drawable544 = 0x7f020225;
    public static int drawable545 = 0x7f020226;
    public static int drawable546 = 0x7f020227;
    public static int drawable547 = 0x7f020228;
    public static int drawable548 = 0x7f020229;
    public static int drawable549 = 0x7f02022a;
    public static int drawable550 = 0x7f02022b;
    public static int drawable551 = 0x7f02022c;
    public static int drawable552 = 0x7f02022d;
    public static int drawable553 = 0x7f02022e;
    public static int drawable554 = 0x7f02022f;
    public static int drawable555 = 0x7f020230;
    public static int drawable556 = 0x7f020231;
    public static int drawable557 = 0x7f020232;
    public static int drawable558 = 0x7f020233;
    public static int drawable559 = 0x7f020234;
    public static int drawable560 = 0x7f020235;
    public static int drawable561 = 0x7f020236;
    public static int drawable562 = 0x7f020237;
    public static int drawable563 = 0x7f020238;
    public static int drawable564 = 0x7f020239;
    public static int drawable565 = 0x7f02023a;
    public static int drawable566 = 0x7f02023b;
    public static int drawable567 = 0x7f02023c;
    public static int drawable568 = 0x7f02023d;
    public static int drawable569 = 0x7f02023e;
    public static int drawable570 = 0x7f02023f;
    /**
     * drawable571 = 0x7f020240 (571 + 5 = 576 = 0x240) is the last field of the plus-five run.
     */
    public static int drawable571 = 0x7f020240;
    /**
     * No field holds 0x7f020241 to 0x7f02024c, a gap of twelve values. drawable572 is therefore
     * 0x24d, which is 589 rather than the 577 that the plus-five rule gives.
     */
    public static int drawable572 = 0x7f02024d;
    /**
     * drawable573 takes 0x7f020266, the second largest 0x7f02 value after drawable500's
     * 0x7f020267. The two sit just above the end of the final run, drawable595 = 0x7f020265.
     */
    public static int drawable573 = 0x7f020266;
    /**
     * 0x7f02024e is held by no field. drawable574 to drawable579 take 0x24f to 0x254, so here the
     * value is the number plus 17 (574 + 17 = 591 = 0x24f).
     */
    public static int drawable574 = 0x7f02024f;
    public static int drawable575 = 0x7f020250;
    public static int drawable576 = 0x7f020251;
    public static int drawable577 = 0x7f020252;
    public static int drawable578 = 0x7f020253;
    public static int drawable579 = 0x7f020254;
    /**
     * 0x7f020255 is also held by no field, so from drawable580 the value is the number plus 18
     * (580 + 18 = 598 = 0x256). It rises by one per field up to drawable595 = 0x7f020265.
     */
    public static int drawable580 = 0x7f020256;
    public static int drawable581 = 0x7f020257;
    public static int drawable582 = 0x7f020258;
    public static int drawable583 = 0x7f020259;
    public static int drawable584 = 0x7f02025a;
    public static int drawable585 = 0x7f02025b;
    public static int drawable586 = 0x7f02025c;
    public static int drawable587 = 0x7f02025d;
    public static int drawable588 = 0x7f02025e;
    public static int drawable589 = 0x7f02025f;
    public static int drawable590 = 0x7f020260;
    public static int drawable591 = 0x7f020261;
    public static int drawable592 = 0x7f020262;
    public static int drawable593 = 0x7f020263;
    public static int drawable594 = 0x7f020264;
    public static int drawable595 = 0x7f020265;
    /**
     * drawable596 is the one literal whose leading digits are 0x7f08 rather than 0x7f02. None of
     * the offset rules above apply to it, and a range test for 0x7f02 values would exclude it.
     */
    public static int drawable596 = 0x7f080098;

    /* Names used by the code, as generated R entries. */
    public static final int DICT_ICON_FIRST_OFF = R.drawable.dict_icon_first_off;
    /**
     * The named constants are final, so unlike the numbered table they cannot be reassigned. Each
     * is copied from an R.drawable entry when this class initializes, and if that entry does not
     * exist this class fails to compile. Every R name is the field name in lowercase; for example,
     * DICT_ICON_FIRST_ON reads R.drawable.dict_icon_first_on.
     */
    public static final int DICT_ICON_FIRST_ON = R.drawable.dict_icon_first_on;
    public static final int DICT_ICON_FOURTH_OFF = R.drawable.dict_icon_fourth_off;
    public static final int DICT_ICON_FOURTH_ON = R.drawable.dict_icon_fourth_on;
    public static final int DICT_ICON_SECOND_OFF = R.drawable.dict_icon_second_off;
    public static final int DICT_ICON_SECOND_ON = R.drawable.dict_icon_second_on;
    public static final int DICT_ICON_THIRD_OFF = R.drawable.dict_icon_third_off;
    public static final int DICT_ICON_THIRD_ON = R.drawable.dict_icon_third_on;
    /**
     * The fields are ordered by character code, so the all-uppercase names, DICT_ through
     * TEMPLATE_, come before any name that starts with a lowercase letter. A new field can be
     * placed by the same rule.
     */
    public static final int DICT_TITLE_BACKGROUND = R.drawable.dict_title_background;
    public static final int EFFECT_ICON = R.drawable.effect_icon;
    public static final int TAB_AUTHOR = R.drawable.tab_author;
    public static final int TAB_MARKER = R.drawable.tab_marker;
    public static final int TEMPLATE_BACKGROUND_COMMON = R.drawable.template_background_common;
    /**
     * activationIcon is the first lowercase name, and its R entry activationicon shows camel case
     * folding to lowercase with no underscore added.
     */
    public static final int activationIcon = R.drawable.activationicon;
    public static final int adCloseButtonNormal = R.drawable.adclosebuttonnormal;
    public static final int adCloseButtonPressed = R.drawable.adclosebuttonpressed;
    public static final int audioIcon = R.drawable.audioicon;
    /**
     * b0_ICON sorts before b_COVER because '0' has a lower character code than '_'.
     */
    public static final int b0_ICON = R.drawable.b0_icon;
    public static final int b_COVER = R.drawable.b_cover;
    public static final int b_FOLDER = R.drawable.b_folder;
    public static final int b_LAVERL = R.drawable.b_laverl;
    /**
     * b_Move_BOOK_LIST precedes b_all_select_LIST because uppercase 'M' sorts before lowercase
     * 'a'. Its R entry is b_move_book_list.
     */
    public static final int b_Move_BOOK_LIST = R.drawable.b_move_book_list;
    public static final int b_all_select_LIST = R.drawable.b_all_select_list;
    public static final int b_delete_LIST = R.drawable.b_delete_list;
    public static final int b_edit_LIST = R.drawable.b_edit_list;
    public static final int b_folder_add_LIST = R.drawable.b_folder_add_list;
    public static final int b_folder_edit_LIST = R.drawable.b_folder_edit_list;
    public static final int b_select_LIST = R.drawable.b_select_list;
    public static final int b_sort_LIST = R.drawable.b_sort_list;
    /**
     * bl_LAVERL follows every b_ name because '_' sorts before 'l'. The other _LAVERL fields, g_,
     * r_ and y_, are scattered through the list by the same ordering rather than grouped.
     */
    public static final int bl_LAVERL = R.drawable.bl_laverl;
    public static final int bookcovernormal = R.drawable.bookcovernormal;
    /**
     * bookmarkIcon, bookmarkIconSelected and bookmarkListIcon each come in six numbered variants,
     * 0 to 5. They are separate fields, not an array, so code that picks one by number must map
     * that number to a field itself.
     */
    public static final int bookmarkIcon0 = R.drawable.bookmarkicon0;
    public static final int bookmarkIcon1 = R.drawable.bookmarkicon1;
    public static final int bookmarkIcon2 = R.drawable.bookmarkicon2;
    public static final int bookmarkIcon3 = R.drawable.bookmarkicon3;
    public static final int bookmarkIcon4 = R.drawable.bookmarkicon4;
    public static final int bookmarkIcon5 = R.drawable.bookmarkicon5;
    public static final int bookmarkIconSelected0 = R.drawable.bookmarkiconselected0;
    public static final int bookmarkIconSelected1 = R.drawable.bookmarkiconselected1;
    public static final int bookmarkIconSelected2 = R.drawable.bookmarkiconselected2;
    public static final int bookmarkIconSelected3 = R.drawable.bookmarkiconselected3;
    public static final int bookmarkIconSelected4 = R.drawable.bookmarkiconselected4;
    public static final int bookmarkIconSelected5 = R.drawable.bookmarkiconselected5;
    public static final int bookmarkListIcon0 = R.drawable.bookmarklisticon0;
    public static final int bookmarkListIcon1 = R.drawable.bookmarklisticon1;
    public static final int bookmarkListIcon2 = R.drawable.bookmarklisticon2;
    public static final int bookmarkListIcon3 = R.drawable.bookmarklisticon3;
    public static final int bookmarkListIcon4 = R.drawable.bookmarklisticon4;
    public static final int bookmarkListIcon5 = R.drawable.bookmarklisticon5;
    /**
     * brightness_auto_off and brightness_auto_on form one pair, and brightness_thumb and
     * brightness_thumb_disabled another. Each _disabled variant sorts right after its base name
     * because the shorter name is a prefix of it.
     */
    public static final int brightness_auto_off = R.drawable.brightness_auto_off;
    public static final int brightness_auto_on = R.drawable.brightness_auto_on;
    public static final int brightness_thumb = R.drawable.brightness_thumb;
    public static final int brightness_thumb_disabled = R.drawable.brightness_thumb_disabled;
    public static final int buttonGroupPrimary = R.drawable.buttongroupprimary;
    public static final int buttonGroupSecondary = R.drawable.buttongroupsecondary;
    /**
     * carouselImage0 to carouselImage3 give four entries and color_sample_0 to color_sample_7 give
     * eight, both numbered from 0.
     */
    public static final int carouselImage0 = R.drawable.carouselimage0;
    public static final int carouselImage1 = R.drawable.carouselimage1;
    public static final int carouselImage2 = R.drawable.carouselimage2;
    public static final int carouselImage3 = R.drawable.carouselimage3;
    public static final int color_sample_0 = R.drawable.color_sample_0;
    public static final int color_sample_1 = R.drawable.color_sample_1;
    public static final int color_sample_2 = R.drawable.color_sample_2;
    public static final int color_sample_3 = R.drawable.color_sample_3;
    public static final int color_sample_4 = R.drawable.color_sample_4;
    public static final int color_sample_5 = R.drawable.color_sample_5;
    public static final int color_sample_6 = R.drawable.color_sample_6;
    public static final int color_sample_7 = R.drawable.color_sample_7;
    /**
     * common_button_background sorts after color_sample_7 because 'l' precedes 'm' at the third
     * letter.
     */
    public static final int common_button_background = R.drawable.common_button_background;
    public static final int contentIcon = R.drawable.contenticon;
    public static final int defaultBarBackground = R.drawable.defaultbarbackground;
    public static final int defaultReturnButtonBackground = R.drawable.defaultreturnbuttonbackground;
    public static final int deleteButtonBackground = R.drawable.deletebuttonbackground;
    public static final int deskBook = R.drawable.deskbook;
    public static final int deskCover = R.drawable.deskcover;
    public static final int deskFooter = R.drawable.deskfooter;
    public static final int deskFrame = R.drawable.deskframe;
    public static final int deskHeader = R.drawable.deskheader;
    public static final int deskHighlight = R.drawable.deskhighlight;
    /**
     * deskIconP, deskIconQ and deskIconR differ only in their final letter and map to deskiconp,
     * deskiconq and deskiconr.
     */
    public static final int deskIconP = R.drawable.deskiconp;
    public static final int deskIconQ = R.drawable.deskiconq;
    public static final int deskIconR = R.drawable.deskiconr;
    public static final int deskLabel = R.drawable.desklabel;
    public static final int deskShadow = R.drawable.deskshadow;
    public static final int deskShelf = R.drawable.deskshelf;
    public static final int deskTag = R.drawable.desktag;
    /**
     * deskWallpaper1 to deskWallpaper3 are numbered from 1, while wallpaper0 to wallpaper2 further
     * down start at 0. Both sets have three entries.
     */
    public static final int deskWallpaper1 = R.drawable.deskwallpaper1;
    public static final int deskWallpaper2 = R.drawable.deskwallpaper2;
    public static final int deskWallpaper3 = R.drawable.deskwallpaper3;
    public static final int dictionaryMinButton = R.drawable.dictionaryminbutton;
    public static final int downloadIcon = R.drawable.downloadicon;
    public static final int firstButtonBackground = R.drawable.firstbuttonbackground;
    public static final int g_LAVERL = R.drawable.g_laverl;
    public static final int groupButton = R.drawable.groupbutton;
    public static final int handle_focused = R.drawable.handle_focused;
    public static final int handle_normal = R.drawable.handle_normal;
    public static final int handle_pressed = R.drawable.handle_pressed;
    public static final int handle_selected = R.drawable.handle_selected;
    /**
     * hb, iM, iN and iO come before ic_menu_back because 'b' precedes 'c' and uppercase letters
     * precede '_'. Their R entries are hb, im, in and io.
     */
    public static final int hb = R.drawable.hb;
    public static final int iM = R.drawable.im;
    public static final int iN = R.drawable.in;
    public static final int iO = R.drawable.io;
    /**
     * The four ic_menu_ entries keep their underscores in R. They sort before iconAddFavorite
     * because '_' precedes 'o'.
     */
    public static final int ic_menu_back = R.drawable.ic_menu_back;
    public static final int ic_menu_home = R.drawable.ic_menu_home;
    public static final int ic_menu_reload = R.drawable.ic_menu_reload;
    public static final int ic_menu_stop = R.drawable.ic_menu_stop;
    public static final int iconAddFavorite = R.drawable.iconaddfavorite;
    public static final int iconAddSecret = R.drawable.iconaddsecret;
    public static final int iconBookInfo = R.drawable.iconbookinfo;
    public static final int iconCopy = R.drawable.iconcopy;
    public static final int iconDelete = R.drawable.icondelete;
    public static final int iconFavorite = R.drawable.iconfavorite;
    public static final int iconList = R.drawable.iconlist;
    public static final int iconMark = R.drawable.iconmark;
    public static final int iconRemoveFavorite = R.drawable.iconremovefavorite;
    public static final int iconRemoveSecret = R.drawable.iconremovesecret;
    public static final int iconSearch = R.drawable.iconsearch;
    public static final int iconSearchSeries = R.drawable.iconsearchseries;
    public static final int iconSearching = R.drawable.iconsearching;
    public static final int iconShare = R.drawable.iconshare;
    public static final int imageIcon = R.drawable.imageicon;
    public static final int itemBackground = R.drawable.itembackground;
    public static final int itemSearchBackground = R.drawable.itemsearchbackground;
    public static final int itemSelectedBackground = R.drawable.itemselectedbackground;
    public static final int jb = R.drawable.jb;
    public static final int jc = R.drawable.jc;
    public static final int jd = R.drawable.jd;
    public static final int listItemBackground = R.drawable.listitembackground;
    public static final int listItemFocused = R.drawable.listitemfocused;
    public static final int listItemNormal = R.drawable.listitemnormal;
    public static final int listItemSelected = R.drawable.listitemselected;
    public static final int loupeBackground = R.drawable.loupebackground;
    public static final int loupeFrame = R.drawable.loupeframe;
    public static final int lst_notify_btn_item = R.drawable.lst_notify_btn_item;
    public static final int lst_notify_btn_item_release = R.drawable.lst_notify_btn_item_release;
    /**
     * The marker fields run alphabetically by the word after marker, which places markerLoupe
     * between markerLime and markerMagenta.
     */
    public static final int markerBlue = R.drawable.markerblue;
    public static final int markerCyan = R.drawable.markercyan;
    public static final int markerGray = R.drawable.markergray;
    public static final int markerGreen = R.drawable.markergreen;
    public static final int markerLime = R.drawable.markerlime;
    public static final int markerLoupe = R.drawable.markerloupe;
    public static final int markerMagenta = R.drawable.markermagenta;
    public static final int markerPink = R.drawable.markerpink;
    public static final int markerYellow = R.drawable.markeryellow;
    /**
     * menuItem numbers are compared as text, so menuItem10Icon to menuItem14Icon come before
     * menuItem1Icon, and menuItem20Icon to menuItem24Icon come before menuItem2Icon. Fields exist
     * only for 0 to 4, 10 to 14 and 20 to 24, so there is no menuItem5Icon to menuItem9Icon and
     * none for 15 to 19. menuItemIcon, with no number, sorts last because 'I' follows the digits.
     */
    public static final int menuItem0Icon = R.drawable.menuitem0icon;
    public static final int menuItem10Icon = R.drawable.menuitem10icon;
    public static final int menuItem11Icon = R.drawable.menuitem11icon;
    public static final int menuItem12Icon = R.drawable.menuitem12icon;
    public static final int menuItem13Icon = R.drawable.menuitem13icon;
    public static final int menuItem14Icon = R.drawable.menuitem14icon;
    public static final int menuItem1Icon = R.drawable.menuitem1icon;
    public static final int menuItem20Icon = R.drawable.menuitem20icon;
    public static final int menuItem21Icon = R.drawable.menuitem21icon;
    public static final int menuItem22Icon = R.drawable.menuitem22icon;
    public static final int menuItem23Icon = R.drawable.menuitem23icon;
    public static final int menuItem24Icon = R.drawable.menuitem24icon;
    public static final int menuItem2Icon = R.drawable.menuitem2icon;
    public static final int menuItem3Icon = R.drawable.menuitem3icon;
    public static final int menuItem4Icon = R.drawable.menuitem4icon;
    public static final int menuItemIcon = R.drawable.menuitemicon;
    public static final int movie_dim_background = R.drawable.movie_dim_background;
    public static final int movie_pause = R.drawable.movie_pause;
    public static final int movie_play = R.drawable.movie_play;
    public static final int n_COVER = R.drawable.n_cover;
    /**
     * navi_down_reversed and navi_up_reversed each follow their base names, and navi_next and
     * navi_prev fall between the down and up pairs purely by spelling.
     */
    public static final int navi_down = R.drawable.navi_down;
    public static final int navi_down_reversed = R.drawable.navi_down_reversed;
    public static final int navi_next = R.drawable.navi_next;
    public static final int navi_prev = R.drawable.navi_prev;
    public static final int navi_up = R.drawable.navi_up;
    public static final int navi_up_reversed = R.drawable.navi_up_reversed;
    public static final int notifyItemBackground = R.drawable.notifyitembackground;
    /**
     * optionMenuBackground and option_menu_background are different fields with different R
     * entries, optionmenubackground and option_menu_background. Lowercasing keeps underscores, so
     * the camel-case and underscore spellings never fold into one name, and the same holds for the
     * divider and item background pairs.
     */
    public static final int optionMenuBackground = R.drawable.optionmenubackground;
    public static final int optionMenuDivider = R.drawable.optionmenudivider;
    public static final int optionMenuFocusFrame = R.drawable.optionmenufocusframe;
    public static final int optionMenuFrame = R.drawable.optionmenuframe;
    public static final int optionMenuFrameBottom = R.drawable.optionmenuframebottom;
    public static final int optionMenuItemBackground = R.drawable.optionmenuitembackground;
    public static final int optionMenuPressedFrame = R.drawable.optionmenupressedframe;
    public static final int optionMenuSelector = R.drawable.optionmenuselector;
    /**
     * The option_menu_ group sorts after every optionMenu name because uppercase 'M' precedes '_'.
     */
    public static final int option_menu_background = R.drawable.option_menu_background;
    public static final int option_menu_divider = R.drawable.option_menu_divider;
    public static final int option_menu_indicator = R.drawable.option_menu_indicator;
    public static final int option_menu_item_background = R.drawable.option_menu_item_background;
    /**
     * In every off/on pair in the list, such as these and the DICT_, brightness_auto_,
     * seekbar_thumb_ and sliderThumb pairs, off comes first because 'f' precedes 'n'.
     */
    public static final int preview_toggle_off = R.drawable.preview_toggle_off;
    public static final int preview_toggle_on = R.drawable.preview_toggle_on;
    public static final int primaryButtonBackground = R.drawable.primarybuttonbackground;
    public static final int progressIcon = R.drawable.progressicon;
    public static final int r_LAVERL = R.drawable.r_laverl;
    public static final int recommendIcon = R.drawable.recommendicon;
    public static final int sampleDownloadIcon = R.drawable.sampledownloadicon;
    public static final int scrollThumbBottom = R.drawable.scrollthumbbottom;
    public static final int scrollThumbMiddle = R.drawable.scrollthumbmiddle;
    public static final int scrollThumbTop = R.drawable.scrollthumbtop;
    public static final int scrollTrack = R.drawable.scrolltrack;
    public static final int searchMinButton = R.drawable.searchminbutton;
    public static final int secondButtonBackground = R.drawable.secondbuttonbackground;
    public static final int seekbar_thumb_off = R.drawable.seekbar_thumb_off;
    public static final int seekbar_thumb_on = R.drawable.seekbar_thumb_on;
    /**
     * The four select_handle_ entries give a start and an end handle, each followed by its
     * _vertical variant because the base name is a prefix of it.
     */
    public static final int select_handle_end = R.drawable.select_handle_end;
    public static final int select_handle_end_vertical = R.drawable.select_handle_end_vertical;
    public static final int select_handle_start = R.drawable.select_handle_start;
    public static final int select_handle_start_vertical = R.drawable.select_handle_start_vertical;
    public static final int sliderThumbOff = R.drawable.sliderthumboff;
    public static final int sliderThumbOn = R.drawable.sliderthumbon;
    /**
     * startAll and stopAll each have a plain and a Disabled background. ButtonBackground sorts
     * before ButtonDisabledBackground because 'B' precedes 'D'.
     */
    public static final int startAllButtonBackground = R.drawable.startallbuttonbackground;
    public static final int startAllButtonDisabledBackground = R.drawable.startallbuttondisabledbackground;
    public static final int stopAllButtonBackground = R.drawable.stopallbuttonbackground;
    public static final int stopAllButtonDisabledBackground = R.drawable.stopallbuttondisabledbackground;
    public static final int sysUpdateAltIcon = R.drawable.sysupdatealticon;
    public static final int sysUpdateFailedIcon = R.drawable.sysupdatefailedicon;
    public static final int sysUpdateIcon = R.drawable.sysupdateicon;
    public static final int tagBoth = R.drawable.tagboth;
    public static final int tagRank = R.drawable.tagrank;
    public static final int tagSortOrder = R.drawable.tagsortorder;
    public static final int thirdButtonOptionBackground = R.drawable.thirdbuttonoptionbackground;
    public static final int thirdButtonSubBackground = R.drawable.thirdbuttonsubbackground;
    public static final int updateButtonBackground = R.drawable.updatebuttonbackground;
    public static final int volume_thumb = R.drawable.volume_thumb;
    public static final int volume_thumb_disabled = R.drawable.volume_thumb_disabled;
    /**
     * wallpaper0 to wallpaper2 read different R entries from deskWallpaper1 to deskWallpaper3,
     * such as wallpaper1 versus deskwallpaper1, so changing one set leaves the other untouched.
     */
    public static final int wallpaper0 = R.drawable.wallpaper0;
    public static final int wallpaper1 = R.drawable.wallpaper1;
    public static final int wallpaper2 = R.drawable.wallpaper2;
    /**
     * xmdf_placeholder keeps its underscore in R.drawable.xmdf_placeholder. As with every named
     * field, removing that resource stops this class from compiling.
     */
    public static final int xmdf_placeholder = R.drawable.xmdf_placeholder;
    /**
     * y_LAVERL is the last field in character order and the last initializer to run. Together with
     * b_, bl_, g_ and r_ it makes up the five _LAVERL fields, whose R names end in _laverl.
     */
    public static final int y_LAVERL = R.drawable.y_laverl;
}
