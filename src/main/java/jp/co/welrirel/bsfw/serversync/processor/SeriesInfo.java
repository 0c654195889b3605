/*
 * Carries a series item: the id, name and nameKana that ItemInfo handles, plus a mutable volume
 * string that the three-argument constructor leaves null.
 */
package jp.co.welrirel.bsfw.serversync.processor;

public class SeriesInfo extends ItemInfo {
    
    protected String volume;
    
    SeriesInfo(String id, String name, String nameKana) {
        this( id, name, nameKana, null );
    }

    SeriesInfo(String id, String name, String nameKana, String volume) {
        super( id, name, nameKana );
        this.volume = volume;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
