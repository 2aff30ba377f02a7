/*
 * Builds a DefaultServerInfoService from the application config and the base class's txTemplate,
 * then checks each reported value against the static config or version constant it should mirror.
 */
package com.atlassian.fisheye.it.spi;

import com.atlassian.fisheye.spi.services.DefaultServerInfoService;
import com.atlassian.fisheye.spi.services.ServerInfoService;
import com.evbevex.crucible.CrucibleVersionInfo;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeVersionInfo;

public class ServerInfoServiceTest extends ServiceTestBase {



    public void testServerInfoService()
    {
        ServerInfoService service = new DefaultServerInfoService(AppConfig.getsConfig(), txTemplate);

        assertEquals(AppConfig.getsConfig().getTimezone(), service.getServerTimeZone());
        assertEquals(AppConfig.getAppHome().getPath(), service.getAppHome());
        assertEquals(AppConfig.getInstanceDir().getPath(), service.getInstanceDir());
        // The single reported release number is compared with both the Crucible and the FishEye
        // constant, so the test passes only while those two are equal.
        assertEquals(CrucibleVersionInfo.RELEASE_NUM, service.getProductVersionInfo().getReleaseNumber());
        assertEquals(FisheyeVersionInfo.RELEASE_NUM, service.getProductVersionInfo().getReleaseNumber());
        assertEquals(FisheyeVersionInfo.BUILD_DATE, service.getProductVersionInfo().getBuildDate());
    }

}
