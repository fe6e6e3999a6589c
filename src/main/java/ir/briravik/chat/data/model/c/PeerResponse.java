/*
 * Response that carries one final Peer along with a status and an error message.
 */
package ir.briravik.chat.data.model.c;

import ir.briravik.chat.data.model.Peer;

public final class PeerResponse extends BaseResponse {
    public final Peer peer;

    public PeerResponse(String status, String errorMessage, Peer peer) {
        super(status, errorMessage);
        this.peer = peer;
    }
}
