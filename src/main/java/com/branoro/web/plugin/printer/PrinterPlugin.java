package com.branoro.web.plugin.printer;

import org.apache.cordova.CordovaPlugin;

/** The printer actions MideaSalePlugin tries first; no printer action stands in this version, so each falls through. */
public class PrinterPlugin extends CordovaPlugin {
}
