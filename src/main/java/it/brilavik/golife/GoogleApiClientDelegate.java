/*
 * Callbacks through which GoogleApiClientClass reports connection start, success and failure.
 */
package it.brilavik.golife;

public interface GoogleApiClientDelegate {

    void googleApiConnectionDelegateStarted();
    void googleApiConnectionDelegateSucceed();
    void googleApiConnectionDelegateFailed();
}
