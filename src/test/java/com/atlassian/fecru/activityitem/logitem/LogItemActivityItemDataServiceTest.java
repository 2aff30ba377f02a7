/*
 * Tests LogItemActivityItemDataService, which is built from a review service, review and log item
 * managers, and a list of LogItemConverter instances. The constructor must reject converter lists
 * where two converters share a type or an action. list() must reject criteria without a review
 * perm id, deny callers lacking view permission, and otherwise look up the review, query the log
 * item manager with the review's id and the converters' actions, and convert each returned
 * LogItem. Converters come from the create helper, which fixes a type, an action set and an
 * optional conversion function.
 */
package com.atlassian.fecru.activityitem.logitem;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.crucible.spi.services.ReviewService;
import com.atlassian.fecru.activityitem.ActivityItemData;
import com.atlassian.fecru.activityitem.ActivityItemDataService;
import com.atlassian.fecru.activityitem.ActivityItemSearchCriteria;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.LogItemManager;
import com.evbevex.crucible.model.managers.LogItemSearchCriteria;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.ZonedDateTime;
import java.util.Set;
import java.util.function.Function;

import org.hamcrest.MatcherAssert;
import org.hamcrest.collection.IsIterableWithSize;
import org.hamcrest.core.IsCollectionContaining;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class LogItemActivityItemDataServiceTest {
    private ReviewService reviewServiceMock;
    private ReviewManager reviewManagerMock;
    private LogItemManager logItemManagerMock;
    private LogItemActivityItemDataService logItemActivityItemDataService;

    @Before
    public void setUp() {
        reviewServiceMock = mock(ReviewService.class);
        reviewManagerMock = mock(ReviewManager.class);
        logItemManagerMock = mock(LogItemManager.class);
        // The only real conversion function; it builds a REVIEW_CREATED item from the log item's
        // id with a fixed user and the current time.
        Function<LogItem, ActivityItemData> convertFunction1 = logItem -> new ActivityItemData.ActivityItemDataBuilder(ActivityItemDataService.Type.REVIEW_CREATED)
            .id(logItem.getId())
            .user(new UserData("magic"))
            .created(ZonedDateTime.now())
            .build();

        // Only this converter gets a function, because the log item returned in testList carries
        // action "action1"; the others keep a null function.
        LogItemConverter logItemConverter1 = create(ActivityItemDataService.Type.REVIEW_CREATED, ImmutableSet.of("action1"), convertFunction1);
        LogItemConverter logItemConverter2 = create(ActivityItemDataService.Type.REVIEW_STATE_CHANGE, ImmutableSet.of("action2"), null);
        LogItemConverter logItemConverter3 = create(ActivityItemDataService.Type.REVIEW_COMPLETED, ImmutableSet.of("action3", "action4"), null);

        logItemActivityItemDataService = new LogItemActivityItemDataService(reviewServiceMock, reviewManagerMock, logItemManagerMock, ImmutableList.of(logItemConverter1, logItemConverter2, logItemConverter3));
    }

    @Test
    public void testCreationLegalParams() throws Exception {
        LogItemConverter logItemConverter1 = create(ActivityItemDataService.Type.REVIEW_CREATED, ImmutableSet.of("action1"),null);
        LogItemConverter logItemConverter2 = create(ActivityItemDataService.Type.REVIEW_STATE_CHANGE, ImmutableSet.of("action2"),null);
        LogItemConverter logItemConverter3 = create(ActivityItemDataService.Type.REVIEW_COMPLETED, ImmutableSet.of("action3", "action4"),null);

        new LogItemActivityItemDataService(reviewServiceMock, reviewManagerMock, logItemManagerMock, ImmutableList.of(logItemConverter1, logItemConverter2, logItemConverter3));
        // Passes as long as the constructor accepts three distinct types with disjoint action sets
        // without throwing.
        assertTrue(true);
    }

    @Test(expected = IllegalStateException.class)
    public void testCreationWithMultipleConvertersForSameType() throws Exception {
        LogItemConverter logItemConverter1 = create(ActivityItemDataService.Type.REVIEW_CREATED, ImmutableSet.of("action1"),null);
        LogItemConverter logItemConverter2 = create(ActivityItemDataService.Type.REVIEW_STATE_CHANGE, ImmutableSet.of("action2"),null);
        // Reuses REVIEW_STATE_CHANGE, so two converters claim the same type and construction must
        // fail.
        LogItemConverter logItemConverter3 = create(ActivityItemDataService.Type.REVIEW_STATE_CHANGE, ImmutableSet.of("action3"),null);

        new LogItemActivityItemDataService(reviewServiceMock, reviewManagerMock, logItemManagerMock, ImmutableList.of(logItemConverter1, logItemConverter2, logItemConverter3));
    }

    @Test(expected = IllegalStateException.class)
    public void testCreationWithMultipleConvertersForSameAction() throws Exception {
        LogItemConverter logItemConverter1 = create(ActivityItemDataService.Type.REVIEW_CREATED, ImmutableSet.of("action1"),null);
        LogItemConverter logItemConverter2 = create(ActivityItemDataService.Type.REVIEW_STATE_CHANGE, ImmutableSet.of("action2"),null);
        // Types are all distinct, but "action2" is claimed by both converter2 and converter3,
        // which must also be rejected.
        LogItemConverter logItemConverter3 = create(ActivityItemDataService.Type.REVIEW_COMPLETED, ImmutableSet.of("action2", "action3"),null);

        new LogItemActivityItemDataService(reviewServiceMock, reviewManagerMock, logItemManagerMock, ImmutableList.of(logItemConverter1, logItemConverter2, logItemConverter3));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testListNoReviewPermIdFails() throws Exception {
        // Criteria created with null have no review perm id, so list must fail before any
        // permission or manager call.
        logItemActivityItemDataService.list(ActivityItemSearchCriteria.create(null), PageRequest.createDefault());
    }

    @Test(expected = NotPermittedException.class)
    public void testListNoViewPermission() throws Exception {
        // The stub matches by PermId equality, so the service must ask about the view action on a
        // PermId equal to "CR-1".
        when(reviewServiceMock.hasPermission(new PermId("CR-1"), UserActionManager.ACTION_VIEW)).thenReturn(false);
        logItemActivityItemDataService.list(ActivityItemSearchCriteria.create("CR-1"), PageRequest.createDefault());
    }

    @Test
    public void testList() throws Exception {
        int reviewId = 10;
        FecruUser user = new FecruUser(100, null);

        when(reviewServiceMock.hasPermission(new PermId("CR-1"), UserActionManager.ACTION_VIEW)).thenReturn(true);
        // An anonymous Review overriding only getId, so the service sees review id 10 for "CR-1".
        when(reviewManagerMock.getReviewByPermaId("CR-1")).thenReturn(new Review() {
            @Override
            public Integer getId() {
                return reviewId;
            }
        });

        // Captures the criteria the service passes to getLogItems so the review ids and actions
        // can be checked afterwards.
        ArgumentCaptor<LogItemSearchCriteria> logItemSearchCriteriaArgumentCaptor = ArgumentCaptor.forClass(LogItemSearchCriteria.class);
        // Action "action1" routes this item to the converter holding the real function; review id
        // 10 matches the stubbed review.
        LogItem logItem = new LogItem("action1", reviewId, user, "entityString", 200, "oldValue", "newValue");
        logItem.setId(99);
        when(logItemManagerMock.getLogItems(logItemSearchCriteriaArgumentCaptor.capture())).thenReturn(ImmutableList.of(logItem));

        Page<ActivityItemData> pageResult = logItemActivityItemDataService.list(ActivityItemSearchCriteria.create("CR-1"), PageRequest.createDefault());
        // One log item in, one activity item out.
        MatcherAssert.assertThat(pageResult.getValues(), IsIterableWithSize.iterableWithSize(1));
        // hasItems checks only that 10 is among the review ids, not that it is the only one.
        MatcherAssert.assertThat(logItemSearchCriteriaArgumentCaptor.getValue().getReviewIds(), IsCollectionContaining.hasItems(reviewId));
        // The queried actions must include "action1" from the registered converters; the other
        // converters' actions may also be present.
        MatcherAssert.assertThat(logItemSearchCriteriaArgumentCaptor.getValue().getActions(), IsCollectionContaining.hasItems("action1"));
    }

    /**
     * Builds a converter that reports the given type and actions and delegates apply to the given
     * function; a null function is fine as long as apply is never called on that converter.
     */
    private LogItemConverter create(ActivityItemDataService.Type type, Set<String> actions, Function<LogItem, ActivityItemData> function) {
        return new LogItemConverter() {
            @Override
            public ActivityItemDataService.Type type() {
                return type;
            }

            @Override
            public Set<String> actions() {
                return actions;
            }

            @Override
            public ActivityItemData apply(LogItem logItem) {
                return function.apply(logItem);
            }
        };
    }
}
