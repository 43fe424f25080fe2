package app.security;

import com.norvirex.rdna.RDNABridge;
import com.norvirex.rdna.StatusContext;

public abstract class StatusNotifier {
    /**
     * Only the operation source is used; statusContext is ignored.
     */
    public static void notifyStatus( int operationSource, StatusContext statusContext){
        RDNABridge.getInstance().lookupError(operationSource);
    }
}
