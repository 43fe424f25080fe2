package app.security;

import com.norvirex.mtd.engine.api.MalwareDefinition;

import java.util.ArrayList;
import java.util.List;

public final class ThreatDefinitions {
    public MalwareDefinition definition;
    public List threats;
    public List missingApks;

    /**
     * The list is stored as passed, so later caller changes show here; missingApks starts null.
     */
    public ThreatDefinitions(ArrayList entries) {
        this.threats = entries;
        missingApks = null;
    }
}
