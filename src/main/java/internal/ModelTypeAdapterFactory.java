package internal;

import o.FilterAdapter;
import o.FilterRuleAdapter;
import o.S3KeyFilterAdapter;
import o.TransferUtilityOptionsAdapter;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.amazonaws.services.s3.model.BucketNotificationConfiguration;
import com.amazonaws.services.s3.model.Filter;
import com.amazonaws.services.s3.model.FilterRule;
import com.amazonaws.services.s3.model.S3KeyFilter;
import com.amazonaws.services.s3.model.TopicConfiguration;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.norvirex.mtd.engine.api.AppList;
import com.norvirex.mtd.engine.api.AppWithInsight;
import com.norvirex.mtd.engine.api.InsightSource;
import com.norvirex.mtd.engine.api.metadata.AppMetadata;
import com.norvirex.mtd.engine.api.metadata.Certificate;

/**
 * Hands out the generated adapters for the model types.
 */
public final class ModelTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * One reader and one writer are shared by every adapter this factory creates.
     */
    private static final DefaultTokenReader tokenReader = new DefaultTokenReader();

    private static final DefaultFieldWriter fieldWriter = new DefaultFieldWriter();

    /**
     * Checks run top to bottom and the first match returns; a null result makes Gson ask its next
     * factory, so unlisted types fall through.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final <T> TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> type) {
        boolean matches;
        Class<? super T> rawType;
        try {
            // Enum checks use isAssignableFrom, so constants with their own bodies, whose class is
            // a subclass of the enum, still match.
            matches = InsightSource.NameEnum.class.isAssignableFrom(type.getRawType());
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            matches = false;
        }
        // A new adapter is built on each call; Gson caches the adapter it gets per type.
        if (matches) {
            return (TypeAdapter<T>) new InsightSourceNameAdapter(gson, tokenReader, fieldWriter);
        }
        // Each lookup has its own catch, so a model class missing from this classloader disables
        // only its own check and the later ones still run.
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        // Exact identity match, so subclasses of a model type are not served here. rawType is null
        // only when its lookup failed.
        if (rawType != null && rawType == TopicConfiguration.class) {
            return (TypeAdapter<T>) new TopicConfigurationAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        // The nested TopicConfiguration is a different class from the top-level one and needs its
        // own check.
        if (rawType != null && rawType == BucketNotificationConfiguration.TopicConfiguration.class) {
            return (TypeAdapter<T>) new o.TopicConfigurationAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        if (rawType != null && rawType == AppWithInsight.class) {
            return (TypeAdapter<T>) new AppWithInsightAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            matches = InsightSource.StatusEnum.class.isAssignableFrom(type.getRawType());
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            matches = false;
        }
        if (matches) {
            return (TypeAdapter<T>) new InsightStatusAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        if (rawType != null && rawType == TransferUtilityOptions.class) {
            return (TypeAdapter<T>) new TransferUtilityOptionsAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        if (rawType != null && rawType == S3KeyFilter.class) {
            return (TypeAdapter<T>) new S3KeyFilterAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            matches = AppWithInsight.PlatformEnum.class.isAssignableFrom(type.getRawType());
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            matches = false;
        }
        if (matches) {
            return (TypeAdapter<T>) new PlatformEnumTypeAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        if (rawType != null && rawType == InsightSource.class) {
            return (TypeAdapter<T>) new InsightSourceAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        if (rawType != null && rawType == FilterRule.class) {
            return (TypeAdapter<T>) new FilterRuleAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        if (rawType != null && rawType == Filter.class) {
            return (TypeAdapter<T>) new FilterAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        if (rawType != null && rawType == AppMetadata.class) {
            return (TypeAdapter<T>) new AppMetadataAdapter(gson, tokenReader, fieldWriter);
        }
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            rawType = null;
        }
        if (rawType != null && rawType == Certificate.class) {
            return (TypeAdapter<T>) new CertificateAdapter(gson, tokenReader, fieldWriter);
        }
        // Nothing follows this check, so a failed lookup returns null at once.
        try {
            rawType = type.getRawType();
        } catch (NoClassDefFoundError ignore) {
            //the class is not loaded at all in this classloader so it can't possibly needs this adapter
            return null;
        }
        // No null test is needed because the catch above has already returned.
        if (rawType == AppList.class) {
            return (TypeAdapter<T>) new AppListTypeAdapter(gson, tokenReader, fieldWriter);
        }
        return null;
    }

}
