/*
 * Builds a CommentSummaryPresenter over Mockito mocks for the RPC service, event bus and summary
 * display, plus hand-built list displays from MockDisplayFactory. createCSP wires the display mock
 * so that createCommentListDisplay returns the list display double. It also makes the add-comment
 * anchor capture whatever click handler is registered on it, so a test can fire that handler
 * later. standardComments supplies a small comment tree of one comment with one reply.
 */
package com.atlassian.fecru.gwt.cscomment.client.ui;

import com.atlassian.fecru.gwt.comments.client.ui.CommentListDisplay;
import com.atlassian.fecru.gwt.comments.client.ui.CommentRPCService;
import com.atlassian.fecru.gwt.comments.shared.CommentGO;
import com.atlassian.fecru.gwt.comments.shared.UserModel;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;

import java.util.Date;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.mockito.Mockito;

public class CommentSummaryPresenterTest extends TestCase
{
    private CommentRPCService rpc;
    private HandlerManager      bus;
    private CommentSummaryPresenter csp;
    private CommentSummaryPresenter.Display display;
    private MockDisplayFactory.MockCLPD clpDisplay;

    ClickHandler expandCloseClickHandler;
    /**
     * Set whenever addClickHandler is called on the add-comment anchor stub; stays null if nothing
     * registers a handler.
     */
    ClickHandler addCommentClickHandler;

    /**
     * rpc, bus, display, clpDisplay and csp are all recreated here, so this must run before a test
     * uses any of them; calling it again replaces every mock, and a handler captured earlier then
     * belongs to the previous presenter.
     */
    public void createCSP(List<CommentGO> comments) {
        rpc = Mockito.mock(CommentRPCService.class);
        bus = Mockito.mock(HandlerManager.class);
        display = Mockito.mock(CommentSummaryPresenter.Display.class);
        clpDisplay = new MockDisplayFactory.MockCLPD();

        MockDisplayFactory.MockCVPD cvPd = new MockDisplayFactory.MockCVPD();
        MockDisplayFactory.MockCEPD cePd = new MockDisplayFactory.MockCEPD();
        MockDisplayFactory.MockCEPD creply = new MockDisplayFactory.MockCEPD();
        MockDisplayFactory.MockCLPD rl = new MockDisplayFactory.MockCLPD();
        CommentListDisplay.Displays disp = new CommentListDisplay.Displays(cvPd.getMock(), cePd.getMock(), creply.getMock(), rl.getMock(), null);

        // Stubs are set before the presenter is constructed below, so any call the constructor
        // makes to these display methods already gets the stub values instead of Mockito's null
        // default.
        Mockito.when(display.createCommentListDisplay()).thenReturn(clpDisplay.getMock());
        Mockito.when(display.getAddCommentAnchor()).thenReturn(new HasClickHandlers() {
            public HandlerRegistration addClickHandler(ClickHandler clickHandler) {
                addCommentClickHandler = clickHandler;
                // Removal does nothing, so the captured handler stays in place.
                return new HandlerRegistration(){
                    public void removeHandler() {
                    }
                };
            }

            // Events fired through the anchor are dropped; a test must call the captured handler
            // directly.
            public void fireEvent(GwtEvent<?> gwtEvent) {
            }
        });

        csp = new CommentSummaryPresenter(rpc, bus, comments, display, "foo/", "repo", "csid");
    }

    public void testCreatesInitialComments()
    {

    }

    public void testShowsAndHidesComments()
    {
        
    }

    /**
     * The top-level comment's reply map holds one entry under key 2, whose CommentGO is built with
     * 1 and 2 as its first two arguments, matching the outer comment's second argument of 1. The
     * reply's own map is empty, so the tree stops at two levels.
     */
    private List<CommentGO> standardComments() {
        Map<Integer, CommentGO> repliesTo1 = Maps.newHashMap();
        repliesTo1.put(2, new CommentGO(1,2,"Comment 2", "Comment 2", new UserModel("","fred","",""), new Date(), Maps.<Integer,CommentGO>newHashMap(), true, true, false, false));


        return Lists.newArrayList(new CommentGO(-1,1,"Comment 1", "Comment 1", new UserModel("","fred","",""), new Date(), repliesTo1, true, true, false, false));
    }


}
