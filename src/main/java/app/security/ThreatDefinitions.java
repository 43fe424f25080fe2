package app.security;

import com.norvirex.mtd.engine.api.MalwareDefinition;

import java.util.ArrayList;
import java.util.List;

public final class ThreatDefinitions {
    public MalwareDefinition definition;
    public List entries;
    public List pending;

    /**
     * The list is stored as passed, so later caller changes show here; pending starts null.
     */
    public ThreatDefinitions(ArrayList entries) {
        this.entries = entries;
        pending = null;
    }
}
