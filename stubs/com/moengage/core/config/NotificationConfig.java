// Stand-in for the marketing SDK core's NotificationConfig (not served): the push icons.
package com.moengage.core.config;

public class NotificationConfig {
  public final int smallIcon;
  public final int largeIcon;

  public NotificationConfig(int smallIcon, int largeIcon) {
    this.smallIcon = smallIcon;
    this.largeIcon = largeIcon;
  }
}
