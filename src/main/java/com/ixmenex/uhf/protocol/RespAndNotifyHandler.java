/*
 * Lists one handle overload per response class that RespAndNotifyFactory.create can produce. Each
 * frame's handleBy picks the overload, so dispatch needs no type checks. Adding a response type
 * means adding an overload here and a case in create.
 */
package com.ixmenex.uhf.protocol;

import com.ixmenex.uhf.protocol.resp.RespDeviceInfo;
import com.ixmenex.uhf.protocol.resp.RespModemGet;
import com.ixmenex.uhf.protocol.resp.RespModemSet;
import com.ixmenex.uhf.protocol.resp.RespPaPowerGet;
import com.ixmenex.uhf.protocol.resp.RespPaPowerSet;
import com.ixmenex.uhf.protocol.resp.RespPollingSingle;
import com.ixmenex.uhf.protocol.resp.RespPollingStop;
import com.ixmenex.uhf.protocol.resp.RespTagDataError;
import com.ixmenex.uhf.protocol.resp.RespTagDataRead;
import com.ixmenex.uhf.protocol.resp.RespTagDataWrite;
import com.ixmenex.uhf.protocol.resp.RespTagSelect;

/**
 * Receives the frames of the UHF module, one overload per frame type
 */
public interface RespAndNotifyHandler {

    /**
     * Also receives multi-polling responses, which create builds as RespPollingSingle.
     */
    void handle(RespPollingSingle resp);

    void handle(RespPollingStop resp);

    void handle(RespTagDataRead resp);

    void handle(RespTagDataWrite resp);

    void handle(RespDeviceInfo resp);

    void handle(RespTagDataError resp);

    void handle(RespTagSelect resp);

    void handle(RespPaPowerSet resp);

    void handle(RespPaPowerGet resp);

    void handle(RespModemSet resp);

    void handle(RespModemGet resp);
}
