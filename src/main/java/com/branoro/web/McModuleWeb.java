package com.branoro.web;

/**
 * Marks a screen or fragment that hosts a module's web page (the module web container).
 */
public interface McModuleWeb {
}
