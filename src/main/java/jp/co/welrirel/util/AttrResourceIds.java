/*
 * Holds 249 named integers, attr001 to attr249, as public static fields that any class can read or
 * overwrite. The class has no methods and serves only as a shared table. Name order does not match
 * value order: many values sit in short runs of consecutive integers that are shuffled among
 * neighbouring names, so you cannot work out a value from an adjacent name. Because no field is
 * final, each read fetches the current value from the class at run time, and every later reader
 * sees any assignment.
 */
package jp.co.welrirel.util;

/**
 * リソースID管理クラス。
 *
 */
public final class AttrResourceIds
{
    /**
     * None of these fields is a compile-time constant, so none can serve as a switch case label,
     * and the first read of any of them runs every initializer in this class in textual order.
     * attr001 to attr008 cover 2130772089 through 2130772096 once each: attr002 holds the lowest,
     * 2130772089, and attr005 the highest, 2130772096.
     */
    public static int attr001 = 2130772092;
    public static int attr002 = 2130772089;
    public static int attr003 = 2130772090;
    public static int attr004 = 2130772091;
    public static int attr005 = 2130772096;
    public static int attr006 = 2130772093;
    public static int attr007 = 2130772094;
    public static int attr008 = 2130772095;
    /**
     * attr009 and attr010 form a run of two in reverse order: attr010 is 2130771973 and attr009 is
     * one more, 2130771974.
     */
    public static int attr009 = 2130771974;
    public static int attr010 = 2130771973;
    public static int attr011 = 2130772144;
    public static int attr012 = 2130772110;
    public static int attr013 = 2130772109;
    /**
     * attr014 to attr043 are thirty names covering the thirty values 2130772159 through 2130772188
     * once each. attr014 holds the top value and attr022 the bottom, so neither end of the name
     * range marks an end of the value range.
     */
    public static int attr014 = 2130772188;
    public static int attr015 = 2130772187;
    public static int attr016 = 2130772167;
    public static int attr017 = 2130772181;
    public static int attr018 = 2130772160;
    public static int attr019 = 2130772174;
    public static int attr020 = 2130772166;
    public static int attr021 = 2130772180;
    public static int attr022 = 2130772159;
    public static int attr023 = 2130772173;
    public static int attr024 = 2130772170;
    public static int attr025 = 2130772184;
    public static int attr026 = 2130772163;
    public static int attr027 = 2130772177;
    public static int attr028 = 2130772186;
    public static int attr029 = 2130772172;
    public static int attr030 = 2130772165;
    public static int attr031 = 2130772179;
    public static int attr032 = 2130772168;
    public static int attr033 = 2130772182;
    public static int attr034 = 2130772161;
    public static int attr035 = 2130772175;
    public static int attr036 = 2130772171;
    public static int attr037 = 2130772185;
    public static int attr038 = 2130772164;
    public static int attr039 = 2130772178;
    public static int attr040 = 2130772169;
    public static int attr041 = 2130772183;
    public static int attr042 = 2130772162;
    public static int attr043 = 2130772176;
    public static int attr044 = 2130772152;
    public static int attr045 = 2130772080;
    public static int attr046 = 2130771994;
    public static int attr047 = 2130771995;
    public static int attr048 = 2130772057;
    public static int attr049 = 2130772058;
    public static int attr050 = 2130772059;
    public static int attr051 = 2130772060;
    public static int attr052 = 2130772156;
    /**
     * attr053 to attr055 count down by one per name, from 2130771972 to 2130771970.
     */
    public static int attr053 = 2130771972;
    public static int attr054 = 2130771971;
    public static int attr055 = 2130771970;
    public static int attr056 = 2130772145;
    public static int attr057 = 2130772141;
    public static int attr058 = 2130772142;
    public static int attr059 = 2130772139;
    public static int attr060 = 2130772149;
    public static int attr061 = 2130772147;
    public static int attr062 = 2130772140;
    /**
     * attr063 to attr075 cover 2130772007 through 2130772019 once each, thirteen names for
     * thirteen values. For example, attr072 holds the lowest, 2130772007, although it is ninth
     * among these names.
     */
    public static int attr063 = 2130772008;
    public static int attr064 = 2130772010;
    public static int attr065 = 2130772012;
    public static int attr066 = 2130772013;
    public static int attr067 = 2130772015;
    public static int attr068 = 2130772017;
    public static int attr069 = 2130772014;
    public static int attr070 = 2130772016;
    public static int attr071 = 2130772018;
    public static int attr072 = 2130772007;
    public static int attr073 = 2130772009;
    public static int attr074 = 2130772011;
    public static int attr075 = 2130772019;
    /**
     * attr076 to attr081 cover 2130771984 through 2130771989 as two rising triples, with the
     * higher triple named first: attr076 is 2130771987 and attr079 is 2130771984.
     */
    public static int attr076 = 2130771987;
    public static int attr077 = 2130771988;
    public static int attr078 = 2130771989;
    public static int attr079 = 2130771984;
    public static int attr080 = 2130771985;
    public static int attr081 = 2130771986;
    public static int attr082 = 2130772044;
    public static int attr083 = 2130772037;
    public static int attr084 = 2130772039;
    public static int attr085 = 2130772041;
    public static int attr086 = 2130772038;
    public static int attr087 = 2130772040;
    public static int attr088 = 2130772042;
    public static int attr089 = 2130772043;
    public static int attr090 = 2130772033;
    public static int attr091 = 2130772026;
    public static int attr092 = 2130772028;
    public static int attr093 = 2130772030;
    public static int attr094 = 2130772027;
    public static int attr095 = 2130772029;
    public static int attr096 = 2130772031;
    public static int attr097 = 2130772032;
    public static int attr098 = 2130772045;
    public static int attr099 = 2130772046;
    public static int attr100 = 2130772047;
    public static int attr101 = 2130772020;
    public static int attr102 = 2130772022;
    public static int attr103 = 2130772024;
    public static int attr104 = 2130772021;
    public static int attr105 = 2130772023;
    public static int attr106 = 2130772025;
    public static int attr107 = 2130771996;
    public static int attr108 = 2130771997;
    public static int attr109 = 2130772036;
    public static int attr110 = 2130772034;
    /**
     * attr111 to attr119 keep name order with a step of one: each equals 2130771937 plus its
     * number, so attr111 = 2130771937 + 111 = 2130772048 and attr119 = 2130772056.
     */
    public static int attr111 = 2130772048;
    public static int attr112 = 2130772049;
    public static int attr113 = 2130772050;
    public static int attr114 = 2130772051;
    public static int attr115 = 2130772052;
    public static int attr116 = 2130772053;
    public static int attr117 = 2130772054;
    public static int attr118 = 2130772055;
    public static int attr119 = 2130772056;
    public static int attr120 = 2130772035;
    public static int attr121 = 2130771976;
    public static int attr122 = 2130771975;
    public static int attr123 = 2130771991;
    public static int attr124 = 2130771992;
    public static int attr125 = 2130771993;
    public static int attr126 = 2130771990;
    /**
     * attr127 to attr134 cover 2130772081 through 2130772088 once each, with attr129 holding the
     * lowest.
     */
    public static int attr127 = 2130772085;
    public static int attr128 = 2130772086;
    public static int attr129 = 2130772081;
    public static int attr130 = 2130772088;
    public static int attr131 = 2130772082;
    public static int attr132 = 2130772087;
    public static int attr133 = 2130772084;
    public static int attr134 = 2130772083;
    public static int attr135 = 2130772104;
    public static int attr136 = 2130772101;
    public static int attr137 = 2130772102;
    public static int attr138 = 2130772103;
    public static int attr139 = 2130772157;
    public static int attr140 = 2130772158;
    public static int attr141 = 2130772143;
    public static int attr142 = 2130772146;
    public static int attr143 = 2130772148;
    /**
     * attr145, at 2130771968, is the smallest value in this class, and attr213, at 2130772216, is
     * the largest; they differ by 248.
     */
    public static int attr144 = 2130771969;
    public static int attr145 = 2130771968;
    public static int attr146 = 2130771983;
    public static int attr147 = 2130771982;
    /**
     * attr148 to attr153 cover 2130772189 through 2130772194, and the last of these names,
     * attr153, holds the lowest.
     */
    public static int attr148 = 2130772194;
    public static int attr149 = 2130772193;
    public static int attr150 = 2130772190;
    public static int attr151 = 2130772191;
    public static int attr152 = 2130772192;
    public static int attr153 = 2130772189;
    public static int attr154 = 2130772135;
    public static int attr155 = 2130771978;
    public static int attr156 = 2130771977;
    public static int attr157 = 2130772154;
    public static int attr158 = 2130772153;
    public static int attr159 = 2130772138;
    public static int attr160 = 2130772136;
    public static int attr161 = 2130772137;
    /**
     * attr162 to attr170 cover the nine values 2130771998 through 2130772006 once each; attr167
     * holds the lowest and attr170 the highest.
     */
    public static int attr162 = 2130771999;
    public static int attr163 = 2130772001;
    public static int attr164 = 2130772003;
    public static int attr165 = 2130772004;
    public static int attr166 = 2130772005;
    public static int attr167 = 2130771998;
    public static int attr168 = 2130772000;
    public static int attr169 = 2130772002;
    public static int attr170 = 2130772006;
    /**
     * attr171 to attr178 cover 2130772195 through 2130772202 once each, and the last of these
     * names, attr178, holds the lowest.
     */
    public static int attr171 = 2130772199;
    public static int attr172 = 2130772201;
    public static int attr173 = 2130772196;
    public static int attr174 = 2130772202;
    public static int attr175 = 2130772197;
    public static int attr176 = 2130772198;
    public static int attr177 = 2130772200;
    public static int attr178 = 2130772195;
    public static int attr179 = 2130772151;
    public static int attr180 = 2130772150;
    public static int attr181 = 2130772114;
    public static int attr182 = 2130772111;
    public static int attr183 = 2130772112;
    public static int attr184 = 2130772113;
    public static int attr185 = 2130772155;
    /**
     * attr186 to attr204 cover the nineteen values 2130772061 through 2130772079 once each. The
     * first six names take the top six values of that range, and attr201 takes the bottom,
     * 2130772061.
     */
    public static int attr186 = 2130772075;
    public static int attr187 = 2130772077;
    public static int attr188 = 2130772079;
    public static int attr189 = 2130772074;
    public static int attr190 = 2130772076;
    public static int attr191 = 2130772078;
    public static int attr192 = 2130772062;
    public static int attr193 = 2130772064;
    public static int attr194 = 2130772066;
    public static int attr195 = 2130772067;
    public static int attr196 = 2130772069;
    public static int attr197 = 2130772071;
    public static int attr198 = 2130772068;
    public static int attr199 = 2130772070;
    public static int attr200 = 2130772072;
    public static int attr201 = 2130772061;
    public static int attr202 = 2130772063;
    public static int attr203 = 2130772065;
    public static int attr204 = 2130772073;
    public static int attr205 = 2130771979;
    public static int attr206 = 2130771980;
    public static int attr207 = 2130771981;
    /**
     * attr208 to attr221 cover the fourteen values 2130772203 through 2130772216 once each,
     * including the class maximum at attr213; attr218 holds the lowest, 2130772203.
     */
    public static int attr208 = 2130772211;
    public static int attr209 = 2130772212;
    public static int attr210 = 2130772214;
    public static int attr211 = 2130772213;
    public static int attr212 = 2130772215;
    public static int attr213 = 2130772216;
    public static int attr214 = 2130772206;
    public static int attr215 = 2130772204;
    public static int attr216 = 2130772205;
    public static int attr217 = 2130772207;
    public static int attr218 = 2130772203;
    public static int attr219 = 2130772210;
    public static int attr220 = 2130772209;
    public static int attr221 = 2130772208;
    public static int attr222 = 2130772115;
    public static int attr223 = 2130772097;
    public static int attr224 = 2130772098;
    public static int attr225 = 2130772100;
    public static int attr226 = 2130772099;
    public static int attr227 = 2130772108;
    public static int attr228 = 2130772105;
    public static int attr229 = 2130772106;
    public static int attr230 = 2130772107;
    /**
     * attr231 to attr249, the last nineteen names, cover 2130772116 through 2130772134 once each;
     * attr235 holds the lowest and attr242 the highest.
     */
    public static int attr231 = 2130772129;
    public static int attr232 = 2130772117;
    public static int attr233 = 2130772118;
    public static int attr234 = 2130772119;
    public static int attr235 = 2130772116;
    public static int attr236 = 2130772132;
    public static int attr237 = 2130772131;
    public static int attr238 = 2130772128;
    public static int attr239 = 2130772130;
    public static int attr240 = 2130772120;
    public static int attr241 = 2130772133;
    public static int attr242 = 2130772134;
    public static int attr243 = 2130772126;
    public static int attr244 = 2130772123;
    public static int attr245 = 2130772124;
    public static int attr246 = 2130772125;
    public static int attr247 = 2130772127;
    public static int attr248 = 2130772121;
    public static int attr249 = 2130772122;
}
