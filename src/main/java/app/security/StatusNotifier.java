/*
 * Forwards a status notification by passing operationSource to lookupError on the RDNABridge
 * singleton; statusContext is not passed on.
 */
package app.security;

import com.norvirex.rdna.RDNABridge;
import com.norvirex.rdna.ContextHolder;

public abstract class StatusNotifier {
    public static void notifyStatus( int operationSource, ContextHolder statusContext){
        RDNABridge.getInstance().lookupError(operationSource);
    }
}
