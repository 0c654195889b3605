/*
 * Holds fixed configuration constants: five font label strings, size and scale limits each wrapped
 * in a one-element int array, lists of device model names, vendor strings, and a table pairing
 * model names with a file path. As interface fields they are implicitly public static final, but
 * the contents of each array can still be overwritten by any code.
 */
package jp.co.welrirel.xmdf.xmdfng;

public interface DeviceConfig {
    // Font names
    public static final String labelA = "\u79c0\u82f1\u89d2\u30b4A\u304b\u306aL0208J-MP"; // 秀英角ゴAかなL0208J-MP
    public static final String labelB = "\u898b\u51fa\u3057\u30b4\u30b7\u30c3\u30af\u4f53 H"; // 見出しゴシック体 H
    public static final String labelC = "\uff2c\uff23\u660e\u671d\uff2d\uff30"; // ＬＣ明朝ＭＰ
    public static final String labelD = "\uff2c\uff23\u30b4\u30b7\u30c3\u30af\uff2d\uff30"; // ＬＣゴシックＭＰ
    public static final String labelZ = "\u79c0\u82f1\u6a2a\u592a\u660e\u671dM0208J-MP"; // 秀英横太明朝M0208J-MP

    /**
     * Each limit is read from index 0 of its array; no units are given here.
     */
    public static final int[] maxFileSize = new int[] {30000000};
    public static final int[] bufferSize = new int[] {2400};
    public static final int[] pageBufferSize = new int[] {4096};
    public static final int[] cacheSize = new int[] {2100};
    public static final int[] maxWidth = new int[] {3584};
    public static final int[] maxHeight = new int[] {3584};

    public static final String[] hdmiModels = new String[] {"EB-W51GJ", "EB-WX1GJ", "SH-07C"};
    public static final String[] hdmiModel = new String[] {"EB-WX1GJ"};
    public static final int[] scaleSteps = new int[] {8};

    public static final String[] supportedModels = new String[] {"EB-W51GJ", "EB-WX1GJ", "SH-07C", "A01SH", "EB-A71GJ", "EB-W700G"};
    public static final String[] firstModel = new String[] {"EB-W51GJ"};
    public static final String[] secondModel = new String[] {"EB-WX1GJ"};
    public static final String[] vendorInfo = new String[] {"Sharp", "RW", "32"};
    public static final String[] allowedModels = new String[] {"EB-W51GJ", "EB-WX1GJ", "SH-07C", "A01SH", "EB-A71GJ", "EB-W700G"};
    /**
     * Each row holds a model name at index 0 and the path to read for that model at index 1.
     */
    public static final String[][] hdmiStatePaths = new String[][] {
        {"A01SH", "/sys/class/switch/hdmi/state"},
        {"EB-A71GJ", "/sys/class/switch/hdmi/state"},
        {"EB-W700G", "/sys/class/switch/hdmi/state"}
    };
}
