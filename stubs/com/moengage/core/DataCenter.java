// Stand-in for the marketing SDK core's DataCenter (not served).
package com.moengage.core;

public enum DataCenter {
  DATA_CENTER_3
}
