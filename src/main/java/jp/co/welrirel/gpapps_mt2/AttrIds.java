/*
 * Two hundred forty-nine attribute id constants, one for every entry index from 0 through 248.
 * Each value is 2130771968 (0x7F010000) plus the number in the field's name. The high byte 0x7F
 * and the type byte 0x01 are the same in every value, and only the low 16 bits carry the entry, so
 * attr124 is 2130771968 + 124 = 2130772092. Fields are grouped rather than sorted, so the name
 * gives the index, not the position. As static final int fields with constant initializers they
 * are compile-time constants, which Java inlines into the code that reads them.
 */
package jp.co.welrirel.gpapps_mt2;

/** Attribute resource ids (type 0x01), named by their entry index. */
public final class AttrIds {

    /**
     * The group attr121 to attr128 starts at 124. Consecutive indices differ by exactly one in
     * value, so attr121 is 2130772089, one below attr122.
     */
    public static final int attr124 = 2130772092;
    public static final int attr121 = 2130772089;
    public static final int attr122 = 2130772090;
    public static final int attr123 = 2130772091;
    public static final int attr128 = 2130772096;
    public static final int attr125 = 2130772093;
    public static final int attr126 = 2130772094;
    public static final int attr127 = 2130772095;
    /**
     * Low indices fall below 2130772000: attr6 is 2130771968 + 6 = 2130771974. Indices 0 to 31
     * give values ending in 1968 through 1999.
     */
    public static final int attr6 = 2130771974;
    public static final int attr5 = 2130771973;
    public static final int attr176 = 2130772144;
    public static final int attr142 = 2130772110;
    public static final int attr141 = 2130772109;
    /**
     * attr220 and attr219 open a run of indices from 191 to 220. For instance, attr199 is
     * 2130771968 + 199 = 2130772167.
     */
    public static final int attr220 = 2130772188;
    public static final int attr219 = 2130772187;
    public static final int attr199 = 2130772167;
    public static final int attr213 = 2130772181;
    public static final int attr192 = 2130772160;
    public static final int attr206 = 2130772174;
    public static final int attr198 = 2130772166;
    public static final int attr212 = 2130772180;
    public static final int attr191 = 2130772159;
    public static final int attr205 = 2130772173;
    public static final int attr202 = 2130772170;
    public static final int attr216 = 2130772184;
    public static final int attr195 = 2130772163;

    /**
     * Indices 4, 3 and 2 are declared counting down. attr2 is 2130771970, two above the base.
     */
    public static final int attr4 = 2130771972;
    public static final int attr3 = 2130771971;
    public static final int attr2 = 2130771970;
    public static final int attr177 = 2130772145;
    public static final int attr173 = 2130772141;
    public static final int attr174 = 2130772142;
    public static final int attr171 = 2130772139;
    public static final int attr181 = 2130772149;
    public static final int attr179 = 2130772147;
    public static final int attr172 = 2130772140;
    /**
     * attr39 to attr51 are interleaved rather than sorted. attr40 is 2130771968 + 40 = 2130772008,
     * and the block fills 2130772007 to 2130772019 with no gap.
     */
    public static final int attr40 = 2130772008;
    public static final int attr42 = 2130772010;
    public static final int attr44 = 2130772012;
    public static final int attr45 = 2130772013;
    public static final int attr47 = 2130772015;
    public static final int attr49 = 2130772017;
    public static final int attr46 = 2130772014;
    public static final int attr48 = 2130772016;
    public static final int attr50 = 2130772018;
    public static final int attr39 = 2130772007;
    public static final int attr41 = 2130772009;
    public static final int attr43 = 2130772011;
    public static final int attr51 = 2130772019;
    /**
     * Together with attr16 to attr18 after the blank line, these make the six consecutive values
     * 2130771984 to 2130771989.
     */
    public static final int attr19 = 2130771987;
    public static final int attr20 = 2130771988;
    public static final int attr21 = 2130771989;

    public static final int attr16 = 2130771984;
    public static final int attr17 = 2130771985;
    public static final int attr18 = 2130771986;
    /**
     * Apart from attr28 and attr29, the fields from here through attr67 cover every index from 52
     * to 88, values 2130772020 to 2130772056. For example, attr76 is base + 76 = 2130772044.
     */
    public static final int attr76 = 2130772044;
    public static final int attr69 = 2130772037;
    public static final int attr71 = 2130772039;
    public static final int attr73 = 2130772041;
    public static final int attr70 = 2130772038;
    public static final int attr72 = 2130772040;
    public static final int attr74 = 2130772042;
    public static final int attr75 = 2130772043;
    public static final int attr65 = 2130772033;
    public static final int attr58 = 2130772026;
    public static final int attr60 = 2130772028;
    public static final int attr62 = 2130772030;
    public static final int attr59 = 2130772027;
    public static final int attr61 = 2130772029;
    public static final int attr63 = 2130772031;
    public static final int attr64 = 2130772032;
    public static final int attr77 = 2130772045;
    public static final int attr78 = 2130772046;
    public static final int attr79 = 2130772047;
    public static final int attr52 = 2130772020;
    public static final int attr54 = 2130772022;
    public static final int attr56 = 2130772024;
    public static final int attr53 = 2130772021;

