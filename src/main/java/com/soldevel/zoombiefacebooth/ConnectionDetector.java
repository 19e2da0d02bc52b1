/*
 * A public class with no fields or methods, only the implicit constructor.
 */
package com.soldevel.zoombiefacebooth;

public class ConnectionDetector {
}
