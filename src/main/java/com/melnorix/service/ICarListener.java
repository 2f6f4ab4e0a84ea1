package com.melnorix.service;

/**
 * Listener of the vehicle (CAN) data that IOManager exchanges
 */
public interface ICarListener {
}
