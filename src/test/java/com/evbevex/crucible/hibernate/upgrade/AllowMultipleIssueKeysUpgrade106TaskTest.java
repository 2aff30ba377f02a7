/*
 * Checks that upgrading from schema 106 to 107 copies each review's single issue key into
 * cru_review_linked_issues. Five reviews are inserted at version 106: two share one key, one has
 * another key, one has a null key and one has an empty key. The test checks all five rows before
 * upgrading. Afterwards it expects exactly three linked-issue rows, for reviews 1 to 3. The tables
 * are dropped after each test so the next one starts empty.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DefaultDBControl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hamcrest.Matcher;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.beans.SamePropertyValuesAs.samePropertyValuesAs;
import static org.junit.Assert.assertThat;

@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class AllowMultipleIssueKeysUpgrade106TaskTest {
    @Autowired
    DataSource dataSource;
    /**
     * Recreated before each test; tearDown drops the tables it builds.
     */
    private DefaultDBControl dbControl;

    /**
     * One type value used for every inserted review; the test does not vary it.
     */
    private static final int REVIEW_TYPE = 1;

    @Before
    public void setup() throws Exception {
        final DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);
    }

    @After
    public void tearDown() throws Exception {
        // Dropping the tables here keeps schema and rows from this test out of later tests that
        // share the data source.
        UpgradeTestUtil.dropTables(dataSource);
    }

    @Test
    public void upgradeSomeReviews() throws Exception {
        // Creates the version 106 tables, where cru_review still has a single cru_issue_key column
        // to insert into.
        UpgradeTestUtil.createSchema(dbControl, 106);

        // an example of basic data - 4 reviews, some belonging to the same issue, one to another, and one with none
        // 5th has empty issue key, which is ignored
        addOldReview(1, REVIEW_TYPE, "First review", "jira-1");
        addOldReview(2, REVIEW_TYPE, "Second review", "jira-1");
        addOldReview(3, REVIEW_TYPE, "Third review", "jira-2");
        addOldReview(4, REVIEW_TYPE, "Review without issue key", null);
        addOldReview(5, REVIEW_TYPE, "Review with empty issue key - should be ignored", "");

        // ReviewIssueKey has no equals, so samePropertyValuesAs compares it with a row through its
        // public getters.
        Matcher<ReviewIssueKey> review1 = samePropertyValuesAs(new ReviewIssueKey(1, "jira-1"));
        Matcher<ReviewIssueKey> review2 = samePropertyValuesAs(new ReviewIssueKey(2, "jira-1"));
        Matcher<ReviewIssueKey> review3 = samePropertyValuesAs(new ReviewIssueKey(3, "jira-2"));

        // test pre-condition met
        List<ReviewIssueKey> issuesBefore = retrieveIssueKeysBeforeUpgrade();
        // All five rows exist before the upgrade, including review 4 with a null key and review 5
        // with an empty key.
        assertThat(issuesBefore, hasSize(5));
        assertThat(issuesBefore, hasItem(review1));
        assertThat(issuesBefore, hasItem(review2));
        assertThat(issuesBefore, hasItem(review3));

        // Runs the upgrade from 106 to 107, the task under test.
        dbControl.upgrade(107);

        List<ReviewIssueKey> issuesAfter = retrieveIssueKeysAfterUpgrade();
        // A size of three together with the three distinct matchers means the linked-issue table
        // holds exactly reviews 1 to 3, with no rows for review 4 or review 5.
        assertThat(issuesAfter, hasSize(3));
        assertThat(issuesAfter, hasItem(review1));
        assertThat(issuesAfter, hasItem(review2));
        assertThat(issuesAfter, hasItem(review3));
    }

    private void addOldReview(int reviewId, int reviewType, String reviewName,
                              String linkedIssueKey) throws SQLException {
        try (Connection con = dataSource.getConnection();
             PreparedStatement st = con
                     .prepareStatement("INSERT INTO cru_review (cru_review_id, cru_review_type, cru_name, cru_issue_key) VALUES (?, ?, ?, ?)")) {
            st.setInt(1, reviewId);
            st.setInt(2, reviewType);
            st.setString(3, reviewName);
            st.setString(4, linkedIssueKey);
            st.execute();
        }
    }

    /**
     * Reads from the old review table, so the precondition can be checked before the upgrade runs.
     */
    private List<ReviewIssueKey> retrieveIssueKeysBeforeUpgrade() throws SQLException {
        try (Connection con = dataSource.getConnection();
             Statement st = con.createStatement()) {

            List<ReviewIssueKey> result = new ArrayList<>();
            final ResultSet rs = st.executeQuery("SELECT cru_review_id, cru_issue_key FROM cru_review");
            while (rs.next()) {
                result.add(new ReviewIssueKey(rs.getInt(1), rs.getString(2)));
            }
            return result;
        }
    }

    /**
     * Same shape as the read above, but it reads the table that the upgrade fills.
     */
    private List<ReviewIssueKey> retrieveIssueKeysAfterUpgrade() throws SQLException {
        try (Connection con = dataSource.getConnection();
             Statement st = con.createStatement()) {

            List<ReviewIssueKey> result = new ArrayList<>();
            final ResultSet rs = st.executeQuery("SELECT cru_review_id, cru_issue_key FROM cru_review_linked_issues");
            while (rs.next()) {
                result.add(new ReviewIssueKey(rs.getInt(1), rs.getString(2)));
            }
            return result;
        }
    }

    /**
     * Public, with getters, because samePropertyValuesAs finds bean properties through its public
     * getters; the getters have no direct callers, so unused warnings are suppressed.
     */
    public static class ReviewIssueKey {
        private final Integer reviewId;
        private final String issueKey;

        /**
         * Private, but the enclosing test class can still call it.
         */
        private ReviewIssueKey(Integer reviewId, String issueKey) {
            this.reviewId = reviewId;
            this.issueKey = issueKey;
        }

        @SuppressWarnings("unused")
        public Integer getReviewId() {
            return reviewId;
        }

        @SuppressWarnings("unused")
        public String getIssueKey() {
            return issueKey;
        }
    }
}
