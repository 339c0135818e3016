/*
 * Writes each received message body to the log at info level and ignores the session argument.
 */
package io.github.zenlerix.commons.socket.handler;

import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.socket.Session;

import org.slf4j.Logger;

/**
 * 默认消息处理：将收到的消息写入日志
 */
public class DefaultMessageHandler implements MessageHandler {

    /**
     * One logger is shared by every instance and is looked up once for this class.
     */
    private static final Logger LOGGER = Log.get(DefaultMessageHandler.class);

    @Override
    public void receive(Session session, String body) {
        LOGGER.info(body);
    }
}
