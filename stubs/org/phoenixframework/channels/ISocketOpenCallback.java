// Stand-in for the Phoenix channels client (org.phoenixframework.channels): the socket opened.
package org.phoenixframework.channels;

public interface ISocketOpenCallback {
    void onOpen();
}
