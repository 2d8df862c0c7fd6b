/*
 * Holds the single token string returned by the back end.
 */
package it.brilavik.golife.clientbackend;

public class TokenResponse {

    public String token;
}
