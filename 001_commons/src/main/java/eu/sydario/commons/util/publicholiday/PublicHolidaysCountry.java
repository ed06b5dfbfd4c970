package eu.sydario.commons.util.publicholiday;

/**
 * Country codes for which public holidays information is available.
 */
public class PublicHolidaysCountry {

    /** Czech republic*/
    public static final String CZ = "cz";
}
