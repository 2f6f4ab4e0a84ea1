/*
 * Callback for a session's application code: decoded messages arrive in one method and errors in
 * the other.
 */
package com.melnorix.core.service;

import com.melnorix.core.sesion.IoSession;

/**
 * Receives the decoded messages and errors of a session
 */
public interface IoHandler {

    void onMessageReceived(IoSession session, Object message);

    void onExceptionCaught(IoSession session, Throwable cause);
}
