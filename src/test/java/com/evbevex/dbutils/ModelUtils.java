/*
 * Test helper that builds review model managers with real Hibernate DAOs and Mockito mocks for the
 * collaborators a test does not exercise, and that manages a throwaway HSQL database. An instance
 * owns a temp directory and the running DBControl. createBlankDB stops test instances, refuses to
 * go on while the global database is started, wipes earlier data through destroyDB, and then
 * starts a fresh controller in the temp directory. Every DAO gets a
 * HibernateUtilCurrentSessionProvider, so all of them share the thread's current Hibernate
 * session. The review, user and review-properties helpers read components from the Spring context,
 * which must already be set up.
 */
package com.evbevex.dbutils;

import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.review.ParticipantDAO;
import com.atlassian.fecru.review.ParticipantDAOImpl;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.impl.DefaultTxTemplate;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.DBControl;
import com.evbevex.crucible.hibernate.DBControlFactory;
import com.evbevex.crucible.hibernate.DBControlFactoryImpl;
import com.evbevex.crucible.hibernate.DBInfo;
import com.evbevex.crucible.hibernate.DbUpgradeLogManager;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.HibernateUtilCurrentSessionProvider;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FileRevisionException;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewType;
import com.evbevex.crucible.model.dao.CrucibleActivityItemDAO;
import com.evbevex.crucible.model.dao.FileRevisionExtraInfoDAO;
import com.evbevex.crucible.model.dao.HibernateContentRootDAO;
import com.evbevex.crucible.model.dao.HibernateCrucibleActivityItemDAO;
import com.evbevex.crucible.model.dao.HibernateFileRevisionExtraInfoDAO;
import com.evbevex.crucible.model.dao.HibernatePermissionSchemeDAO;
import com.evbevex.crucible.model.dao.HibernateProjectDAO;
import com.evbevex.crucible.model.dao.HibernateReviewDAO;
import com.evbevex.crucible.model.dao.HibernateReviewPermaIdDAO;
import com.evbevex.crucible.model.dao.HibernateReviewPropertyDAO;
import com.evbevex.crucible.model.dao.HibernateStateChangeLogDAO;
import com.evbevex.crucible.model.dao.ReviewDAO;
import com.evbevex.crucible.model.dao.ReviewPermaIdDAO;
import com.evbevex.crucible.model.dao.ReviewPropertyDAO;
import com.evbevex.crucible.model.dao.StateChangeLogDAO;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.DefaultActionManager;
import com.evbevex.crucible.model.managers.DefaultCommentManager;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.LogItemManager;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.model.managers.PermaIdCacheManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.ReviewPropertiesManager;
import com.evbevex.crucible.model.managers.SecureProjectManager;
import com.evbevex.crucible.model.managers.StateChangeLogManager;
import com.evbevex.crucible.model.managers.UnreadManager;
import com.evbevex.crucible.model.managers.impl.DefaultPermaIdCacheManager;
import com.evbevex.crucible.model.managers.impl.DefaultPermissionManager;
import com.evbevex.crucible.model.managers.impl.DefaultProjectManager;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.crucible.model.managers.impl.DefaultReviewPropertiesManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.revision.FileRevisionInfo;
import com.evbevex.crucible.revision.managers.ContentManager;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserManager;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.test.util.ReflectionTestUtils;

import static org.mockito.Mockito.mock;

public class ModelUtils {
    private static Logger log = Logger.getLogger(ModelUtils.class);

    /**
     * Directory for the HSQL files, fixed when the instance is built and reused on every
     * createBlankDB call.
     */
    private File dbdir;
    /**
     * Null until startDB runs; while it is null, destroyDB skips the stop and drop steps.
     */
    private DBControl dbControl;
    private DBControlFactory dbControlFactory;

