package com.lanravo.model;

/**
 * The server's answer to a heartbeat score sent during a match. The SDK reads nothing from it.
 */
public class Heartbeat {
}
