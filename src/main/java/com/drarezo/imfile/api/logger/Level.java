package com.drarezo.imfile.api.logger;

public enum Level {
    VERBOSE, DEBUG, INFO, WARNING, ERROR
}
