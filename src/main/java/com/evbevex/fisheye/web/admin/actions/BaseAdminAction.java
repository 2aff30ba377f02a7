package com.evbevex.fisheye.web.admin.actions;

import com.opensymphony.xwork.ActionSupport;

/**
 * Base of the administration pages' actions.
 */
public class BaseAdminAction extends ActionSupport {
}
