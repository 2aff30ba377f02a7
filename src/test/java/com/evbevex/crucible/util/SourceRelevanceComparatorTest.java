/*
 * Unit tests for SourceRelevanceComparator, which orders sources by a numeric relevance rank and
 * then by name. The tests fix the rank scale: 1 for the primary source, 2 for the review's default
 * source, 3 for the project's default repository, 4 for any project content root, 5 for a recently
 * visited name and 6 for everything else. compare must return the difference of the two ranks and,
 * when ranks tie, fall back to a case-insensitive comparison of names.
 */
package com.evbevex.crucible.util;

import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.fisheye.model.ContentRoot;
import com.google.common.collect.Sets;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.lessThan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class SourceRelevanceComparatorTest {

  /**
   * Mocks shared by every test and rebuilt in setUp; the comparator gets only the patch, so the
   * review and project must be reachable through patch, then review, then project.
   */
  private Project project;
  private Review review;
  private Patch patch;
  private Source primarySource;

  @Before
  public void setUp() {
    project = mock(Project.class);
    // The project's default repository is stubbed to null so that no name ranks 3 unless a test
    // restubs it, as testRankWithProjectRepository does.
    when(project.getDefaultRepositoryName()).thenReturn(null);

    review = mock(Review.class);
    when(review.getProject()).thenReturn(project);
    patch = mock(Patch.class);
    when(patch.getReview()).thenReturn(review);

    // The primary source is matched by its name, so stubbing getName is what lets the string
    // primarySource rank 1.
    primarySource = mock(Source.class);
    when(primarySource.getName()).thenReturn("primarySource");
  }

  @Test
  public void testRankWithPrimarySource() throws Exception {
    // With no recently visited names and no other defaults stubbed, only the primary source's name
    // stands out, and any other name falls to the last rank, 6.
    final SourceRelevanceComparator comparator = new SourceRelevanceComparator(patch, primarySource, null);

    assertEquals("Primary source should have rank 1", 1, comparator.rank("primarySource"));
    assertEquals("Non-primary source should have rank 6", 6, comparator.rank("someSource"));
  }

  @Test
  public void testRankWithReviewRepository() throws Exception {
    // Only this test stubs the review's default source; elsewhere the mock returns Mockito's null
    // default for it.
    when(review.getDefaultSource()).thenReturn("defaultReviewSource");

    final SourceRelevanceComparator comparator = new SourceRelevanceComparator(patch, primarySource, null);

    assertEquals("Review default source should have rank 2", 2, comparator.rank("defaultReviewSource"));
    assertEquals("Non-review default source should have rank 6", 6, comparator.rank("someSource"));
  }

  @Test
  public void testRankWithProjectRepository() throws Exception {
    when(project.getDefaultRepositoryName()).thenReturn("defaultProjectRepository");

    final SourceRelevanceComparator comparator = new SourceRelevanceComparator(patch, primarySource, null);

    assertEquals("Project default source should have rank 3", 3, comparator.rank("defaultProjectRepository"));
    assertEquals("Non-project default source should have rank 6", 6, comparator.rank("someSource"));
  }

  @Test
  public void testRankWithProjectContentRoots() throws Exception {
    // Three roots at different depths, from / down to /abc/def, all expect the same rank 4, so the
    // root path does not affect the rank.
    when(project.getContentRoots()).thenReturn(Sets.newHashSet(new ContentRoot(project, "contentRoot1", "/"),
                                                               new ContentRoot(project, "contentRoot2", "/abc"),
                                                               new ContentRoot(project, "contentRoot3", "/abc/def")));

    final SourceRelevanceComparator comparator = new SourceRelevanceComparator(patch, primarySource, null);

    assertEquals("Project content root source should have rank 4", 4, comparator.rank("contentRoot1"));
    assertEquals("Project content root source should have rank 4", 4, comparator.rank("contentRoot2"));
    assertEquals("Project content root source should have rank 4", 4, comparator.rank("contentRoot3"));
    assertEquals("Non-project content root source should have rank 6", 6, comparator.rank("someSource"));
  }

  @Test
  public void testRankWithRecentlyVisitedRepositories() throws Exception {
    // Recently visited names are passed in as plain strings, unlike the other ranking inputs,
    // which the comparator reads from the model mocks.
    final SourceRelevanceComparator comparator = new SourceRelevanceComparator(patch,
                                                                               primarySource,
                                                                               Sets.newHashSet("recentlyVisitedOne",
                                                                                               "recentlyVisitedTwo"));

    assertEquals("Recently visited source should have rank 5", 5, comparator.rank("recentlyVisitedOne"));
    assertEquals("Recently visited source should have rank 5", 5, comparator.rank("recentlyVisitedTwo"));
    assertEquals("Not recently visited source should have rank 6", 6, comparator.rank("someSource"));
  }

  @Test
  public void testCompareSourcesWithDifferentRanks() throws Exception {
    final SourceRelevanceComparator comparator = new SourceRelevanceComparator(patch,
                                                                               primarySource,
                                                                               Sets.newHashSet("recentlyVisitedOne",
                                                                                               "recentlyVisitedTwo"));

    // This local mock hides the field of the same name; it still ranks 1 because the comparator
    // matches the primary source by the name primarySource, not by object identity.
    final Source primarySource = mock(Source.class);
    when(primarySource.getName()).thenReturn("primarySource");
    final Source recentlyVisitedTwo = mock(Source.class);
    when(recentlyVisitedTwo.getName()).thenReturn("recentlyVisitedTwo");

    // Ranks 1 and 5 give 1 - 5 = -4, so the primary source sorts ahead; swapping the arguments
    // gives 4.
    assertEquals("The compare method should subtract ranks", 1 - 5,
                 comparator.compare(primarySource, recentlyVisitedTwo));
    assertEquals("The compare method should subtract ranks", 5 - 1,
                 comparator.compare(recentlyVisitedTwo, primarySource));
    // The same object on both sides has a rank difference of 0 and an equal name, so the result is
    // 0.
    assertEquals("The compare method should return 0 for identical objects", 0,
                 comparator.compare(primarySource, primarySource));
  }

  @Test
  public void testCompareSourcesWithEqualRank() throws Exception {
    final SourceRelevanceComparator comparator = new SourceRelevanceComparator(patch,
                                                                               primarySource,
                                                                               Sets.newHashSet("recentlyVisitedOne",
                                                                                               "recentlyVisitedTwo"));

    final Source recentlyVisitedOne = mock(Source.class);
    when(recentlyVisitedOne.getName()).thenReturn("recentlyVisitedOne");
    final Source recentlyVisitedTwo = mock(Source.class);
    when(recentlyVisitedTwo.getName()).thenReturn("recentlyVisitedTwo");

    // Both names rank 5, so the assertions below exercise only the name tiebreak.
    assertThat("Expected equal ranks",
               comparator.rank("recentlyVisitedOne"),
               equalTo(comparator.rank("recentlyVisitedTwo")));

    // Compared without case, recentlyvisitedone precedes recentlyvisitedtwo because o comes before
    // t, so the result is negative.
    assertThat("The compare method should compare names for equal ranks",
               comparator.compare(recentlyVisitedOne, recentlyVisitedTwo),
               lessThan(0));
    assertThat("The compare method should compare names for equal ranks",
               comparator.compare(recentlyVisitedTwo, recentlyVisitedOne),
               greaterThan(0));
  }

  @Test
  public void testCompareSourcesWithEqualRankCaseInsensitive() throws Exception {
    // With no primary source and no recently visited names, all three sources share rank 6, so
    // every result here comes from names alone.
    final SourceRelevanceComparator comparator = new SourceRelevanceComparator(patch,
                                                                               null,
                                                                               null);

    final Source sourceAbc = mock(Source.class);
    when(sourceAbc.getName()).thenReturn("source_abc");
    final Source sourceDefUppercase = mock(Source.class);
    when(sourceDefUppercase.getName()).thenReturn("SOURCE_DEF");
    final Source sourceDefLowercase = mock(Source.class);
    when(sourceDefLowercase.getName()).thenReturn("source_def");

    // Case-insensitively, source_abc precedes SOURCE_DEF because abc comes before def; a
    // case-sensitive comparison would put uppercase S (code 83) before lowercase s (115) and give
    // a positive result instead.
    assertThat("The source name should be compared case insensitive",
               comparator.compare(sourceAbc, sourceDefUppercase),
               lessThan(0));
    assertThat("The source name should be compared case insensitive",
               comparator.compare(sourceDefUppercase, sourceAbc),
               greaterThan(0));
    // Names differing only in case must compare as 0, which a sorted set using this comparator
    // would treat as the same element.
    assertThat("The same source name written in different letter case should be equal",
               comparator.compare(sourceDefUppercase, sourceDefLowercase),
               equalTo(0));
  }

}
