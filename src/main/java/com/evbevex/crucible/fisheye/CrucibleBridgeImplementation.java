/*
 * Connects the application to its persistence and notification layers. startup sets up Hibernate,
 * starts the notifier and creates the user action manager, in that order. stop and a JVM shutdown
 * hook both tear these down again. It also hands out the linker that turns review keys in comments
 * into links, and creates user records by name.
 */
package com.evbevex.crucible.fisheye;

import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.crucible.CrucibleBridge;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.syntax.SyntaxDefinition;

public class CrucibleBridgeImplementation implements CrucibleBridge {

    public CrucibleBridgeImplementation() {
        // Registered once per instance, so each construction adds another hook; unlike stop, the
        // hook does not close the session.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                NotificationManager.INSTANCE.stopNotifier();
                HibernateUtil.destroy();
            }
        });
    }

    public void logSysinfo() {
        Logs.CONSOLE.info("Crucible 1.5.4 (including FishEye 1.5.4) (build-307), Built on 2008-07-31");
    }

    public void startup() throws ConfigException {
        try {
            HibernateUtil.setUp();
            NotificationManager.INSTANCE.startNotifier();
            UserActionManager.getInstance();
        } catch (CruDBException e) {
            throw new ConfigException(e);
        }
    }

    public SyntaxDefinition getPermalinkLinker() {
        return new CrucibleLinker();
    }

    public void createCrucibleUser(String userName) throws Exception {
        CrucibleUserManager.createUser(userName);
    }

    public void stop() {
        NotificationManager.INSTANCE.stopNotifier();
        // The session is closed before destroy tears down the rest.
        HibernateUtil.closeSession();
        HibernateUtil.destroy();
    }
}
