/*
 * Declares an empty utility class with no fields or methods.
 */
package mobi.synotor.api.utils;

public class LocationUtils 
{
}
