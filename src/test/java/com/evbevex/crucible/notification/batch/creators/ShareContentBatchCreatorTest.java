/*
 * Checks that ShareContentBatchCreator turns a share event into the model for the
 * share-notification.ftl template. The event's notification set holds one entry for the sharer,
 * one for another user and one for a bare email address. The test renders for the sharer alone,
 * then inspects the Share object handed to the template and expects the sharer to be left out of
 * the other-recipient sets.
 */
package com.evbevex.crucible.notification.batch.creators;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.MockModelUtil;
import com.evbevex.crucible.notification.Notification;
import com.evbevex.crucible.notification.SharableContentType;
import com.evbevex.crucible.notification.ShareContentNotificationEvent;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class ShareContentBatchCreatorTest extends BatchCreatorTestBase {

    private MockModelUtil modelUtil = new MockModelUtil();

    @Test
    public void testShareContent() throws Exception {
        final ShareContentBatchCreator batchCreator =
                withMockedTemplateRenderer(new ShareContentBatchCreator());
        FecruUser sharer = modelUtil.createUser("sharer");
        // Empty lists fill the two collection arguments, and each string value is read back
        // through the event's getters in the asserts below.
        ShareContentNotificationEvent event = new ShareContentNotificationEvent(sharer,
                Lists.newArrayList(), Lists.newArrayList(),
                "url", "objectName", "objectRepository", "objectId", SharableContentType.CHANGESET,
                "note");

        final Notification not1 = createNotification(sharer);
        final Notification not2 = createNotification(modelUtil.createUser("sharee1"));
        final Notification not3 = createNotification("sharee2@noop");

        final Notification notification = new Notification();
        notification.setEvent(event);
        notification.setUser(sharer);
        // The asserts below expect the Share's other users and emails to come from this set, so it
        // has to be in place before getEmailSegment runs.
        event.setNotifications(Sets.newHashSet(not1, not2, not3));

        batchCreator.getEmailSegment(Collections.singletonList(notification), null, false);

        final Map<String, Object> templateAttributes = verifyRenderCrucibleTemplate(false,
                "share-notification.ftl");

        assertSame(event, templateAttributes.get("notificationEvent"));
        final ShareContentBatchCreator.Share share =
                (ShareContentBatchCreator.Share) templateAttributes.get("share");
        assertNotNull(share);
        assertEquals(event.getObjectUrl(), share.getUrl());
        // Link text joins the object id and name with a colon and a space, for example "objectId:
        // objectName".
        assertEquals(event.getObjectId() + ": " + event.getObjectName(), share.getLinkText());
        assertEquals(event.getActioner(), share.getFrom());
        // not1 belongs to the sharer, who is also the event's actioner, so it must not appear
        // here; only the sharee1 user remains.
        assertEquals(Sets.newHashSet(not2.getUser()), share.getOtherUsers());
        assertEquals(Sets.newHashSet(not3.getEmailAddress()), share.getOtherEmails());
        // The CHANGESET type is expected to be described with its article, as "a changeset".
        assertEquals("a changeset", share.getTypeDescription());
        assertEquals(event.getNote(), share.getMessage());
        assertEquals(event.getObjectRepository(), share.getRepository());
    }

    private Notification createNotification(FecruUser user) {
        Notification notification = new Notification();
        notification.setUser(user);
        return notification;
    }

    private Notification createNotification(String email) {
        Notification notification = new Notification();
        notification.setEmailAddress(email);
        return notification;
    }
}
