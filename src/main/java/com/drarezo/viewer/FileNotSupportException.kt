/*
 * Exception raised for a file extension the reader cannot display.
 */
package com.drarezo.viewer

class FileNotSupportException(ext: String) : Exception("Ext:$ext is not support")
