/*
 * Holds sessions and a polling loop; listen starts background polling of their connectors, and
 * stop ends it.
 */
package com.melnorix.core.service;

import com.melnorix.core.sesion.IoSession;

/**
 * Polls the connectors of its sessions and feeds their decoders
 */
public interface IoService {

    void addSession(IoSession session);

    /**
     * Starts polling on a background thread
     */
    void listen();

    void stop();
}
