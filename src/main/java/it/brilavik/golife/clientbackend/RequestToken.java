/*
 * Carries a single device id in a public field.
 */
package it.brilavik.golife.clientbackend;

public class RequestToken {

    public String deviceId;

    public RequestToken(String deviceId){
        this.deviceId = deviceId;
    }
}
