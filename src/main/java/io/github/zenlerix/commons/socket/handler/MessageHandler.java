/*
 * Callback contract for handling a received message body together with its Session.
 */
package io.github.zenlerix.commons.socket.handler;

import io.github.zenlerix.commons.socket.Session;

public interface MessageHandler {

    void receive(Session session, String body);

}
