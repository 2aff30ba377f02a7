/*
 * Loads pre-migration OAuth rows into cru_repository_property from a text file holding one row per
 * line, so upgrade tests can start from legacy data. Each line is split into five comma-separated
 * fields and the surrounding quotes are stripped. The row is then inserted through one reused
 * prepared statement, with the value column bound as a CLOB on Oracle.
 */
package com.evbevex.crucible.hibernate.upgrade.oauth;

import com.evbevex.fisheye.logging.Logs;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;

public class MigrateOAuthTestUtil {
    private static final Logger log = Logs.loggerFor(MigrateOAuthTestUtil.class);
    private final Connection connection;
    /**
     * Chooses how the fifth column is bound: as a CLOB through a LobCreator on Oracle, as a plain
     * string elsewhere.
     */
    private final boolean isOracle;

    MigrateOAuthTestUtil(Connection connection, boolean isOracle) {
        this.connection = connection;
        this.isOracle = isOracle;
    }


    void insertBeforeData(String pathToDataBefore) throws IOException, SQLException {
        String path = new File(pathToDataBefore).getAbsolutePath();
        Stream<String> dataCsv = Files.lines(Paths.get(path));

        // Kept in an AtomicInteger because the forEach lambda cannot update a local int; it counts
        // only rows that executed without error.
        AtomicInteger i = new AtomicInteger(0);
        log.info("About to insert old OAUTH data to plugin settings store...");
        String insert = "INSERT INTO cru_repository_property (cru_repo_prop_id,cru_repository,cru_property_name,cru_repo_prop_hash,cru_value) VALUES (?,?,?,?,?)";
        try (PreparedStatement statement = connection.prepareStatement(insert)) {
            // Matches a comma only when an even number of double quotes follows it to the end of
            // the line, that is, when the comma is outside quotes. For 1,"r","p","h","a,b" the
            // comma inside "a,b" has one quote after it and is not split, giving five fields.
            Pattern csvWithQuotedStrings = Pattern.compile(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
            dataCsv.forEach(data -> {
                // Turns each literal backslash-n pair into a real newline before splitting, so
                // stored values can span lines while the file keeps one row per line.
                String dataWihProperEndOfLine = data.replaceAll("\\\\n", "\n");
                List<String> insertData = Lists.newArrayList(Splitter.on(csvWithQuotedStrings).split(dataWihProperEndOfLine));
                // Field 0 must parse as an integer id; fewer than five fields throws
                // IndexOutOfBoundsException, and any extra fields are ignored.
                int id = Integer.parseInt(insertData.get(0));
                // trimFrom strips only leading and trailing double quotes, leaving any inside the
                // value.
                String cru_repository = CharMatcher.is('\"').trimFrom(insertData.get(1));
                String cru_property_name = CharMatcher.is('\"').trimFrom(insertData.get(2));
                String cru_repo_prop_hash = CharMatcher.is('\"').trimFrom(insertData.get(3));
                String cru_value = CharMatcher.is('\"').trimFrom(insertData.get(4));

                // A LobCreator is made for each row and closed once that row has executed.
                try (LobCreator lobCreator = new DefaultLobHandler().getLobCreator()) {
                    statement.setInt(1, id);
                    statement.setString(2, cru_repository);
                    statement.setString(3, cru_property_name);
                    statement.setString(4, cru_repo_prop_hash);
                    if (isOracle) {
                        lobCreator.setClobAsString(statement, 5, cru_value);
                    } else {
                        statement.setString(5, cru_value);
                    }
                    statement.executeUpdate();
                    i.incrementAndGet();
                } catch (SQLException sqlException) {
                    log.error("Error occurred when executing: " + insert + " for " + id + ", " + cru_repository + ", " + cru_property_name + ", " + cru_repo_prop_hash + ", " + cru_value);
                    // SQLException is checked, so it is wrapped unchecked to leave the lambda;
                    // after the failing row is logged, the remaining lines are not processed.
                    throw Throwables.propagate(sqlException);
                }
            });
        }
        log.info("...done inserting " + i.get() + " rows to plugin settings store.");

    }
}
