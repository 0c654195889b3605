package jp.co.welrirel.exapps.deskapp.tabcarousel;

/**
 * Something hooked to a carousel that must let go of it when the carousel is destroyed.
 */
public interface Attachment {

    void detach();
}
