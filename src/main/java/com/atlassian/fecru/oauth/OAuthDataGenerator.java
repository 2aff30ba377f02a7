/*
 * Builds OAuth consumers and service provider token builders filled with random values, and
 * converts built tokens into FecruServiceProviderToken records.
 * generateRandomTokenBuilderWithToken draws random arguments and passes them to
 * generateTokenBuilder, which applies each non-null one to a fresh builder. createFecruTokenFrom
 * then hands a built token to FecruServiceProviderTokenStore with a clock fixed at 1000. Every
 * method shares one seeded Random and one RSA key pair generator. For a new instance, the booleans
 * and ints it draws repeat in the same call order, but the UUIDs, key pairs and current-time
 * values differ on each run.
 */
package com.atlassian.fecru.oauth;

import com.atlassian.fecru.oauth.model.FecruConsumer;
import com.atlassian.fecru.oauth.model.FecruServiceProviderToken;
import com.atlassian.oauth.Consumer;
import com.atlassian.oauth.serviceprovider.Clock;
import com.atlassian.oauth.serviceprovider.ServiceProviderToken;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

public class OAuthDataGenerator {

    private final ServiceProviderTokenSerializer serializer;
    /**
     * Maps a username to a Principal, but only when generateTokenBuilder receives a non-null
     * username.
     */
    private final Function<String, Principal> principalResolver;
    private final KeyPairGenerator keyPairGenerator;
    /**
     * Always reports time 1000, so the time-dependent fields produced by conversion do not depend
     * on the real clock.
     */
    private final Clock clockFrozenAt1000;

    /**
     * With a fixed seed, two instances that make the same calls in the same order draw the same
     * boolean and int values.
     */
    private final Random random = new Random(123456789);


    public OAuthDataGenerator(ServiceProviderTokenSerializer serializer, Function<String, Principal> principalResolver) throws NoSuchAlgorithmException {
        this.serializer = serializer;
        this.principalResolver = principalResolver;
        // getInstance is what can throw NoSuchAlgorithmException if no provider offers RSA; each
        // consumer built here gets its own 2048-bit key pair.
        this.keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        this.clockFrozenAt1000 = () -> 1000;
    }

    public Consumer generateRandomConsumer() throws NoSuchAlgorithmException {
        // Key and name take separate UUIDs, so repeated calls yield distinct consumers.
        return generateConsumer("key_" + UUID.randomUUID(), "name_" + UUID.randomUUID(), keyPairGenerator.generateKeyPair().getPublic());
    }

    public FecruConsumer generateFecruConsumer(final String key, final String name, final PublicKey publicKey) throws NoSuchAlgorithmException {
        // The consumer is built as a plain Consumer first and then wrapped by
        // FecruConsumer.createFrom.
        return FecruConsumer.createFrom(generateConsumer(key, name, publicKey));
    }

    public Consumer generateConsumer(final String key, final String name, final PublicKey publicKey) throws NoSuchAlgorithmException{
        return new Consumer.InstanceBuilder(key)
                .name(name)
                .publicKey(publicKey)
                .build();
    }

    /**
     * Picks a constant uniformly by index; for an enum with two constants, nextInt(2) returns 0 or
     * 1. An enum with no constants makes nextInt(0) throw IllegalArgumentException.
     */
    private <T extends Enum<?>> T randomEnum(Class<T> clazz) {
        int x = random.nextInt(clazz.getEnumConstants().length);
        return clazz.getEnumConstants()[x];
    }

    public FecruServiceProviderToken generateRandomFecruToken() throws Exception {
        return createFecruTokenFrom(generateRandomTokenBuilder().build());
    }

    public FecruServiceProviderToken generateRandomFecruTokenForUser(Principal user) throws Exception {
        // authorizedBy replaces the principal the random builder already resolved from its random
        // username.
        return createFecruTokenFrom(generateRandomTokenBuilder().authorizedBy(user).build());
    }

    public FecruServiceProviderToken createFecruTokenFrom(ServiceProviderToken serviceProviderToken) throws Exception {
        // The frozen clock is passed in place of a real one, so converted tokens can be compared
        // across runs.
        return FecruServiceProviderTokenStore.convertToFecruServiceProviderToken(serviceProviderToken, serializer, clockFrozenAt1000);
    }

