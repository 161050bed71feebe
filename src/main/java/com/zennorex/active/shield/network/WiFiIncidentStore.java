/*
 * Stores and looks up Wi‑Fi incident records (WiFiData) in a DynamoDB table, indexed by geohash.
 * The constructor sets up Cognito credentials and, for authenticated users, adds a Google ID token
 * as a login, so each method's mapper works through that one client. Saving and the nearby query
 * both first turn coordinates into a geohash through geohash.org. A record carries the full hash
 * plus its first character, and the nearby query uses the first character as the key and a prefix
 * of the hash as the range condition.
 */
package com.zennorex.active.shield.network;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.zennorex.active.shield.AuthPreferences;
import com.zennorex.active.shield.AuthType;
import unnamed.Logger;

public class WiFiIncidentStore {
    AmazonDynamoDBClient dynamoClient;

    CognitoCachingCredentialsProvider credentialsProvider;

    public WiFiIncidentStore(Context context, AuthType authType) {
        credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                "YOUR_AWS_ACCOUNT_ID", // mAwsAccountId
                "YOUR_COGNITO_IDENTITY_POOL_ID", // mCognitoIdentityPoolId
                "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_UNAUTH_ROLE", // mUnauthRoleArn
                "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_AUTH_ROLE", // mAuthRoleArn
                Regions.US_EAST_1 // MyCognitoRegion
        );

        dynamoClient = new AmazonDynamoDBClient(credentialsProvider);
        // Only authenticated users get a Google login; otherwise the provider keeps its
        // unauthenticated role.
        if (authType == AuthType.AUTHENTICATED)
        {
            String token = null;
            try
            {
                token = GoogleAuthUtil.getToken(
                        context,
                        AuthPreferences.loadAuthEmail(context),
                        "audience:server:client_id:YOUR_SERVER_CLIENT_ID");
            } catch (IOException | GoogleAuthException e)
            {
                Logger.error("WiFiIncidentReport", "", e);
            }

            // If the token request failed, the error was only logged; no login is added and the
            // client keeps the credentials it has.
            if (token != null)
            {
                final Map<String, String> logins = new HashMap<>();

                logins.put("accounts.google.com", token);

                credentialsProvider.withLogins(logins);
            }
        }
    }

    /**
     * Loads one record by its table hash key; the mapper returns null when no item has that key.
     */
    public WiFiData loadIncident(String key) {
        DynamoDBMapper mapper = new DynamoDBMapper(dynamoClient);
        return mapper.load(WiFiData.class, key);
    }

    /**
     * Calls geohash.org and then DynamoDB synchronously, so the caller blocks; an IOException from
     * the geohash lookup reaches the caller.
     */
    public void saveIncident(WiFiData item) throws IOException {
        String hash = fetchGeoHash(item.getLatitude(), item.getLongitude());
        // The first geohash character is stored as startHash, the key that queryNearby searches
        // on, and the full hash as the hash attribute it matches by prefix.
        item.setStartHash(String.valueOf(hash.charAt(0)));
        item.setHash(hash);
        DynamoDBMapper mapper = new DynamoDBMapper(dynamoClient);
        mapper.save(item);
    }

    public PaginatedQueryList<WiFiData> queryNearby(double lat, double lon) throws IOException {
        String hash = fetchGeoHash(lat, lon);
        Logger.info("WiFiIncidentReport", "request geo hash " + hash);
        PaginatedQueryList<WiFiData> incidents = null;
        // Returns null, without querying, when the geohash is null or has six characters or fewer.
        if (hash != null && hash.length() > 6) {
            WiFiData item = new WiFiData();
            item.setStartHash(String.valueOf(hash.charAt(0)));

            // Dropping the last six characters widens the match to a larger geohash cell: for an
            // 11-character hash, every record whose hash starts with its first 5 characters is
            // returned.
            String rangeKey = hash.substring(0, hash.length() - 6);
            Logger.info("WiFiIncidentReport", "GSI range key: " + rangeKey);
            Condition rangeKeyCondition = new Condition()
                    .withComparisonOperator(ComparisonOperator.BEGINS_WITH.toString())
                    .withAttributeValueList(new AttributeValue().withS(rangeKey));

            DynamoDBQueryExpression<WiFiData> queryExpression = new DynamoDBQueryExpression<WiFiData>()
                    .withHashKeyValues(item)
                    .withRangeKeyCondition("hash", rangeKeyCondition)
                    .withConsistentRead(false);

            DynamoDBMapper mapper = new DynamoDBMapper(dynamoClient);
            // The returned list is paginated, so more pages are fetched from DynamoDB as the
            // caller iterates over it.
            incidents = mapper.query(WiFiData.class, queryExpression);
        }

        return incidents;
    }

    /**
     * Requests the geohash of the point with format=url and redirect=0, reads the whole body, and
     * takes the text after its last slash as the geohash.
     */
    private static String fetchGeoHash(double lat, double lon) throws IOException {
        String url = "https://geohash.org/?q=" +  String.valueOf(lat) + "," +
                String.valueOf(lon)+ "&format=url&redirect=0";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();

        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        String temp;
        while ((temp = br.readLine()) != null) {
            sb.append(temp);
        }

        // Lines are joined without separators before the split, so for a body ending in a path
        // segment, the last part is that segment.
        String[] parts = sb.toString().split("/");
        return parts[parts.length - 1];
    }

}
