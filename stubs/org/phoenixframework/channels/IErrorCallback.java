// Stand-in for the Phoenix channels client (org.phoenixframework.channels): the socket failed, with
// the reason.
package org.phoenixframework.channels;

public interface IErrorCallback {
    void onError(String reason);
}
