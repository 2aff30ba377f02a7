/*
 * Builds test doubles for the comment displays. Each nested class pairs a display with the fake
 * widgets it returns, so a test can reach those same widgets through getters to drive or inspect
 * them. MockCVPD and MockCEPD stub Mockito mocks. MockCLPD implements the list display by hand, so
 * that each addCommentDisplays call builds a fresh nested reply-list double, one level at a time.
 */
package com.atlassian.fecru.gwt.cscomment.client.ui;

import com.atlassian.fecru.gwt.GwtTestUtils;
import com.atlassian.fecru.gwt.comments.client.ui.CommentEditPresenter;
import com.atlassian.fecru.gwt.comments.client.ui.CommentListDisplay;
import com.atlassian.fecru.gwt.comments.client.ui.CommentListPresenter;
import com.atlassian.fecru.gwt.comments.client.ui.CommentRPCService;
import com.atlassian.fecru.gwt.comments.client.ui.CommentViewPresenter;
import com.atlassian.fecru.gwt.comments.client.ui.SimpleCommentContainer;
import com.atlassian.fecru.gwt.comments.shared.CommentGO;
import com.atlassian.fecru.gwt.comments.shared.CommentModel;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

import org.mockito.Mockito;

public class MockDisplayFactory
{
    /**
     * Holds the view-display mock; what a test reads through getEdit() is the same object the mock
     * returns from getEditButton(), and likewise for body, reply and delete.
     */
    public static class MockCVPD
    {
        private GwtTestUtils.MockHasHTML body;
        private GwtTestUtils.MockHasClickHandlers edit;
        private GwtTestUtils.MockHasClickHandlers reply;
        private GwtTestUtils.MockHasClickHandlers delete;
        private CommentViewPresenter.Display m;

        /**
         * Package-private, unlike the other constructors, so only code in this package can create
         * it directly.
         */
        MockCVPD()
        {
            body = new GwtTestUtils.MockHasHTML();
            edit = new GwtTestUtils.MockHasClickHandlers();
            reply = new GwtTestUtils.MockHasClickHandlers();
            delete = new GwtTestUtils.MockHasClickHandlers();
            m = Mockito.mock(CommentViewPresenter.Display.class);

            // Each stub returns one fixed instance on every call, so repeated getBody() calls
            // share the same fake.
            Mockito.when(m.getBody()).thenReturn(body);
            Mockito.when(m.getEditButton()).thenReturn(edit);
            Mockito.when(m.getReplyButton()).thenReturn(reply);
            Mockito.when(m.getDeleteButton()).thenReturn(delete);
        }

        public GwtTestUtils.MockHasHTML getBody()
        {
            return body;
        }

        public GwtTestUtils.MockHasClickHandlers getEdit()
        {
            return edit;
        }

        public GwtTestUtils.MockHasClickHandlers getReply()
        {
            return reply;
        }

        public GwtTestUtils.MockHasClickHandlers getDelete()
        {
            return delete;
        }

        public CommentViewPresenter.Display getMock()
        {
            return m;
        }
    }


    /**
     * Same pairing for the edit display, also used for reply editors: body, save and cancel are
     * the fixed objects the mock returns.
     */
    public static class MockCEPD
    {
        private CommentEditPresenter.Display mock;
        private HasValue<String>                body;
        private HasClickHandlers 	     save;
        private HasClickHandlers		 cancel;

        public MockCEPD()
        {
        	body = new GwtTestUtils.MockHasValue<String>();
            save = new GwtTestUtils.MockHasClickHandlers();
            cancel = new GwtTestUtils.MockHasClickHandlers();
            mock = Mockito.mock(CommentEditPresenter.Display.class);

            Mockito.when(mock.getBody()).thenReturn(body);
            Mockito.when(mock.getSaveButton()).thenReturn(save);
            Mockito.when(mock.getCancelButton()).thenReturn(cancel);
        }

        public CommentEditPresenter.Display getMock()
        {
            return mock;
        }

        public HasValue<String> getBody()
        {
            return body;
        }

        public HasClickHandlers getSave()
        {
            return save;
        }

        public HasClickHandlers getCancel()
        {
            return cancel;
        }
    }

    /**
     * The list display is an anonymous implementation, not a Mockito mock, so that
     * addCommentDisplays can build a new replies double on each call.
     */
    public static class MockCLPD
    {
        private CommentListPresenter.Display<CommentModel> mock;
        private MockCVPD form;
        private MockCEPD edit;
        private MockCEPD reply;
        private MockCLPD replies;

        public MockCLPD()
        {
            // The anonymous class reads form, edit and reply only when addCommentDisplays runs, so
            // assigning them after it in the constructor is fine.
            mock = new CommentListPresenter.Display<CommentModel>() {
                public CommentListDisplay.Displays addCommentDisplays() {
                    // form, edit and reply are shared across calls, but each call creates a new
                    // replies double through createReplies. Because the constructor never calls
                    // this, building a MockCLPD does not recurse.
                    return new CommentListDisplay.Displays(form.getMock(), edit.getMock(), reply.getMock(), createReplies(), null);
                }

                // Unsupported methods throw, so a test that reaches them fails at once.
                public SimpleCommentContainer<CommentModel> addCommentContainer(Integer integer, Integer integer1, CommentModel commentModel, CommentRPCService<CommentModel> commentModelCommentRPCService, HandlerManager handlerManager, List<CommentGO> commentGOs) {
                    throw new UnsupportedOperationException();
                }

                public Widget asWidget() {
                    throw new UnsupportedOperationException();
                }
            };

            form = new MockCVPD();
            edit = new MockCEPD();
            reply = new MockCEPD();
        }

        /**
         * Overwrites replies, so getReplies returns only the double from the most recent
         * addCommentDisplays call.
         */
        private CommentListPresenter.Display<CommentModel> createReplies() {
            replies = new MockCLPD();
            return replies.getMock();
        }

        public CommentListPresenter.Display<CommentModel> getMock()
        {
            return mock;
        }

        public MockCVPD getForm()
        {
            return form;
        }

        public MockCEPD getEdit()
        {
            return edit;
        }

        public MockCEPD getReply()
        {
            return reply;
        }

        /**
         * Null until addCommentDisplays has been called at least once.
         */
        public MockCLPD getReplies()
        {
            return replies;
        }
    }
}
