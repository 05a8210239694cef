package com.allenor.common.logger;

/**
 * Level of logs
 */
public enum LogLevel {
    /**
     * Shows all the logs.
     */
    FULL,

    /**
     * Shows no log.
     */
    NONE
}
