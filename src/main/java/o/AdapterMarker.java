package o;

// Implemented by the generated Gson type adapters
public interface AdapterMarker {
}
