/*
 * Pins down the ordering of reviewer search results, which mix groups and users. The cases show
 * that the order follows the displayed name, not the username or the kind of result.
 */
package com.atlassian.crucible.spi.services;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for {@link ReviewerSearchResult}
 *
 */
public class ReviewerSearchResultTest {

    @Test
    public void testCompareTwoGroups() {
        ReviewerSearchResult green = new ReviewerSearchResult(new ReviewerSearchResult.GroupResult("The Green Group"));
        ReviewerSearchResult yellow = new ReviewerSearchResult(new ReviewerSearchResult.GroupResult("Greeting yellow"));

        Assert.assertThat(green.compareTo(yellow), Matchers.greaterThan(0));
    }

    @Test
    public void testCompareTwoUsers_ensureItComparesDisplayNames() {
        ReviewerSearchResult green = new ReviewerSearchResult(new ReviewerSearchResult.UserResult(1, "green", "The Green User", null));
        ReviewerSearchResult yellow = new ReviewerSearchResult(new ReviewerSearchResult.UserResult(1, "yellow", "Greeting yellow", null));

        // The usernames "green" and "yellow" would sort the other way, so a positive result shows
        // that the display names "The Green User" and "Greeting yellow" decide the order.
        Assert.assertThat(green.compareTo(yellow), Matchers.greaterThan(0));

        ReviewerSearchResult green2 = new ReviewerSearchResult(new ReviewerSearchResult.UserResult(1, "green", "green", null));
        ReviewerSearchResult yellow2 = new ReviewerSearchResult(new ReviewerSearchResult.UserResult(1, "yellow", "yellow", null));

        Assert.assertThat(green2.compareTo(yellow2), Matchers.lessThan(0));
    }


    @Test
    public void testCompareUserAndGroup() {
        ReviewerSearchResult  greenGroup =  new ReviewerSearchResult(new ReviewerSearchResult.GroupResult("green"));
        ReviewerSearchResult yellowUser = new ReviewerSearchResult(new ReviewerSearchResult.UserResult(1, "yellow", "yellow", null));

        // Together with the next pair, where the user comes first, this shows that groups and
        // users are not sorted by kind first: "green" precedes "yellow" either way.
        Assert.assertThat(greenGroup.compareTo(yellowUser), Matchers.lessThan(0));

        ReviewerSearchResult  greenUser =  new ReviewerSearchResult(new ReviewerSearchResult.UserResult(1, "green", "green", null));
        ReviewerSearchResult yellowGroup = new ReviewerSearchResult(new ReviewerSearchResult.GroupResult("yellow"));

        Assert.assertThat(greenUser.compareTo(yellowGroup), Matchers.lessThan(0));
    }
}
