/*
 * Declares an empty class in the map package, with no fields or methods.
 */
package ekt.moveus.comwifi.map;

public class EKTClusterOptionsProvider {
}
