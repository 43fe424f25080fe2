/*
 * Picks the gson TypeAdapter for a value about to be written, preferring the value's runtime class
 * over its declared type. If the runtime-class adapter is a generated one (AdapterMarker) or
 * gson's reflective adapter, and the declared type differs, the declared type's adapter is used
 * instead, unless it too is generated or reflective. One overload takes the declared type as a
 * Class, the other as a TypeToken.
 */
package internal;

import o.AdapterMarker;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public final class AdapterResolver {

    @SuppressWarnings("unchecked") public static TypeAdapter resolve(com.google.gson.Gson gson,
                                                                     Class type,
                                                                     Object value) {
        Class<?> adapterType;
        // type instanceof Class holds for any non-null type, so a non-null value always switches
        // to its runtime class and a null value keeps the declared type. Example: declared
        // long.class with a boxed Long gives Long.class, whose built-in adapter is neither
        // generated nor reflective, so it is kept.
        if (value != null && (type == Object.class || type instanceof Class)) {
            adapterType = value.getClass();
        } else {
            adapterType = type;
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get((Type) adapterType));
        if (type != adapterType //we might prefer an adapter for the declared type
            && (
                   adapter instanceof AdapterMarker
                   || adapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
            TypeAdapter preferred = gson.getAdapter(type);
            if (!(preferred instanceof AdapterMarker)
                && !(preferred instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                //only if the preferred one isn't one of the reflection ones
                adapter = preferred;
            }
        }
        return adapter;
    }

    @SuppressWarnings("unchecked") public static TypeAdapter resolve(com.google.gson.Gson gson,
                                                                     TypeToken type,
                                                                     Object value) {
        Type adapterType;
        // A TypeVariable is also accepted, so a generic T resolves to the value's class.
        // Parameterized types such as List<X> keep the declared type, which carries the element
        // type.
        if (value != null && (type.getType() == Object.class
                              || type.getType() instanceof TypeVariable
                              || type.getType() instanceof Class)) {
            adapterType = value.getClass();
        } else {
            adapterType = type.getType();
        }
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(adapterType));
        if (type.getType() != adapterType //we might prefer an adapter for the declared type
            && (
                   adapter instanceof AdapterMarker
                   || adapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
            TypeAdapter preferred = gson.getAdapter(type);
            if (!(preferred instanceof AdapterMarker)
                && !(preferred instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                //only if the preferred one isn't one of the reflection ones
                adapter = preferred;
            }
        }
        return adapter;
    }

}
