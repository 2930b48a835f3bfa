// Stand-in for the Fenriro effects SDK (a renderer, not served): log levels.
package com.fenriro.sdk.utils;

public enum SeverityLevel {
    DEBUG, INFO, WARNING, ERROR
}
