/*
 * Tables that map each RDNADeviceStatus and RDNADeviceBinding constant, by ordinal(), to a small
 * case number: 1 to 5 for statuses and 1 to 2 for bindings. A switch can then index these arrays
 * with ordinal(). Any slot not assigned stays 0. Each assignment has its own try, so a constant
 * missing at run time (NoSuchFieldError) leaves only its own slot at 0.
 */
package com.norvirex.rdna;

public abstract class RdnaEnumSwitchMaps {
   /**
    * Sized to the enum's constant count, so every ordinal indexes inside the array.
    */
   public static final int[] $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceStatus = new int[RDNA.RDNADeviceStatus.values().length];
   public static final int[] $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceBinding;

   static {
      try {
         $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceStatus[RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_ACTIVE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceStatus[RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_BLOCKED.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceStatus[RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_DELETE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceStatus[RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_SUSPEND.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceStatus[RDNA.RDNADeviceStatus.RDNA_DEVSTATUS_UPDATE.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }

      // Allocated in the static block, after the status table is filled.
      $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceBinding = new int[RDNA.RDNADeviceBinding.values().length];

      try {
         $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceBinding[RDNA.RDNADeviceBinding.RDNA_PERMENANT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$norvirex$rdna$RDNA$RDNADeviceBinding[RDNA.RDNADeviceBinding.RDNA_TEMPORARY.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
   }
}