    /**
     * Each call draws one boolean, which chooses an access token or a request token, and several
     * ints from the shared Random. Creation and session times are the current time plus 0 to 999
     * ms. The consumer passes through FecruConsumer and back via toConsumer before being set on
     * the token.
     */
    public ServiceProviderToken.ServiceProviderTokenBuilder generateRandomTokenBuilderWithToken(final String token) throws Exception {
        return generateTokenBuilder(
                random.nextBoolean(),
                token,
                "token_secret" + UUID.randomUUID(),
                generateFecruConsumer("consumer_key_" + UUID.randomUUID(), "consumer_name_" + UUID.randomUUID(), keyPairGenerator.generateKeyPair().getPublic()).toConsumer(),
                ImmutableMap.of(
                        "key1", UUID.randomUUID().toString(),
                        "key2", UUID.randomUUID().toString()
                ),
                "username_" + UUID.randomUUID(),
                "verifier_" + UUID.randomUUID(),
                System.currentTimeMillis() + random.nextInt(1000),
                (long) random.nextInt(1000),
                "http://callback." + UUID.randomUUID(),
                randomEnum(ServiceProviderToken.Version.class),
                                 ServiceProviderToken.Session.newSession("handle_" + UUID.randomUUID())
                                         .creationTime(System.currentTimeMillis() + random.nextInt(1000))
                                         .lastRenewalTime(System.currentTimeMillis() + random.nextInt(1000))
                                         .timeToLive(random.nextInt(1000))
                                         .build()
        );
    }

    public ServiceProviderToken.ServiceProviderTokenBuilder generateRandomTokenBuilder() throws Exception {
        // The token key gets a UUID so that separate calls do not overwrite each other in a store.
        return generateRandomTokenBuilderWithToken("token_" + UUID.randomUUID());
    }

    /**
     * Times and time-to-live are full-range random longs, possibly negative, so callers are
     * expected to override the ones they rely on, as the store test does with lastRenewalTime and
     * timeToLive.
     */
    public ServiceProviderToken.Session.Builder generateSession(){
        return ServiceProviderToken.Session.newSession("handle_" + UUID.randomUUID())
                .creationTime(random.nextLong())
                .lastRenewalTime(random.nextLong())
                .timeToLive(random.nextLong());
    }

    /**
     * A null argument leaves that builder field at its default rather than clearing it. A
     * malformed urlCallback makes the URI constructor throw URISyntaxException.
     */
    public ServiceProviderToken.ServiceProviderTokenBuilder generateTokenBuilder(final boolean isAccessToken,
                                                                                 final String token,
                                                                                 final String tokenSecret,
                                                                                 final Consumer consumer,
                                                                                 final Map<String, String> properties,
                                                                                 final String username,
                                                                                 final String verifier,
                                                                                 final Long creationTime,
                                                                                 final Long timeToLive,
                                                                                 final String urlCallback,
                                                                                 final ServiceProviderToken.Version version,
                                                                                 final ServiceProviderToken.Session session) throws Exception {
        ServiceProviderToken.ServiceProviderTokenBuilder serviceProviderTokenBuilder;
        // The flag decides the token type, and it can only be fixed at construction, before any
        // other field is set.
        if (isAccessToken) {
            serviceProviderTokenBuilder = ServiceProviderToken.newAccessToken(token);
        } else {
            serviceProviderTokenBuilder = ServiceProviderToken.newRequestToken(token);
        }

        if (tokenSecret != null) {
            serviceProviderTokenBuilder.tokenSecret(tokenSecret);
        }

        if (consumer != null) {
            serviceProviderTokenBuilder.consumer(consumer);
        }

        if (properties != null) {
            serviceProviderTokenBuilder.properties(properties);
        }

        if (username != null) {
            // The username is turned into a Principal through the injected resolver, so what ends
            // up as the user depends on that function.
            serviceProviderTokenBuilder.authorizedBy(principalResolver.apply(username));
        }

        if (verifier != null) {
            serviceProviderTokenBuilder.verifier(verifier);
        }

        if (creationTime != null) {
            serviceProviderTokenBuilder.creationTime(creationTime);
        }

        if (timeToLive != null) {
            serviceProviderTokenBuilder.timeToLive(timeToLive);
        }

        if (urlCallback != null) {
            serviceProviderTokenBuilder.callback(new URI(urlCallback));
        }

        if (version != null) {
            serviceProviderTokenBuilder.version(version);
        }

        if (session != null) {
            serviceProviderTokenBuilder.session(session);
        }

        return serviceProviderTokenBuilder;
    }


}
