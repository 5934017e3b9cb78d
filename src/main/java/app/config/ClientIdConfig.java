/*
 * Holds a mutable static client identifier string shared across the process.
 */
package app.config;

public class ClientIdConfig {
    public static String clientId = "1000000000002";
}
