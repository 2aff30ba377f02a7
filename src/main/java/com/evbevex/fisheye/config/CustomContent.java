package com.evbevex.fisheye.config;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;

/**
 * The site-specific texts of the config's &lt;content&gt; element, for the pages. Read from the
 * current config on each call, so a changed config shows at once; null when not set.
 */
public class CustomContent {

    public String getSupportMessage() {
        ConfigDocument.Config config = AppConfig.getsConfig().getConfig();
        // The message counts only when both <content> and its message child are set. An element
        // present but empty still counts as set.
        if (config.isSetContent() && config.getContent().isSetSupportMessage()) {
            return config.getContent().getSupportMessage();
        }
        return null;
    }

    public String getFrontPageMessage() {
        ConfigDocument.Config config = AppConfig.getsConfig().getConfig();
        if (config.isSetContent() && config.getContent().isSetFrontPageMessage()) {
            return config.getContent().getFrontPageMessage();
        }
        return null;
    }
}