    /**
     * The upgrade log manager is a mock, so the factory's upgrade logging records nothing; the sql
     * scripts folder sits under the instance directory.
     */
    public ModelUtils() throws Exception {
      dbdir = FisheyeTestUtil.createTempDir("modelutil");
      dbControlFactory = new DBControlFactoryImpl(AppConfig.getInstanceDir(), new File(AppConfig.getInstanceDir(), "sql"), mock(DbUpgradeLogManager.class));
    }


    /**
     * Test instances are stopped before the global state is read, so a STARTED state means another
     * starter still holds the database; that starter's stack trace goes into the exception.
     */
    public void createBlankDB() throws Exception {
        TestFishEyeInstances.stop();
        final DBInfo globalInfo = dbControlFactory.getCurrentControl().getInfo();
        if (globalInfo.state() == DBInfo.DBState.STARTED) {
            throw new CruDBException(
              "The global database is already running, state = " + globalInfo.state(),
              globalInfo.getStartersStacktrace());
        }
        destroyDB();
        // mkdir has no effect if the directory still exists after destroyDB.
        dbdir.mkdir();
        log.info("Created " + dbdir.getAbsolutePath());

        startDB();
    }

    /**
     * Replaces dbControl with a new HSQL controller on dbdir; callers run destroyDB first so the
     * previous controller is stopped.
     */
    private void startDB() throws CruDBException {
      dbControl = TestFishEyeInstances.createTesHSQLController(dbdir);
      dbControl.start();
    }

    /**
     * The Hibernate transaction is rolled back and the session closed before the database is
     * stopped; this can run before any start, in which case only the global config DB is closed
     * and test data deleted.
     */
    public void destroyDB() throws Exception {
        HibernateUtil.rollbackTransactionIfNotCommitted();
        HibernateUtil.closeSession();
        if(dbControl!=null) {
            dbControl.stop();
            dbControl.dropTables();
        }
        AppConfig.getsConfig().closeDB();
        TestFishEyeInstances.deleteData0();
    }

    /**
     * Each call builds a new object graph. User, group and global permission lookups are mocks, so
     * permission checks see Mockito defaults such as null and false.
     */
    public static ProjectManager getProjectManager() {
      EffectiveUserProviderImpl effectiveUserProvider = mock(EffectiveUserProviderImpl.class);
      UserManager userManager = mock(UserManager.class);
      GroupMembershipManager groupMembershipManager = mock(GroupMembershipManager.class);
      TxTemplate txTemplate = new DefaultTxTemplate(effectiveUserProvider);
      final GlobalPermissionManager globalPermissionManager = mock(GlobalPermissionManager.class);
      final PermissionManager permissionManager = new DefaultPermissionManager(new HibernatePermissionSchemeDAO(new HibernateUtilCurrentSessionProvider()),
              new HibernateProjectDAO(new HibernateUtilCurrentSessionProvider()), new HibernateReviewDAO(new HibernateUtilCurrentSessionProvider()), new HibernateUtilCurrentSessionProvider(),
              userManager, groupMembershipManager, effectiveUserProvider, globalPermissionManager, txTemplate);
      final ReviewPermaIdDAO reviewPermaIdDAO = new HibernateReviewPermaIdDAO(new HibernateUtilCurrentSessionProvider());
      // The perma-id cache is wrapped in a transactional proxy before the project manager receives
      // it.
      PermaIdCacheManager permaIdCacheManager = TransactionalContext.INSTANCE.makeItTransactional(new DefaultPermaIdCacheManager(reviewPermaIdDAO));
      final DefaultProjectManager projectManager = new DefaultProjectManager(new HibernateProjectDAO(new HibernateUtilCurrentSessionProvider()),
              new HibernateReviewDAO(new HibernateUtilCurrentSessionProvider()),
              reviewPermaIdDAO,
              new HibernateContentRootDAO(new HibernateUtilCurrentSessionProvider()),
              mock(EventPublisher.class), permaIdCacheManager);
      projectManager.setPermissionManager(permissionManager);
      // The proxy is written into the manager's private self field, so calls the manager routes
      // through self also run inside transactions.
      final ProjectManager proxy = TransactionalContext.INSTANCE.makeItTransactional(projectManager);
      ReflectionTestUtils.setField(projectManager, "self", proxy);
      return proxy;
    }

