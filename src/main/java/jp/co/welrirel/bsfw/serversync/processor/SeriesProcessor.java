package jp.co.welrirel.bsfw.serversync.processor;

public class SeriesProcessor extends IdNameValueProcessor {
    
    private SeriesInfo series;
    
    SeriesProcessor()
    {
        // Fixes the tag to "series" and the type to 8.
        super( "series", 8 );
    }

    /**
     * Both arguments are ignored; this is the same as the no-argument constructor.
     */
    SeriesProcessor( String tagName, int type )
    {
        this();
    }

    @Override
    public void resetValues()
    {
        super.resetValues();
        series = null;

        // Adds "volume" to the keys set by the base class.
        values.put( "volume", null );
    }

    public SeriesInfo getSeriesInfo ()
    {
        // Built once from the values present at the first call and cached; later value changes
        // do not rebuild it, but a reset clears the cache.
        if ( series == null )
        {
            series = new SeriesInfo(
            (String) values.get("id"), 
            (String) values.get("name"), 
            (String) values.get("nameKana"), 
            (String)values.get("volume") 
            );
        }
        return series;
    }

    @Override
    public ItemInfo getInfo()
    {
        return getSeriesInfo();
    }
}
