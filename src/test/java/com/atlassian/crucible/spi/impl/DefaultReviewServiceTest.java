/*
 * Unit tests for DefaultReviewService, built in setUp from one Mockito mock per collaborator plus
 * a DummyTxTemplate. Each test stubs the managers the service should consult, calls one service
 * method, then checks what reached the mocks through captors, verify calls or expected exceptions.
 * The tests cover custom-filter dates, patch removal, workflow transitions, completing reviews and
 * view-permission denial. Private helpers build mocked reviews, real patches and patch revisions
 * and wire up the stubs. prepareTransitionValidator also arms the ExpectedException rule, so it
 * must run before the service call it guards.
 */
package com.atlassian.crucible.spi.impl;

import com.atlassian.crucible.event.ReviewStateChangedEventImpl;
import com.atlassian.crucible.explorers.CrucibleChangeSetsHelperFactory;
import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.CustomFilterData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.crucible.workflow.ResultMessage;
import com.atlassian.crucible.workflow.ValidationResult;
import com.atlassian.crucible.workflow.WorkflowConditionValidationException;
import com.atlassian.crucible.workflow.api.WorkflowConditionValidator;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.review.ReviewLockManager;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.jira.JiraServerService;
import com.atlassian.fisheye.jira.issue.JiraIssueService;
import com.atlassian.fisheye.plugin.web.helpers.WikiRenderer;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.atlassian.fisheye.user.RecentlyVisitedManager;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.StoredPath;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.LogItemManager;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.SnippetManager;
import com.evbevex.crucible.model.managers.UnreadManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.revision.diff.parser.Parser;
import com.evbevex.crucible.revision.managers.ContentManager;
import com.evbevex.crucible.revision.source.PatchSource;
import com.evbevex.crucible.revision.source.SourceFactory;
import com.evbevex.crucible.util.PatchAnchorHelper;
import com.evbevex.crucible.view.reviewfilters.ReviewFilterDef;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyBoolean;
import static org.mockito.Matchers.anyObject;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.argThat;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.same;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultReviewServiceTest {
    /**
     * One StoredPath instance is shared by every CrucibleRevision built here, so revisions in a
     * test differ only by their revision string.
     */
    private static final StoredPath MOCK_STORED_PATH = new StoredPath();

    /**
     * Starts as none() so an unexpected exception fails the test; prepareTransitionValidator
     * replaces it with a matcher for WorkflowConditionValidationException.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    /**
     * Rebuilt in setUp for each test, so stubs and verifications never leak between tests.
     */
    private DefaultReviewService defaultReviewService;

    /**
     * A real DummyTxTemplate rather than a mock, passed as the first constructor argument.
     */
    private TxTemplate txTemplate;


    /**
     * Stubbed in setUp so every test runs as the user "testuser".
     */
    @Mock
    private EffectiveUserProvider effectiveUserProviderMock;

    @Mock
    private ProjectManager projectManagerMock;

    @Mock
    private UserManager userManagerMock;

    @Mock
    private UnreadManager unreadManagerMock;

    @Mock
    private SourceFactory sourceFactoryMock;

    @Mock
    private ContentManager contentManagerMock;

    @Mock
    private SnippetManager snippetManagerMock;

    @Mock
    private NotificationManager notificationManagerMock;

    @Mock
    private WikiRenderer rendererMock;

    /**
     * Stubbed only in the complete/uncomplete tests, to hand back a fresh ReviewData.Builder for
     * the looked-up review.
     */
    @Mock
    private SPIUtils spiUtilsMock;

    @Mock
    private SPIUserUtils spiUserUtilsMock;

    /**
     * Central to most tests: getReviewByPermaId is stubbed to return the test's review, and
     * getMatchingReviews is captured in the filter tests.
     */
    @Mock
    private ReviewManager reviewManagerMock;

    @Mock
    private JiraIssueService issueServiceMock;

    @Mock
    private JiraServerService jiraServerServiceMock;

    @Mock
    private CommitterUserMappingManager committerUserMappingManagerMock;

    @Mock
    private CommentManager commentManagerMock;

    /**
     * Checked with verify for ReviewStateChangedEventImpl publications in the transition tests.
     */
    @Mock
    private EventPublisher eventPublisherMock;

    @Mock
    private CrucibleChangeSetsHelperFactory crucibleChangeSetsHelperFactoryMock;

    @Mock
    private ReviewLockManager reviewLockManagerMock;

    @Mock
    private LogItemManager logManagerMock;

    /**
     * Supplies the patch from getPatchById; removePatchRevision is verified, or made to throw, in
     * the removal tests.
     */
    @Mock
    private PatchManager patchManager;

    @Mock
    private PatchAnchorHelper patchAnchorHelper;

    /**
     * canPrincipalDoAction is stubbed per test; unstubbed calls return the Mockito default of
     * false.
     */
    @Mock
    private PermissionManager permissionManager;

    /**
     * Only stubbed in prepareTransitionValidator, where it throws on every validateTransition
     * call.
     */
    @Mock
    private WorkflowConditionValidator workflowConditionValidator;

    @Mock
    private RecentlyVisitedManager recentlyVisitedManager;

    /**
     * Shared project mock that reviews return from getProject in createReview and the getPatches
     * tests.
     */
    @Mock
    private Project project;


    /**
     * Argument order must follow the DefaultReviewService constructor exactly; mocks of the same
     * type in the wrong slot would still compile.
     */
    @Before
    public void setUp() throws Exception {

        txTemplate = new DummyTxTemplate();

        defaultReviewService = new DefaultReviewService(txTemplate, effectiveUserProviderMock, projectManagerMock, userManagerMock, unreadManagerMock,
                sourceFactoryMock, contentManagerMock, snippetManagerMock, notificationManagerMock, rendererMock, spiUtilsMock,
                spiUserUtilsMock, reviewManagerMock, issueServiceMock, jiraServerServiceMock, committerUserMappingManagerMock,
                commentManagerMock, eventPublisherMock, crucibleChangeSetsHelperFactoryMock, reviewLockManagerMock, logManagerMock,
                permissionManager, patchManager, workflowConditionValidator, recentlyVisitedManager);

        // Stubbing after construction still takes effect, because the service only reaches the
        // mock when a test calls it.
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(new FecruUser("testuser"));

    }

    /**
     * The last two CustomFilterData arguments are the from and to dates in epoch milliseconds; the
     * test checks that both reach the ReviewFilterDef unchanged.
     */
    @Test
    public void testGetCustomFilterReviewsWithFromAndToDate() {
        CustomFilterData customFilterData = new CustomFilterData(null, null, null, null, null, null, false, false, false, null, 1363863913758L, 1363869913758L);
        defaultReviewService.getCustomFilterReviews(customFilterData, false);

        // The captor records the filter handed to getMatchingReviews, so its fields can be read
        // after the call; plain verify also requires exactly one such call.
        ArgumentCaptor<ReviewFilterDef> argument = ArgumentCaptor.forClass(ReviewFilterDef.class);
        verify(reviewManagerMock).getMatchingReviews(argument.capture(), anyString());
        assertThat(argument.getValue().fromDate, equalTo(1363863913758L));
        assertThat(argument.getValue().toDate, equalTo(1363869913758L));

    }

    /**
     * Passes 0L as the to date; the assertions require the 0 to be carried through as-is rather
     * than replaced.
     */
    @Test
    public void testGetCustomFilterReviewsWithFromDateOnly() {
        CustomFilterData customFilterData = new CustomFilterData(null, null, null, null, null, null, false, false, false, null, 1363863913758L, 0L);
        defaultReviewService.getCustomFilterReviews(customFilterData, false);
        ArgumentCaptor<ReviewFilterDef> argument = ArgumentCaptor.forClass(ReviewFilterDef.class);
        verify(reviewManagerMock).getMatchingReviews(argument.capture(), anyString());
        assertThat(argument.getValue().fromDate, equalTo(1363863913758L));
        assertThat(argument.getValue().toDate, equalTo(0L));
    }

    /**
     * Mirror of the previous case: from is 0L and to is set, and both must arrive unchanged.
     */
    @Test
    public void testGetCustomFilterReviewsWithToDateOnly() {
        CustomFilterData customFilterData = new CustomFilterData(null, null, null, null, null, null, false, false, false, null, 0L, 1363869913758L);

        defaultReviewService.getCustomFilterReviews(customFilterData, false);
        ArgumentCaptor<ReviewFilterDef> argument = ArgumentCaptor.forClass(ReviewFilterDef.class);
        verify(reviewManagerMock).getMatchingReviews(argument.capture(), anyString());
        assertThat(argument.getValue().fromDate, equalTo(0L));
        assertThat(argument.getValue().toDate, equalTo(1363869913758L));
    }

    /**
     * With both dates 0L the filter must still be built and passed on, with both fields left at 0.
     */
    @Test
    public void testGetCustomFilterReviewsWithNoDate() {
        CustomFilterData customFilterData = new CustomFilterData(null, null, null, null, null, null, false, false, false, null, 0L, 0L);
        defaultReviewService.getCustomFilterReviews(customFilterData, false);
        ArgumentCaptor<ReviewFilterDef> argument = ArgumentCaptor.forClass(ReviewFilterDef.class);
        verify(reviewManagerMock).getMatchingReviews(argument.capture(), anyString());
        assertThat(argument.getValue().fromDate, equalTo(0L));
        assertThat(argument.getValue().toDate, equalTo(0L));
    }

    /**
     * Patch 12 carries two revisions, "12:0:T" and "12:0:F", that map to the same
     * FileRevisionExtraInfo. Removal must remove only the "T" revision and mark the patch
     * unavailable.
     */
    @Test
    public void testRemovePatchFromReview() throws Exception {
        PermId<ReviewData> reviewId = new PermId<ReviewData>("PPP");
        FileRevisionExtraInfo frx = new FileRevisionExtraInfo();

        Review review = createReview(project);

        // createPatchRevision also stubs review.getFRX for each revision, which is why the review
        // must be the mock from createReview.
        CrucibleRevision rev1 = createPatchRevision(frx, review, 12, "12:0:T");
        CrucibleRevision rev2 = createPatchRevision(frx, review, 12, "12:0:F");

        PatchSource patchSource = mock(PatchSource.class);
        Patch patch = createPatch(review, 12, rev1, rev2);
        setRemovePatchExpectations(reviewId, review, patchSource, patch);
        // Broader than the helper's stub: any() matchers answer true whatever scheme, principal
        // and user are passed. The helper's stub only matches null for those three.
        when(permissionManager.canPrincipalDoAction(any(PermissionScheme.class), any(Principal.class), any(FecruUser.class), anyString(), any(Review.class))).thenReturn(true);


        // Test call
        defaultReviewService.removePatchFromReview(reviewId, patch.getId());
        // The Patch here is a real object, so this reads the flag the service itself changed.
        assertThat(patch.isAvailableForAdding(), is(false));

        // Verification
        verify(patchManager, times(1)).removePatchRevision(patchSource, frx, rev1);
        // never() makes the test fail if the "F" revision is also passed to removePatchRevision.
        verify(patchManager, Mockito.never()).removePatchRevision(patchSource, frx, rev2);
    }


    /**
     * A patch whose available flag is already false must be rejected with
     * IllegalArgumentException; here getPatchSource is stubbed to return null.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testRemovePatchFromReview_shouldNotRemoveAlreadyRemovedPatch() throws Exception {
        PermId<ReviewData> reviewId = new PermId<ReviewData>("PPP");
        Review review = createReview(project);
        final Patch patch = createPatch(review, 12);
        patch.setAvailableForAdding(false);

        setRemovePatchExpectations(reviewId, review, null, patch);


        // Test
        defaultReviewService.removePatchFromReview(reviewId, patch.getId());
    }

    /**
     * Builds the same two revisions inline instead of through createPatchRevision, then makes
     * removal of the first one fail. The IllegalStateException is expected to propagate out of
     * removePatchFromReview.
     */
    @Test(expected = IllegalStateException.class)
    public void testRemovePatchFromReview_shouldThrowOnUnremovableRevision() throws Exception {
        PermId<ReviewData> reviewId = new PermId<ReviewData>("PPP");
        Review review = createReview(project);


        FileRevisionExtraInfo frx = new FileRevisionExtraInfo();
        CrucibleRevision rev1 = new CrucibleRevision("PATCH:12", MOCK_STORED_PATH, "12:0:T", "a", new Date());
        CrucibleRevision rev2 = new CrucibleRevision("PATCH:12", MOCK_STORED_PATH, "12:0:F", "a", new Date());

        when(review.getFRX(rev1)).thenReturn(frx);
        when(review.getFRX(rev2)).thenReturn(frx);

        PatchSource patchSource = mock(PatchSource.class);
        Patch patch = createPatch(review, 12, rev1, rev2);

        setRemovePatchExpectations(reviewId, review, patchSource, patch);
        // The doThrow form stubs without invoking the method, which also works for void methods;
        // it only fires for these exact three arguments.
        doThrow(new IllegalStateException("Things went wrong")).when(patchManager).removePatchRevision(patchSource, frx, rev1);

        // Test
        defaultReviewService.removePatchFromReview(reviewId, patch.getId());
    }

    /**
     * The thrown exception must carry review id CR-5 and the single warn result; the
     * ExpectedException matcher armed in prepareTransitionValidator enforces this.
     */
    @Test
    public void testChangeStateTransitionValidatorFails_ExceptionIsThrown() throws Exception {
        PermId<ReviewData> data = new PermId<ReviewData>("CR-5");
        String action = "action:abandonReview";
        prepareTransitionValidator(data);


        defaultReviewService.changeState(data, "action:abandonReview");

    }

    /**
     * The Review is a spy, so getPermId can be stubbed while its other methods run real code. All
     * callers pass "CR-5", which matches the eq("CR-5") lookup stub below.
     */
    private void prepareTransitionValidator(PermId<ReviewData> data) {
        Review review = spy(new Review());
        review.setProject(mock(Project.class));

        when(review.getPermId()).thenReturn(data);
        // A warn-level result with empty message texts; the same instance is thrown by the
        // validator and expected by the matcher.
        ValidationResult conditionResult = ValidationResult.warn("some-key", new ResultMessage("", ""));

        when(reviewManagerMock.getReviewByPermaId(eq("CR-5"))).thenReturn(review);

        // anyObject/anyString/anyBoolean make the validator throw on every call, whatever review,
        // action or flag the service passes.
        doThrow(new WorkflowConditionValidationException(data, Collections.singletonList(conditionResult))).when(workflowConditionValidator).validateTransition(anyObject(), anyString(), anyObject(), anyBoolean());
        // Permission is granted for any arguments, so a permission refusal cannot be what ends the
        // call.
        when(permissionManager.canPrincipalDoAction(anyObject(), anyObject(), anyObject(), anyObject(), anyObject())).thenReturn(true);

        // Set last, but it must be set before the service call; once armed, the test passes only
        // if a matching exception escapes.
        expectedException.expect(
                new WorkflowConditionExceptionMatcher(data, Collections.singletonList(conditionResult)));
    }

    /**
     * Same setup as the changeState failure, applied to closing a review with a summary.
     */
    @Test
    public void testSummaryTransitionValidatorFails_ExceptionIsThrown() throws Exception {
        PermId<ReviewData> data = new PermId<ReviewData>("CR-5");
        String message = "message";
        prepareTransitionValidator(data);

        defaultReviewService.closeReviewWithSummary(data, "message");

    }

    /**
     * Uses prepareTransitionValidator like the failure tests, so the expectation armed there
     * applies to this call as well.
     */
    @Test
    public void testSummaryReview_TransitionValid_ReviewChangeEventPublished() throws Exception {
        PermId<ReviewData> data = new PermId<ReviewData>("CR-5");
        String action = "action:abandonReview";
        prepareTransitionValidator(data);

        defaultReviewService.closeReviewWithSummary(data, "action:abandonReview");
        verify(eventPublisherMock, times(1)).publish(argThat(instanceOf(ReviewStateChangedEventImpl.class)));
    }

    /**
     * Shares the prepared review, validator stub and armed expectation with
     * testChangeStateTransitionValidatorFails_ExceptionIsThrown.
     */
    @Test
    public void testChangeState_TransitionValid_ReviewChangeEventPublished() throws Exception {
        PermId<ReviewData> data = new PermId<ReviewData>("CR-5");
        String action = "action:abandonReview";
        prepareTransitionValidator(data);

        defaultReviewService.changeState(data, "action:abandonReview");
        verify(eventPublisherMock, times(1)).publish(argThat(instanceOf(ReviewStateChangedEventImpl.class)));
    }

    /**
     * Uses a real Review with a mocked project. Permission and lookup are stubbed for any
     * arguments, and the service must call completeReview once on that same review object with the
     * flag true.
     */
    @Test
    public void testCompleteReview_TransitionValid_ReviewChangeEventPublished() throws Exception {
        PermId<ReviewData> data = new PermId<ReviewData>("CR-5");
        Review review = new Review();
        Project project = mock(Project.class);
        review.setProject(project);
        when(permissionManager.canPrincipalDoAction(any(), any(), any(), anyString(), any())).thenReturn(true);
        when(reviewManagerMock.getReviewByPermaId(anyString())).thenReturn(review);
        // same(review) matches by identity, so the builder is only returned for the exact review
        // the lookup stub hands out.
        when(spiUtilsMock.applyToReviewBuilder(anyObject(), same(review))).thenReturn(new ReviewData.Builder());

        defaultReviewService.completeReview(data, true);
        verify(reviewManagerMock, times(1)).completeReview(same(review), any(), eq(true));
    }

    /**
     * Same arrangement as the previous test; passing false must reach completeReview as false.
     */
    @Test
    public void testUnCompleteReview_TransitionValid_ReviewChangeEventPublished() throws Exception {
        PermId<ReviewData> data = new PermId<ReviewData>("CR-5");
        Review review = new Review();
        Project project = mock(Project.class);
        review.setProject(project);
        when(permissionManager.canPrincipalDoAction(any(), any(), any(), anyString(), any())).thenReturn(true);
        when(reviewManagerMock.getReviewByPermaId(anyString())).thenReturn(review);
        when(spiUtilsMock.applyToReviewBuilder(anyObject(), same(review))).thenReturn(new ReviewData.Builder());

        defaultReviewService.completeReview(data, false);
        verify(reviewManagerMock, times(1)).completeReview(same(review), any(), eq(false));
    }

    /**
     * Viewing is explicitly denied for this review, so getReviewPatches must throw
     * NotPermittedException. The mocked review reports the shared project and perma id "1".
     */
    @Test(expected = NotPermittedException.class)
    public void testGetPatches_shouldFailIfUnauthorized() {
        final PermId<ReviewData> permId = new PermId<ReviewData>("1");
        final Review review = mock(Review.class);
        when(review.getProject()).thenReturn(project);
        when(review.getPermaId()).thenReturn(permId.getId());

        when(reviewManagerMock.getReviewByPermaId(anyString())).thenReturn(review);
        // Only ACTION_VIEW is stubbed; any other action already answers false by Mockito default.
        when(permissionManager.canPrincipalDoAction(any(PermissionScheme.class), any(Principal.class), any(FecruUser.class), eq(UserActionManager.ACTION_VIEW), eq(review))).thenReturn(false);

        defaultReviewService.getReviewPatches(permId);
    }

    /**
     * Same arrangement as the test above.
     */
    @Test(expected = NotPermittedException.class)
    public void testGetPatches_shouldFailIfUnauthorizedForReview() {
        final PermId<ReviewData> permId = new PermId<ReviewData>("1");
        final Review review = mock(Review.class);
        when(review.getProject()).thenReturn(project);
        when(review.getPermaId()).thenReturn(permId.getId());

        when(reviewManagerMock.getReviewByPermaId(anyString())).thenReturn(review);

        when(permissionManager.canPrincipalDoAction(any(PermissionScheme.class), any(Principal.class), any(FecruUser.class), eq(UserActionManager.ACTION_VIEW), eq(review))).thenReturn(false);

        defaultReviewService.getReviewPatches(permId);

    }

    /**
     * The permission stub uses literal nulls, so it only matches a call with null scheme,
     * principal and user, ACTION_MOD_FILES, and this exact review. Review, patch and source
     * lookups are keyed by the given ids.
     */
    private void setRemovePatchExpectations(PermId<ReviewData> reviewId, Review review, PatchSource patchSource, Patch patch) {
        when(permissionManager.canPrincipalDoAction(null, null, null, UserActionManager.ACTION_MOD_FILES, review)).thenReturn(true);
        when(reviewManagerMock.getReviewByPermaId(reviewId.getId())).thenReturn(review);
        when(patchManager.getPatchById(patch.getId())).thenReturn(patch);
        when(sourceFactoryMock.getPatchSource(patch.getId())).thenReturn(patchSource);
    }

    /**
     * Builds a real V2 patch marked available and linked to the review; with no revisions passed,
     * the file revision list is empty.
     */
    private Patch createPatch(Review review, int patchId, CrucibleRevision... revs) {
        Patch patch = new Patch(Parser.ParserVersion.V2);
        patch.setId(patchId);
        patch.setAvailableForAdding(true);
        patch.setReview(review);
        patch.setFileRevisions(Lists.newArrayList(revs));
        return patch;
    }

    /**
     * The repository name is "PATCH:" plus the id, for example 12 gives "PATCH:12". review.getFRX
     * is stubbed for this exact revision, so the review must be a mock.
     */
    private CrucibleRevision createPatchRevision(FileRevisionExtraInfo frx, Review review, int patchId, String revision) {
        CrucibleRevision rev1 = new CrucibleRevision("PATCH:" + patchId, MOCK_STORED_PATH, revision, "a", new Date());
        when(review.getFRX(rev1)).thenReturn(frx);
        return rev1;
    }

    /**
     * The mocked review reports id 12 and the given project; every other method returns Mockito
     * defaults.
     */
    private Review createReview(Project project) {
        Review review = mock(Review.class);
        when(review.getId()).thenReturn(12);
        when(review.getProject()).thenReturn(project);
        return review;
    }

    /**
     * Matches a WorkflowConditionValidationException whose review id equals the expected one and
     * whose condition failures hold the expected results in any order.
     */
    public static class WorkflowConditionExceptionMatcher extends TypeSafeMatcher<WorkflowConditionValidationException> {
        private final Matcher<PermId<ReviewData>> expectedReviewId;
        private final Matcher<Iterable<? extends ValidationResult>> expectedResults;


        /**
         * Each expected result becomes an equalTo matcher; containsInAnyOrder also needs the
         * counts to agree, so one expected warn result means the exception must carry exactly that
         * one failure.
         */
        private WorkflowConditionExceptionMatcher(PermId<ReviewData> expectedReviewId, Collection<ValidationResult> expectedResults) {
            this.expectedReviewId = equalTo(expectedReviewId);
            this.expectedResults = containsInAnyOrder(expectedResults.stream().map(result -> equalTo(result)).collect(Collectors.toList()));
        }

        @Override
        protected boolean matchesSafely(WorkflowConditionValidationException item) {
            PermId<ReviewData> reviewId = item.getReviewId();
            List<ValidationResult> conditionResults = item.getConditionsFailures();

            return expectedReviewId.matches(reviewId) && expectedResults.matches(conditionResults);
        }

        @Override
        public void describeTo(Description description) {
            expectedReviewId.describeTo(description);
            expectedResults.describeTo(description);
        }
    }
}
