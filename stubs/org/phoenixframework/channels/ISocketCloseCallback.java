// Stand-in for the Phoenix channels client (org.phoenixframework.channels): the socket closed.
package org.phoenixframework.channels;

public interface ISocketCloseCallback {
    void onClose();
}
