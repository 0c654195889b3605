/*
 * Bookmark record that copies the flags, sequence, locator, offset, position, type, checked state,
 * comment, title, colour and page of an existing record. It adds the search cursor that was
 * current at capture; the dictionary controller pushes it onto the history stack. A null source
 * record leaves the inherited fields at their defaults.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

class DictPreviewState extends BookmarkRecord {
    private SearchCursor state;

    public DictPreviewState(BookmarkRecord state, SearchCursor entry) {
        if (state != null) {
            setFlags(state.getFlags());
            setSequence(state.getSequence());
            setLocator(state.getLocator());
            setOffset(state.getOffset());
            setPosition(state.getPosition());
            setType(state.getType());
            setChecked(state.isChecked());
            setComment(state.getComment());
            setTitle(state.getTitle());
            setColor(state.getColor());
            setPage(state.getPage());
        }
        this.state = entry;
    }

    public SearchCursor getState() {
        return this.state;
    }
}
