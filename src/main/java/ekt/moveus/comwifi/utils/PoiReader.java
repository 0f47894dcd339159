/*
 * Declares an empty class in the utils package, with no members.
 */
package ekt.moveus.comwifi.utils;

public class PoiReader {
}
