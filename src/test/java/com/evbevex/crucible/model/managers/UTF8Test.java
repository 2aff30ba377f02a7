/*
 * Checks that a comment containing characters outside the Basic Multilingual Plane survives being
 * stored and read back. Spring wires the DAOs and the comment manager into each test. Each test
 * runs in a transaction that is rolled back at its end, and the context is discarded after the
 * class. setUp persists a permission scheme, a project using it, a user and a review in that
 * order, since each needs the ones before it.
 */
package com.evbevex.crucible.model.managers;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.dao.Generators;
import com.evbevex.crucible.model.dao.HibernatePermissionSchemeDAO;
import com.evbevex.crucible.model.dao.HibernateProjectDAO;
import com.evbevex.crucible.model.dao.HibernateReviewDAO;

import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class UTF8Test {

    @Autowired
    private HibernateReviewDAO reviewDAO;

    @Autowired
    private FecruUserDAO userDAO;

    @Autowired
    private HibernateProjectDAO projectDAO;

    @Autowired
    private HibernatePermissionSchemeDAO permissionSchemeDAO;

    @Autowired
    private CommentManager commentManager;

    private PermissionScheme permissionScheme;
    private Project project;
    private FecruUser user1;
    private Review review1;

    @Before
    public void setUp() throws Exception {
        permissionScheme = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme);

        project = Generators.generateProject(permissionScheme);
        projectDAO.add(project);

        user1 = Generators.generateUser();
        userDAO.create(user1);

        review1 = Generators.generateReview(project, user1);
        reviewDAO.add(review1);
    }

    @Test
    public void shouldAdd4ByteUTF8Characters() {
        String dbEncoding = System.getProperty("db.encoding");
        String dbType = System.getProperty("db.type");
        // The test is skipped, not failed, on MySQL with the utf8 encoding, which stores at most
        // three bytes per character.
        Assume.assumeTrue(!"mysql".equals(dbType) || !"utf8".equals(dbEncoding));

        // Contains surrogate pairs, each taking four bytes in UTF-8, alongside other non-ASCII
        // text.
        String message = "\uD83D\uDE1E\uD83D\uDC4F\uD83D\uDE4C\uD83D\uDE40\uD83D\uDE40\uD83D\uDD96\uD83E\uDDD1\uD83D\uDC68\uD83D\uDC69\u200D\uD83E\uDDB1✍\uD83D\uDE4F\uD83D\uDC69ąęł汉字漢字";
        Comment comment = commentManager.createComment(message, review1, user1);

        // contains requires the result to be exactly this one comment. That holds because the
        // rollback leaves no comments from other tests.
        List<Comment> comments = commentManager.getComments(new CommentManagerSearchCriteria());
        Assert.assertThat(comments, Matchers.contains(comment));
    }
}
