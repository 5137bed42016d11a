package Telvirel.jdbc.driver;

import java.text.SimpleDateFormat;

/**
 * Date and time text patterns shared by the driver. Timestamps are parsed with TIMESTAMP_FORMAT
 * first and TIMESTAMP_FORMAT1 second.
 */
interface Constants
{
    /**
     * SimpleDateFormat keeps state while parsing, so each shared instance must be used by one
     * thread at a time.
     */
    SimpleDateFormat TIMESTAMP_FORMAT  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    SimpleDateFormat TIMESTAMP_FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat DATE_FORMAT       = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat TIME_FORMAT       = new SimpleDateFormat("HH:mm:ss");
}