  /**
   * Unlike getProjectManager, the permission manager gets its own mock of the
   * EffectiveUserProvider interface, separate from the one behind the TxTemplate.
   */
  public static PermissionManager getPermissionManager(UserManager userManager, GroupMembershipManager groupMembershipManager, GlobalPermissionManager globalPermissionManager) {
      EffectiveUserProviderImpl effectiveUserProvider = mock(EffectiveUserProviderImpl.class);
      TxTemplate txTemplate = new DefaultTxTemplate(effectiveUserProvider);
      PermissionManager permissionManager = new DefaultPermissionManager(new HibernatePermissionSchemeDAO(new HibernateUtilCurrentSessionProvider()),
              new HibernateProjectDAO(new HibernateUtilCurrentSessionProvider()),
              new HibernateReviewDAO(new HibernateUtilCurrentSessionProvider()),
              new HibernateUtilCurrentSessionProvider(),
              userManager, groupMembershipManager, mock(EffectiveUserProvider.class), globalPermissionManager, txTemplate);
      return permissionManager;
  }

  /**
   * Each call builds a new manager whose DAOs all use the current Hibernate session; apart from
   * DefaultActionManager, every manager it depends on is a mock, and transactions go through
   * DummyTxTemplate instead of DefaultTxTemplate.
   */
  public static DefaultReviewManager getReviewManagerWithMockedManagersAndRealDAOs() {
    final ParticipantDAO participantDAO = new ParticipantDAOImpl(new HibernateUtilCurrentSessionProvider());
    final ReviewPropertyDAO reviewPropertyDAO = new HibernateReviewPropertyDAO(new HibernateUtilCurrentSessionProvider());
    final ReviewDAO reviewDAO = new HibernateReviewDAO(new HibernateUtilCurrentSessionProvider());
    final StateChangeLogDAO stateChangeLogDAO = new HibernateStateChangeLogDAO(new HibernateUtilCurrentSessionProvider());
    final FileRevisionExtraInfoDAO fileRevisionExtraInfoDAO = new HibernateFileRevisionExtraInfoDAO(new HibernateUtilCurrentSessionProvider());
    final CrucibleActivityItemDAO crucibleActivityItemDAO = new HibernateCrucibleActivityItemDAO(new HibernateUtilCurrentSessionProvider());
    final ReviewPermaIdDAO reviewPermaIdDAO = new HibernateReviewPermaIdDAO(new HibernateUtilCurrentSessionProvider());
    return new DefaultReviewManager(mock(EventPublisher.class),
            new DefaultActionManager(),
            mock(SPIUserUtils.class),
            mock(CommentManager.class),
            participantDAO,
            reviewPropertyDAO,
            reviewDAO,
            stateChangeLogDAO,
            fileRevisionExtraInfoDAO,
            crucibleActivityItemDAO,
            reviewPermaIdDAO,
            mock(PatchManager.class),
            new DummyTxTemplate(),
            mock(NotificationManager.class),
            mock(LogItemManager.class),
            mock(StateChangeLogManager.class));
  }

  /**
   * Overload with user, group and global permission collaborators all mocked.
   */
  public static PermissionManager getPermissionManager() {
      return getPermissionManager(mock(UserManager.class),
              mock(GroupMembershipManager.class), mock(GlobalPermissionManager.class));
  }

  /**
   * A new template on each call, backed by a mocked effective user provider.
   */
  public static TxTemplate getTxTemplate() {
      return new DefaultTxTemplate(mock(EffectiveUserProviderImpl.class));
  }

