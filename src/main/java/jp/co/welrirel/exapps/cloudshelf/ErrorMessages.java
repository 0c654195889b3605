/*
 * Turns an error code string into a dialog title and message read from string resources.
 * buildErrorMessage may split off a detail suffix after '_', then picks the message resource from
 * a chain of code lists. It appends the code and the suffix to the message. A few codes also
 * replace the default title, and the size and memory codes request garbage collection before the
 * text is built.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.Context;

import jp.co.welrirel.util.ResourceIds;

public class ErrorMessages {

    /**
     * Each constant's value equals its name suffix. BookmarkUploader's "B" + flag codes (B3001 to
     * B3006), B3011 and B0099 match constants here.
     */
    public static final String ERROR_B0883 = "B0883";
    public static final String ERROR_B0891 = "B0891";
    public static final String ERROR_B0892 = "B0892";
    public static final String ERROR_B0893 = "B0893";
    public static final String ERROR_B0901 = "B0901";
    public static final String ERROR_B0902 = "B0902";
    public static final String ERROR_B0911 = "B0911";
    public static final String ERROR_B0912 = "B0912";
    public static final String ERROR_B0913 = "B0913";
    public static final String ERROR_B0914 = "B0914";
    public static final String ERROR_B0921 = "B0921";
    public static final String ERROR_B0922 = "B0922";
    public static final String ERROR_B0923 = "B0923";
    public static final String ERROR_B0924 = "B0924";
    public static final String ERROR_B0931 = "B0931";
    public static final String ERROR_B0932 = "B0932";
    public static final String ERROR_B0933 = "B0933";
    public static final String ERROR_B0934 = "B0934";
    public static final String ERROR_B0941 = "B0941";
    public static final String ERROR_B0942 = "B0942";
    public static final String ERROR_B0943 = "B0943";
    public static final String ERROR_B0944 = "B0944";
    public static final String ERROR_B0951 = "B0951";
    public static final String ERROR_B0952 = "B0952";
    public static final String ERROR_B0953 = "B0953";
    public static final String ERROR_B0954 = "B0954";
    public static final String ERROR_B0000 = "B0000";
    public static final String ERROR_B1011 = "B1011";
    public static final String ERROR_B1012 = "B1012";
    public static final String ERROR_B1013 = "B1013";
    public static final String ERROR_B1014 = "B1014";
    public static final String ERROR_B1015 = "B1015";
    public static final String ERROR_B1016 = "B1016";
    public static final String ERROR_B1017 = "B1017";
    public static final String ERROR_B1100 = "B1100";
    public static final String ERROR_B1200 = "B1200";
    public static final String ERROR_B2000 = "B2000";
    public static final String ERROR_B2401 = "B2401";
    public static final String ERROR_B2403 = "B2403";
    public static final String ERROR_B2404 = "B2404";
    public static final String ERROR_B2498 = "B2498";
    public static final String ERROR_B2499 = "B2499";
    public static final String ERROR_B2500 = "B2500";
    public static final String ERROR_B3001 = "B3001";
    public static final String ERROR_B3002 = "B3002";
    public static final String ERROR_B3003 = "B3003";
    public static final String ERROR_B3004 = "B3004";
    public static final String ERROR_B3005 = "B3005";
    public static final String ERROR_B3006 = "B3006";
    public static final String ERROR_B3011 = "B3011";
    public static final String ERROR_B3100 = "B3100";
    public static final String ERROR_B3101 = "B3101";
    public static final String ERROR_B3102 = "B3102";
    public static final String ERROR_B0961 = "B0961";
    public static final String ERROR_B0962 = "B0962";
    public static final String ERROR_B0963 = "B0963";
    public static final String ERROR_B0964 = "B0964";
    public static final String ERROR_B0971 = "B0971";
    public static final String ERROR_B0972 = "B0972";
    public static final String ERROR_B0973 = "B0973";
    public static final String ERROR_B0974 = "B0974";
    public static final String ERROR_B0981 = "B0981";
    public static final String ERROR_B0982 = "B0982";
    public static final String ERROR_B0983 = "B0983";
    public static final String ERROR_B0984 = "B0984";
    public static final String ERROR_B0991 = "B0991";
    public static final String ERROR_B0992 = "B0992";
    public static final String ERROR_B0993 = "B0993";
    public static final String ERROR_B0994 = "B0994";
    public static final String ERROR_B1001 = "B1001";
    public static final String ERROR_B1002 = "B1002";
    public static final String ERROR_B1003 = "B1003";
    public static final String ERROR_B1004 = "B1004";
    public static final String ERROR_B1005 = "B1005";
    public static final String ERROR_B1006 = "B1006";
    public static final String ERROR_B1007 = "B1007";
    public static final String ERROR_B1008 = "B1008";
    public static final String ERROR_B1009 = "B1009";
    public static final String ERROR_B1010 = "B1010";
    public static final String ERROR_B0001 = "B0001";
    public static final String ERROR_B3103 = "B3103";
    public static final String ERROR_B3104 = "B3104";
    public static final String ERROR_B3105 = "B3105";
    public static final String ERROR_B3106 = "B3106";
    public static final String ERROR_B3109 = "B3109";
    public static final String ERROR_B3110 = "B3110";
    public static final String ERROR_B3111 = "B3111";
    public static final String ERROR_B3112 = "B3112";
    public static final String ERROR_B0002 = "B0002";
    public static final String ERROR_B0003 = "B0003";
    public static final String ERROR_B0004 = "B0004";
    public static final String ERROR_B0005 = "B0005";
    public static final String ERROR_B0006 = "B0006";
    public static final String ERROR_B0007 = "B0007";
    public static final String ERROR_B0008 = "B0008";
    public static final String ERROR_B0009 = "B0009";
    public static final String ERROR_B0010 = "B0010";
    public static final String ERROR_B0011 = "B0011";
    public static final String ERROR_B0012 = "B0012";
    public static final String ERROR_B0013 = "B0013";
    public static final String ERROR_B0014 = "B0014";
    public static final String ERROR_B0015 = "B0015";
    public static final String ERROR_B0016 = "B0016";
    public static final String ERROR_B0099 = "B0099";
    public static final String ERROR_B0861 = "B0861";
    public static final String ERROR_B0862 = "B0862";
    public static final String ERROR_B0863 = "B0863";
    public static final String ERROR_B0871 = "B0871";
    public static final String ERROR_B0872 = "B0872";
    public static final String ERROR_B0873 = "B0873";
    public static final String ERROR_B0881 = "B0881";
    public static final String ERROR_B0882 = "B0882";

    /**
     * Only asks the runtime to collect. System.gc is a hint and may do nothing.
     */
    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Returns a two-element array: index 0 is the title and index 1 is the message. A null
     * jsonErrorCode throws NullPointerException at indexOf.
     */
    public static String[] buildErrorMessage(Context context,
            String jsonErrorCode) {
        String[] errorMessage = new String[2];
        String detailCode = "";
        String errorCode = jsonErrorCode;
        // Every code starts with the default title. Only B0011, B0012 and B0014 overwrite it
        // below.
        errorMessage[0] = context.getResources().getString(
                ResourceIds.defaultErrorTitle);
        // The split happens only when '_' sits right after a five-character code. Example:
        // "B3011_12" gives errorCode "B3011" and detailCode "_12", keeping the underscore.
        // "B301_2" or a code with no '_' is used whole, with an empty detail.
        if (jsonErrorCode.indexOf('_') == 5) {
            errorCode = jsonErrorCode.substring(0, 5);
            detailCode = jsonErrorCode.substring(5);
        }

        if (errorCode.equals(ErrorMessages.ERROR_B0001)
                || errorCode.equals(ErrorMessages.ERROR_B0003)
                || errorCode.equals(ErrorMessages.ERROR_B0005)
                || errorCode.equals(ErrorMessages.ERROR_B0004)
                || errorCode.equals(ErrorMessages.ERROR_B0009)
                || errorCode.equals(ErrorMessages.ERROR_B1001)
                || errorCode.equals(ErrorMessages.ERROR_B1002)
                || errorCode.equals(ErrorMessages.ERROR_B1200)
                || errorCode.equals(ErrorMessages.ERROR_B0861)
                || errorCode.equals(ErrorMessages.ERROR_B0862)
                || errorCode.equals(ErrorMessages.ERROR_B0863)
                || errorCode.equals(ErrorMessages.ERROR_B0871)
                || errorCode.equals(ErrorMessages.ERROR_B0872)
                || errorCode.equals(ErrorMessages.ERROR_B0873)
                || errorCode.equals(ErrorMessages.ERROR_B0881)
                || errorCode.equals(ErrorMessages.ERROR_B0882)
                || errorCode.equals(ErrorMessages.ERROR_B0883)
                || errorCode.equals(ErrorMessages.ERROR_B0891)
                || errorCode.equals(ErrorMessages.ERROR_B0892)
                || errorCode.equals(ErrorMessages.ERROR_B0893)
                || errorCode.equals(ErrorMessages.ERROR_B0901)
                || errorCode.equals(ErrorMessages.ERROR_B0902)
                || errorCode.equals(ErrorMessages.ERROR_B0911)
                || errorCode.equals(ErrorMessages.ERROR_B0912)
                || errorCode.equals(ErrorMessages.ERROR_B0913)
                || errorCode.equals(ErrorMessages.ERROR_B0914)
                || errorCode.equals(ErrorMessages.ERROR_B0921)
                || errorCode.equals(ErrorMessages.ERROR_B0922)
                || errorCode.equals(ErrorMessages.ERROR_B0923)
                || errorCode.equals(ErrorMessages.ERROR_B0924)
                || errorCode.equals(ErrorMessages.ERROR_B0931)
                || errorCode.equals(ErrorMessages.ERROR_B0932)
                || errorCode.equals(ErrorMessages.ERROR_B0933)
                || errorCode.equals(ErrorMessages.ERROR_B0934)
                || errorCode.equals(ErrorMessages.ERROR_B0941)
                || errorCode.equals(ErrorMessages.ERROR_B0942)
                || errorCode.equals(ErrorMessages.ERROR_B0943)
                || errorCode.equals(ErrorMessages.ERROR_B0944)
                || errorCode.equals(ErrorMessages.ERROR_B0951)
                || errorCode.equals(ErrorMessages.ERROR_B0952)
                || errorCode.equals(ErrorMessages.ERROR_B0953)
                || errorCode.equals(ErrorMessages.ERROR_B0954)
                || errorCode.equals(ErrorMessages.ERROR_B0961)
                || errorCode.equals(ErrorMessages.ERROR_B0962)
                || errorCode.equals(ErrorMessages.ERROR_B0963)
                || errorCode.equals(ErrorMessages.ERROR_B0964)
                || errorCode.equals(ErrorMessages.ERROR_B0971)
                || errorCode.equals(ErrorMessages.ERROR_B0972)
                || errorCode.equals(ErrorMessages.ERROR_B0973)
                || errorCode.equals(ErrorMessages.ERROR_B0974)
                || errorCode.equals(ErrorMessages.ERROR_B0981)
                || errorCode.equals(ErrorMessages.ERROR_B0982)
                || errorCode.equals(ErrorMessages.ERROR_B0983)
                || errorCode.equals(ErrorMessages.ERROR_B0984)
                || errorCode.equals(ErrorMessages.ERROR_B0991)
                || errorCode.equals(ErrorMessages.ERROR_B0992)
                || errorCode.equals(ErrorMessages.ERROR_B0993)
                || errorCode.equals(ErrorMessages.ERROR_B0994)
                || errorCode.equals(ErrorMessages.ERROR_B3001)
                || errorCode.equals(ErrorMessages.ERROR_B3002)
                || errorCode.equals(ErrorMessages.ERROR_B3003)
                || errorCode.equals(ErrorMessages.ERROR_B3004)
                || errorCode.equals(ErrorMessages.ERROR_B3005)
                || errorCode.equals(ErrorMessages.ERROR_B3006)
                || errorCode.equals(ErrorMessages.ERROR_B3100)
                || errorCode.equals(ErrorMessages.ERROR_B3101)
                || errorCode.equals(ErrorMessages.ERROR_B3102)
                || errorCode.equals(ErrorMessages.ERROR_B3103)
                || errorCode.equals(ErrorMessages.ERROR_B3104)
                || errorCode.equals(ErrorMessages.ERROR_B3105)
                || errorCode.equals(ErrorMessages.ERROR_B3106)
                || errorCode.equals(ErrorMessages.ERROR_B3109)
                || errorCode.equals(ErrorMessages.ERROR_B3110)
                || errorCode.equals(ErrorMessages.ERROR_B3111)
                || errorCode.equals(ErrorMessages.ERROR_B3112)
                || errorCode.equals(ErrorMessages.ERROR_B0013)) {
            // Every code in this list gets the same default message as the final else; listing
            // them just makes the mapping explicit.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.defaultErrorMessage);

        } else if (errorCode.equals(ErrorMessages.ERROR_B3011)
                || errorCode.equals(ErrorMessages.ERROR_B0016)
                || errorCode.equals(ErrorMessages.ERROR_B0099)) {
            /* Size and memory errors: free memory before showing the message. */
            collectGarbage();
            // Same default text as the first branch, shown after the collection request above.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.defaultErrorMessage);

        } else if (errorCode.equals(ErrorMessages.ERROR_B0002)) {
            // B0002 alone uses its own message resource.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB0002Message);

        } else if (errorCode.equals(ErrorMessages.ERROR_B0006)) {
            // B0006 alone uses its own message resource.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB0006Message);

        } else if (errorCode.equals(ErrorMessages.ERROR_B0007)
                || errorCode.equals(ErrorMessages.ERROR_B2000)
                || errorCode.equals(ErrorMessages.ERROR_B2404)
                || errorCode.equals(ErrorMessages.ERROR_B2500)
                || errorCode.equals(ErrorMessages.ERROR_B1003)
                || errorCode.equals(ErrorMessages.ERROR_B1004)
                || errorCode.equals(ErrorMessages.ERROR_B1005)
                || errorCode.equals(ErrorMessages.ERROR_B1006)
                || errorCode.equals(ErrorMessages.ERROR_B1012)
                || errorCode.equals(ErrorMessages.ERROR_B1013)
                || errorCode.equals(ErrorMessages.ERROR_B1014)
                || errorCode.equals(ErrorMessages.ERROR_B1015)
                || errorCode.equals(ErrorMessages.ERROR_B1016)
                || errorCode.equals(ErrorMessages.ERROR_B1017)
                || errorCode.equals(ErrorMessages.ERROR_B1100)) {
            // Fifteen codes share errorB0007Message: B0007, B2000, B2404, B2500, B1003 to B1006,
            // B1012 to B1017, and B1100.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB0007Message);

        } else if (errorCode.equals(ErrorMessages.ERROR_B0008)
                || errorCode.equals(ErrorMessages.ERROR_B2401)
                || errorCode.equals(ErrorMessages.ERROR_B2403)
                || errorCode.equals(ErrorMessages.ERROR_B2498)) {
            // B0008, B2401, B2403 and B2498 share errorB0008Message.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB0008Message);

        } else if (errorCode.equals(ErrorMessages.ERROR_B1007)
                || errorCode.equals(ErrorMessages.ERROR_B1008)
                || errorCode.equals(ErrorMessages.ERROR_B1009)
                || errorCode.equals(ErrorMessages.ERROR_B1010)
                || errorCode.equals(ErrorMessages.ERROR_B1011)) {
            // B1007 to B1011 share errorB1007Message.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB1007Message);

        } else if (errorCode.equals(ErrorMessages.ERROR_B2499)) {
            // B2499 alone uses its own message resource.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB2499Message);

        } else if (errorCode.equals(ErrorMessages.ERROR_B0011)) {
            // B0011 replaces both the title and the message, and later skips the appended code.
            errorMessage[0] = context.getResources().getString(
                    ResourceIds.errorB0011Title);
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB0011Message);

        } else if (errorCode.equals(ErrorMessages.ERROR_B0012)) {
            // B0012 replaces both the title and the message.
            errorMessage[0] = context.getResources().getString(
                    ResourceIds.errorB0012Title);
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB0012Message);

        } else if (errorCode.equals(ErrorMessages.ERROR_B0014)) {
            // B0014 replaces both the title and the message.
            errorMessage[0] = context.getResources().getString(
                    ResourceIds.errorB0014Title);
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.errorB0014Message);

        } else {
            // Reached by B0000, B0010, B0015 and any unknown string. These get the default text
            // and still get the code appended.
            errorMessage[1] = context.getResources().getString(
                    ResourceIds.defaultErrorMessage);

        }
        /*
         * 通常は、エラーコードを文言の最後に付加するが、B0011 の場合だけは何もしない
         */
        if (!errorCode.equals(ErrorMessages.ERROR_B0011)) {
            // Example: "B1001" becomes the default text followed by "(B1001)".
            errorMessage[1] += ("(" + errorCode + ")");
        }
        // The detail is appended even for B0011. Example: "B3011_12" ends in "(B3011)_12", and
        // "B0011_3" ends in just "_3".
        errorMessage[1] += (detailCode);

        return errorMessage;

    }

}
