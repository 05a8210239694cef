package com.allenor.common.logger;

/**
 * Settings of a printer
 */
public class Settings {
}
