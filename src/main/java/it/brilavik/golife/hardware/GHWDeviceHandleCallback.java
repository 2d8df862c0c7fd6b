/*
 * Receives the connected, disconnected and connection-error outcomes a GHWDeviceHandle reports for
 * itself.
 */
package it.brilavik.golife.hardware;

public abstract class GHWDeviceHandleCallback {
        public abstract void onDeviceConnected(GHWDeviceHandle device);
        public abstract void onDeviceDisconnected(GHWDeviceHandle device);
        public abstract void onDeviceConnectionError(GHWDeviceHandle device);
}