    public static final int attr55 = 2130772023;
    public static final int attr57 = 2130772025;
    public static final int attr28 = 2130771996;
    public static final int attr29 = 2130771997;
    public static final int attr68 = 2130772036;
    public static final int attr66 = 2130772034;
    public static final int attr80 = 2130772048;
    public static final int attr81 = 2130772049;
    public static final int attr82 = 2130772050;
    public static final int attr83 = 2130772051;
    public static final int attr84 = 2130772052;
    public static final int attr85 = 2130772053;
    public static final int attr86 = 2130772054;
    public static final int attr87 = 2130772055;
    public static final int attr88 = 2130772056;
    public static final int attr67 = 2130772035;
    public static final int attr8 = 2130771976;
    public static final int attr7 = 2130771975;
    public static final int attr23 = 2130771991;
    public static final int attr24 = 2130771992;
    public static final int attr25 = 2130771993;
    public static final int attr22 = 2130771990;
    /**
     * attr113 to attr120 are out of order. attr113 is 2130772081 and attr120 is 2130772088, seven
     * apart, matching the gap between 113 and 120.
     */
    public static final int attr117 = 2130772085;
    public static final int attr118 = 2130772086;
    public static final int attr113 = 2130772081;
    public static final int attr120 = 2130772088;

    public static final int attr114 = 2130772082;
    public static final int attr119 = 2130772087;
    public static final int attr116 = 2130772084;
    public static final int attr115 = 2130772083;
    public static final int attr136 = 2130772104;
    public static final int attr133 = 2130772101;
    public static final int attr134 = 2130772102;
    public static final int attr135 = 2130772103;
    /**
     * attr189 and attr190 sit beside attr175, attr178 and attr180 although their indices differ.
     * Declaration order has no effect on any value.
     */
    public static final int attr189 = 2130772157;
    public static final int attr190 = 2130772158;
    public static final int attr175 = 2130772143;
    public static final int attr178 = 2130772146;
    public static final int attr180 = 2130772148;
    /**
     * attr0 equals the base 2130771968 exactly, so its low 16 bits are zero; attr1 is one above
     * it.
     */
    public static final int attr1 = 2130771969;
    public static final int attr0 = 2130771968;
    public static final int attr15 = 2130771983;
    public static final int attr14 = 2130771982;
    /**
     * attr221 to attr226 fill 2130772189 to 2130772194 in mixed order.
     */
    public static final int attr226 = 2130772194;
    public static final int attr225 = 2130772193;
    public static final int attr222 = 2130772190;
    public static final int attr223 = 2130772191;
    public static final int attr224 = 2130772192;
    public static final int attr221 = 2130772189;
    public static final int attr167 = 2130772135;
    public static final int attr10 = 2130771978;
    public static final int attr9 = 2130771977;

    public static final int attr186 = 2130772154;
    public static final int attr185 = 2130772153;
    public static final int attr170 = 2130772138;
    public static final int attr168 = 2130772136;
    public static final int attr169 = 2130772137;
    /**
     * attr30 to attr38 fill 2130771998 to 2130772006. The values cross from ending in 1999 to 2000
     * between attr31 and attr32, because 2130771968 + 32 = 2130772000.
     */
    public static final int attr31 = 2130771999;
    public static final int attr33 = 2130772001;
    public static final int attr35 = 2130772003;
    public static final int attr36 = 2130772004;
    public static final int attr37 = 2130772005;
    public static final int attr30 = 2130771998;
    public static final int attr32 = 2130772000;
    public static final int attr34 = 2130772002;
    public static final int attr38 = 2130772006;
    /**
     * attr227 to attr234 run from 2130772195 to 2130772202.
     */
    public static final int attr231 = 2130772199;
    public static final int attr233 = 2130772201;
    public static final int attr228 = 2130772196;
    public static final int attr234 = 2130772202;
    public static final int attr229 = 2130772197;
    public static final int attr230 = 2130772198;
    public static final int attr232 = 2130772200;
    public static final int attr227 = 2130772195;
    public static final int attr183 = 2130772151;
    public static final int attr182 = 2130772150;
    public static final int attr146 = 2130772114;
    public static final int attr143 = 2130772111;