  /**
   * Uses a real UnreadManager and the current Hibernate session; log items and the user DAO are
   * mocks.
   */
  public static CommentManager getCommentManager(SecureProjectManager secureProjectManager, EventPublisher eventPublisher) {
      return new DefaultCommentManager(
              eventPublisher,
              new UnreadManager(),
              secureProjectManager,
              new HibernateUtilCurrentSessionProvider(),
              mock(LogItemManager.class),
              mock(FecruUserDAO.class));
  }
  /**
   * Overload that mocks the event publisher.
   */
  public static CommentManager getCommentManager(SecureProjectManager secureProjectManager) {
      return getCommentManager(secureProjectManager, mock(EventPublisher.class));
  }

  /**
   * Overload that mocks both the project manager and the event publisher.
   */
  public static CommentManager getCommentManager() {
      return getCommentManager(mock(SecureProjectManager.class), mock(EventPublisher.class));
  }

    /**
     * Needs the Spring context: the txTemplate bean is fetched by name and cast, and the review
     * manager comes from DefaultReviewManager.get().
     */
    public static ReviewPropertiesManager getReviewPropertiesManager() {
      return new DefaultReviewPropertiesManager(
              new HibernateReviewPropertyDAO(new HibernateUtilCurrentSessionProvider()),
              getReviewManager(), (TxTemplate) SpringContext.getComponent("txTemplate"));
    }

    /** For model tests that need a review  */
    public static Review createBlankTestReview(String name) throws Exception {
        // Builds a whole new project manager just to look up the default project.
        return createBlankTestReview(name, getProjectManager().getDefaultProject());
    }
    public static Review createBlankTestReview(String name, Project project) throws Exception {
        return createBlankTestReview(name, project, ReviewType.REVIEW);
    }

    /**
     * Apostrophes are dropped when the user name is derived, so the name it's gives the user
     * itsuser. That user becomes creator, author and moderator, and the type is set on the
     * returned object after createReviewWithDefaults.
     */
    public static Review createBlankTestReview(String name, Project project, ReviewType type) throws Exception {
        FecruUser user = makeAndSaveUser(name.replace("'", "")+"user");
        Review r = DefaultReviewManager.get().createReviewWithDefaults(getProjectManager(), project, name, user);
        r.setCreator(user);
        r.setAuthor(user);
        r.setModerator(user);
        r.setType(type);
        return r;
    }
    public static ReviewManager getReviewManager() {
      return DefaultReviewManager.get();
    }

    /**
     * The user is looked up first, so repeated calls with one name return the existing user and do
     * not add a second one; the name fills every string argument of addUser.
     */
    public static FecruUser makeAndSaveUser(String name) throws Exception {
        UserManager userManager = (UserManager)SpringContext.getComponent(UserManager.class, "userManager");
        FecruUser user;
        if (userManager.getUser(name) == null)
            user = userManager.addUser(name, name, name, name, true);
        else
            user = userManager.getUser(name);

        return user;
    }

    public static CrucibleRevision createFileRevision(ContentManager contentManager, Source source, String path, String revision) throws FileRevisionException {
      // The source's info is rebuilt by copying only path, revision, display name and details into
      // a new FileRevisionInfo before the content manager makes the revision.
      FileRevisionInfo fri = source.getFileRevisionInfo(path, revision);
      fri = FileRevisionInfo.builder().setPath(fri.getPath()).setRevision(fri.getRevision()).setRevisionDisplayName(fri.getRevisionDisplayName()).addDetails(fri.getDetails()).build();

      return contentManager.makeCrucibleRevision(source.getName(), fri);
    }

    /**
     * Delegates to the static FileRevisionManager factory; nothing here touches the database.
     */
    public static CrucibleRevision createCrucibleRevision(String source, String path, String rev, String displayRev, Date date) {
      return FileRevisionManager.createRevision(source, path, rev, displayRev, date);
    }
}
