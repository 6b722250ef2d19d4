/*
 * A peer's host string paired with an int id, both public and set by whoever creates it.
 */
package app.net;

public class ClientAddress {
    public String host;
    public int id;
}