    public static final int attr144 = 2130772112;
    public static final int attr145 = 2130772113;
    public static final int attr187 = 2130772155;
    /**
     * attr106 to attr111 and the following attr93 to attr105 together cover indices 93 to 111. For
     * example, attr94 is base + 94 = 2130772062.
     */
    public static final int attr107 = 2130772075;
    public static final int attr109 = 2130772077;
    public static final int attr111 = 2130772079;
    public static final int attr106 = 2130772074;
    public static final int attr108 = 2130772076;
    public static final int attr110 = 2130772078;
    public static final int attr94 = 2130772062;
    public static final int attr96 = 2130772064;
    public static final int attr98 = 2130772066;
    public static final int attr99 = 2130772067;
    public static final int attr101 = 2130772069;
    public static final int attr103 = 2130772071;
    public static final int attr100 = 2130772068;
    public static final int attr102 = 2130772070;
    public static final int attr104 = 2130772072;
    public static final int attr93 = 2130772061;
    public static final int attr95 = 2130772063;
    public static final int attr97 = 2130772065;
    public static final int attr105 = 2130772073;
    public static final int attr11 = 2130771979;
    public static final int attr12 = 2130771980;
    public static final int attr13 = 2130771981;
    /**
     * attr235 to attr248 hold the highest indices. attr248 = 2130771968 + 248 = 2130772216 is the
     * largest value in the class.
     */
    public static final int attr243 = 2130772211;

    public static final int attr244 = 2130772212;
    public static final int attr246 = 2130772214;
    public static final int attr245 = 2130772213;
    public static final int attr247 = 2130772215;
    public static final int attr248 = 2130772216;
    public static final int attr238 = 2130772206;
    public static final int attr236 = 2130772204;
    public static final int attr237 = 2130772205;
    public static final int attr239 = 2130772207;
    public static final int attr235 = 2130772203;
    public static final int attr242 = 2130772210;
    public static final int attr241 = 2130772209;
    public static final int attr240 = 2130772208;
    /**
     * From here to the next blank line the fields cover indices 129 to 140 and 147 to 166. attr161
     * is 2130771968 + 161 = 2130772129.
     */
    public static final int attr147 = 2130772115;
    public static final int attr129 = 2130772097;
    public static final int attr130 = 2130772098;
    public static final int attr132 = 2130772100;
    public static final int attr131 = 2130772099;
    public static final int attr140 = 2130772108;
    public static final int attr137 = 2130772105;
    public static final int attr138 = 2130772106;
    public static final int attr139 = 2130772107;
    public static final int attr161 = 2130772129;
    public static final int attr149 = 2130772117;
    public static final int attr150 = 2130772118;
    public static final int attr151 = 2130772119;

    public static final int attr148 = 2130772116;
    public static final int attr164 = 2130772132;
    public static final int attr163 = 2130772131;
    public static final int attr160 = 2130772128;
    public static final int attr162 = 2130772130;
    public static final int attr152 = 2130772120;
    public static final int attr165 = 2130772133;
    public static final int attr166 = 2130772134;
    public static final int attr158 = 2130772126;
    public static final int attr155 = 2130772123;
    public static final int attr156 = 2130772124;
    public static final int attr157 = 2130772125;
    public static final int attr159 = 2130772127;
    public static final int attr153 = 2130772121;
    public static final int attr154 = 2130772122;

    /**
     * These complete the run of 191 to 220 begun near the top of the class. attr209 is 2130771968
     * + 209 = 2130772177.
     */
    public static final int attr209 = 2130772177;
    public static final int attr218 = 2130772186;
    public static final int attr204 = 2130772172;
    public static final int attr197 = 2130772165;
    public static final int attr211 = 2130772179;
    public static final int attr200 = 2130772168;
    public static final int attr214 = 2130772182;
    public static final int attr193 = 2130772161;
    public static final int attr207 = 2130772175;
    public static final int attr203 = 2130772171;
    public static final int attr217 = 2130772185;
    public static final int attr196 = 2130772164;
    public static final int attr210 = 2130772178;
    public static final int attr201 = 2130772169;
    public static final int attr215 = 2130772183;
    public static final int attr194 = 2130772162;
    public static final int attr208 = 2130772176;
    public static final int attr184 = 2130772152;
    /**
     * attr112 = 2130772080, and the small indices 26, 27 and 89 to 92 fill slots that no earlier
     * group covers.
     */
    public static final int attr112 = 2130772080;
    public static final int attr26 = 2130771994;
    public static final int attr27 = 2130771995;
    public static final int attr89 = 2130772057;
    public static final int attr90 = 2130772058;
    public static final int attr91 = 2130772059;
    public static final int attr92 = 2130772060;
    /**
     * attr188, 2130772156, fills the slot between attr187 and attr189, which are declared
     * elsewhere in the class.
     */
    public static final int attr188 = 2130772156;
}
