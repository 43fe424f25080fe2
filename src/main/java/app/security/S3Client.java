package app.security;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * Wraps one S3 client and a TransferUtility built on top of it. There are two ways to
 * authenticate: Cognito identity, or a static key pair with a custom endpoint.
 */
public final class S3Client {
    // The S3 client shared with the transfer utility.
    public final AmazonS3Client s3Client;
    // Transfer utility built on top of the S3 client.
    public final TransferUtility transferUtility;

    // For AWS Cognito
    public S3Client(Context context, String accountId, String poolID, String unAuthrole, String authrole, String region) {
        // A null region defaults to us-east-1. An unknown region name makes fromName throw.
        Regions regionEnum = Regions.fromName(region == null ? "us-east-1" : region);
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
            context,
            accountId, /* Account ID */
            poolID, /* Identity Pool ID */
            unAuthrole, /* Unauth Role */
            authrole, /* Auth Role */
            regionEnum); /* Region of the identity pool */
        s3Client = new AmazonS3Client(credentialsProvider, Region.getRegion(regionEnum.getName()));
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(context).build();
    }

    // For access key credentials and a custom endpoint
    public S3Client(Context context, String endpoint, String AuthKey, String AuthSecretKey, String region) {

        BasicAWSCredentials awsCreds  = new BasicAWSCredentials(AuthKey, AuthSecretKey);
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setSignerOverride("AWSS3V4SignerType");
        s3Client = new AmazonS3Client(awsCreds, Region.getRegion(region), clientConfiguration);
        // The explicit endpoint overrides the one derived from the region.
        s3Client.setEndpoint(endpoint);
        S3ClientOptions.Builder builder = S3ClientOptions.builder();
        // Path-style access puts the bucket name in the path instead of the host name, which
        // custom endpoints usually need.
        builder.setPathStyleAccess(true);
        s3Client.setS3ClientOptions(builder.build());
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(context).build();
    }


}
