/*
 * Declares an empty class in the networking package, with no members.
 */
package ekt.moveus.comwifi.networking;

public class APIEuskaltel {
}
