/*
 * A raw ArrayList filled at construction with the boxed codes 8, 2, 1 and 4, so contains with an
 * int argument matches them.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import java.util.ArrayList;

class MultiCodeList extends ArrayList {
    final MultiCodeFilter owner;

    MultiCodeList(MultiCodeFilter outer) {
        super();
        owner = outer;
        add(ErrorCodes.CODE_8);
        add(ErrorCodes.CODE_2);
        add(ErrorCodes.CODE_1);
        add(ErrorCodes.CODE_4);
    }
}
