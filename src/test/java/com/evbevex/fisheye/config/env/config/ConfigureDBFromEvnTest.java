/*
 * Tests the fluent database builder, which writes a DatabaseType with a connection element into a
 * config. A builder is bound to one config in setUp, and each chain of setters ends with
 * configure(). The tests cover an unknown type name, a first PostgreSQL setup, and a second call
 * on the same config that switches it to Oracle.
 */
package com.evbevex.fisheye.config.env.config;

import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.ConnectionType;
import com.evbevex.fisheye.config1.DatabaseType;

import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.IsNot.not;
import static org.junit.Assert.assertThat;

public class ConfigureDBFromEvnTest {

    private ConfigureDBFromEvn.ConfigureDB configureDB;
    private ConfigDocument.Config config;

    @Before
    public void setUp() {
        config = ConfigDocument.Config.Factory.newInstance();
        configureDB = new ConfigureDBFromEvn.ConfigureDB(config);
    }

    /**
     * Every value except the type is well formed, so the expected IllegalArgumentException is tied
     * to the unknown type name.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testConfigureDBWrongDBType() {
        //when
        configureDB.
                dbType("unexisting").
                dbHost("host").
                dbPort(8080).
                dbName("name").
                dbUser("user").
                dbPassword("password").
                minPoolSize(5).
                maxPoolSize(20).
                configure();
    }

    /**
     * The config starts with no database element, so configure() has to create both the database
     * and its connection element.
     */
    @Test
    public void testConfigureDBNoDBConfigPostgresAdded() {
        //when
        assertThat(config.isSetDatabase(), equalTo(false));

        configureDB.
                dbType("postgresql").
                dbHost("host").
                dbPort(5555).
                dbName("dbname").
                dbUser("dbuser").
                dbPassword("dbpassword").
                minPoolSize(10).
                maxPoolSize(30).
                configure();

        //then
        assertThat(config.isSetDatabase(), equalTo(true));

        DatabaseType databaseType = config.getDatabase();
        assertThat(databaseType.getType(), equalTo(DatabaseType.Type.POSTGRESQL));

        ConnectionType connectionType = databaseType.getConnection();
        assertThat(connectionType, is(not(nullValue())));
        // The dialect and driver come from the type name alone; none of the chained values feed
        // into them.
        assertThat(connectionType.getDialect(), equalTo("org.hibernate.dialect.PostgreSQLDialect"));
        assertThat(connectionType.getDriver(), equalTo("org.postgresql.Driver"));
        assertThat(connectionType.getJdbcurl(), equalTo("jdbc:postgresql://host:5555/dbname"));
        assertThat(connectionType.getUsername(), equalTo("dbuser"));
        assertThat(connectionType.getPassword(), equalTo("dbpassword"));
        // Pool sizes are set as ints but read back as BigInteger, so the expected values are
        // wrapped with BigInteger.valueOf.
        assertThat(connectionType.getMinPoolSize(), equalTo(BigInteger.valueOf(10)));
        assertThat(connectionType.getMaxPoolSize(), equalTo(BigInteger.valueOf(30)));
    }

    /**
     * Reuses one builder and one config for two configure() calls, to check that the second call
     * replaces the first setup.
     */
    @Test
    public void testConfigureDBPostgresReconfiguredToOracle() {
        //when
        assertThat(config.isSetDatabase(), equalTo(false));

        configureDB.
                dbType("postgresql").
                dbHost("host").
                dbPort(5555).
                dbName("dbname").
                dbUser("dbuser").
                dbPassword("dbpassword").
                minPoolSize(10).
                maxPoolSize(30).
                configure();

        //then
        assertThat(config.getDatabase().getType(), equalTo(DatabaseType.Type.POSTGRESQL));

        // Every setter is called again, so each Oracle value below can only come from this second
        // chain.
        configureDB.
                dbType("oracle").
                dbHost("host2").
                dbPort(6666).
                dbName("dbname2").
                dbUser("dbuser2").
                dbPassword("dbpassword2").
                minPoolSize(20).
                maxPoolSize(40).
                configure();

        //then
        ConnectionType connectionType = config.getDatabase().getConnection();
        assertThat(connectionType, is(not(nullValue())));
        // The Oracle dialect is a class inside the product, not a Hibernate one.
        assertThat(connectionType.getDialect(), equalTo("com.evbevex.crucible.hibernate.dialects.OracleLargeStringsDialect"));
        assertThat(connectionType.getDriver(), equalTo("oracle.jdbc.OracleDriver"));
        // Oracle uses a colon-separated thin URL: "host2", 6666 and "dbname2" give
        // jdbc:oracle:thin:@host2:6666:dbname2.
        assertThat(connectionType.getJdbcurl(), equalTo("jdbc:oracle:thin:@host2:6666:dbname2"));
        assertThat(connectionType.getUsername(), equalTo("dbuser2"));
        assertThat(connectionType.getPassword(), equalTo("dbpassword2"));
        assertThat(connectionType.getMinPoolSize(), equalTo(BigInteger.valueOf(20)));
        assertThat(connectionType.getMaxPoolSize(), equalTo(BigInteger.valueOf(40)));
    }

}
