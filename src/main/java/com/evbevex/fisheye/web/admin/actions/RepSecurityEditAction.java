/*
 * Edits the security settings of one repository, or of the repository defaults when isDefault()
 * holds, working on the XML configuration from getCfg(). doDefault loads the security element
 * through load() and copies it into the form fields with setup(). execute either handles the join
 * and leave buttons by changing only groupsCache and showing the form again, or saves. Saving
 * writes the cached group list, then reloads the element and writes anonymous access, LDAP, host
 * auth and the custom restriction back before saving again. groupsCache is shared by the buttons,
 * the available-group list and storeGroups, and is filled from the configuration on its first
 * read.
 */
package com.evbevex.fisheye.web.admin.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.CustomRepositoryConfigType;
import com.evbevex.fisheye.config1.GroupListType;
import com.evbevex.fisheye.config1.GroupType;
import com.evbevex.fisheye.config1.HostAuthRepositoryConfigType;
import com.evbevex.fisheye.config1.LdapRepositoryConfigType;
import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RepSecurityEditAction extends BaseRepositoryAction {
    /**
     * Tri-state form value: 1 turns anonymous access on and 2 removes the setting so it inherits.
     * execute writes any other value, such as 0, as false.
     */
    private int allowAnon;
    /**
     * Saved only together with a non-empty ldapFilter. setup fills both only when the element has
     * an LDAP section.
     */
    private String matchType;
    private String ldapFilter;
    private String requiredGroup;
    private String repname;
    private String customRestriction;
    private String cancel;  // [sic] this is the value of the button - can be null
    private String leave;   // [sic] this is the value of the button - can be null
    private String join;    // [sic] this is the value of the button - can be null
    private List<String> addGroups;    // list of groups to add to the list of accessible groups
    private List<String> deleteGroups; // list of groups to remove from the list of accessible groups
    private List<String> groupsCache; // internal cache of assigned groups.

    public ConfigDocument.Config getCfg() {
        return AppConfig.getsConfig().getConfig();
    }

    public String getCustomRestriction() {
        return customRestriction;
    }

    public void setCustomRestriction(String customRestriction) {
        this.customRestriction = customRestriction;
    }

    public String getRepname() {
        return repname;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    /** returns 0=false or 1=true or 2=inherits */
    public int getAllowAnon() {
        return allowAnon;
    }

    public void setAllowAnon(int allowAnon) {
        this.allowAnon = allowAnon;
    }

    public String getLdapFilter() {
        return ldapFilter;
    }

    public void setLdapFilter(String group) {
        this.ldapFilter = group;
    }

    // host auth stuff
    public String getRequiredGroup() {
        return requiredGroup;
    }

    public void setRequiredGroup(String requiredGroup) {
        this.requiredGroup = requiredGroup;
    }


    public String getMatchType() {
        return matchType;
    }

    /**
     * Loads the assigned groups only on the first read, so join and leave edit the same list the
     * form showed. This holds unless setGroupsCache or setGroupsCacheEmpty has already replaced
     * it.
     */
    public List<String> getGroupsCache() {
        if (groupsCache == null) {
            groupsCache = getAssignedGroups();
        }
        return groupsCache;
    }

    public void setGroupsCache(List<String> groupsCache) {
        this.groupsCache = groupsCache;
    }

    /**
     * Ignores its argument: any call replaces the cache with a new empty list, which stops
     * getGroupsCache from loading the configured groups.
     */
    public void setGroupsCacheEmpty(boolean groupsCacheEmpty) {
        this.groupsCache = new ArrayList<String>();
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public void setAddGroups(List<String> addGroups) {
        this.addGroups = addGroups;
    }

    public void setDeleteGroups(List<String> deleteGroups) {
        this.deleteGroups = deleteGroups;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    public void setLeave(String leave) {
        this.leave = leave;
    }

    /**
     * @return a list of groups available in the system but NOT already selected in the UI
     */
    public List<String> getAvailableGroups() {
        // Copies getGroupNames into a new list so that removeAll does not change the source.
        // removeAll drops every occurrence, e.g. names [a, b, c] with cache [b] give [a, c].
        List<String> availableGroups = new LinkedList<String>(getGroupNames());
        availableGroups.removeAll(getGroupsCache());
        return availableGroups;
    }

    /** @return a list of String Group names that are assigned in Xml */
    private List<String> getAssignedGroups() {
        if (isDefault()) {
            return getDefaultAssignedGroups();
        } else {
            return getRepositoryHandle().getCfg().getAllowedGroups();
        }
    }

    /** @return a list of String Group names that are assigned in Xml */
    private List<String> getDefaultAssignedGroups() {
        // Takes the names from the required-groups element of the defaults' security section, in
        // element order. With no group elements the result is empty.
        List<String> groups = new LinkedList<String>();
        GroupType[] groupElements = getCfg().getRepositoryDefaults().getSecurity().getRequiredGroups().getGroupArray();
        if (groupElements.length > 0) {
            for (GroupType type : getCfg().getRepositoryDefaults().getSecurity().getRequiredGroups().getGroupArray()) {
                groups.add(type.getName());
            }
        }
        return groups;
    }

    /**
     * Sets repname as a side effect. A bad index adds an action error and returns null, so callers
     * must check hasErrors before using the result.
     */
    private RepSecurityType load() {
        ConfigDocument.Config cfg = getCfg();

        if (isDefault()) {
            return cfg.getRepositoryDefaults().getSecurity();
        } else {
            try {
                RepositoryType rep = cfg.getRepositoryArray(getRep());
                RepSecurityType sec = rep.getSecurity();
                repname = rep.getName();
                return sec;
            } catch (IndexOutOfBoundsException e) {
                addActionError("Bad repository index " + getRep());
                return null;
            }
        }
    }

    /** copies the xml into the form state */
    private void setup(RepSecurityType sec) {
        // An absent attribute maps to 2, so saving the form unchanged leaves the attribute unset.
        if (sec.isSetAllowAnon()) {
            allowAnon = sec.getAllowAnon() ? 1 : 0;
        } else {
            allowAnon = 2;
        }

        // Sections that are absent leave their fields as they are, which is null on a new action.
        if (sec.isSetLdap()) {
            ldapFilter = sec.getLdap().getFilter();
            matchType = sec.getLdap().getMatchType();
        }

        if (sec.isSetHostAuth()) {
            requiredGroup = sec.getHostAuth().getRequiredGroup();
        }


        if (sec.isSetCustom()) {
            customRestriction = sec.getCustom().getConstraint();
        }
    }

    public String doDefault() throws Exception {
        RepSecurityType sec = load();
        if (hasErrors()) {
            return ERROR;
        }

        setup(sec);
        return SUCCESS;
    }

    public String execute() throws Exception {

        if (cancel != null) {
            return "success";
        }


        // handle internal button actions
        if (join != null) {
            // Join only appends the chosen names to the cache, so a name already present is added
            // twice. INPUT shows the form again and nothing is saved.
            if (addGroups != null) {
                getGroupsCache().addAll(addGroups);
            }
            return INPUT;
        }

        // handle internal button actions
        if (leave != null) {
            if (deleteGroups != null) {
                // removeAll drops every copy of each chosen name. As with join, nothing is written
                // until a normal submit.
                getGroupsCache().removeAll(deleteGroups);
            }
            return INPUT;
        }

        // ok we really are going to save all this form

        storeGroups();


        // The groups are stored before this load, and a save failure there is recorded as an
        // action error. The hasErrors check below then returns ERROR and skips the remaining
        // settings.
        RepSecurityType sec = load();
        if (hasErrors()) {
            return ERROR;
        }

        if (allowAnon == 2) {
            if (sec.isSetAllowAnon()) {
                sec.unsetAllowAnon();
            }
        } else {
            sec.setAllowAnon(allowAnon == 1);
        }

        // An empty or null filter removes the whole LDAP section. Otherwise the existing section
        // is reused, or a new one is added, and matchType is written as submitted.
        if (ldapFilter != null && !"".equals(ldapFilter)) {
            LdapRepositoryConfigType ldap = sec.getLdap();
            if (ldap == null) {
                ldap = sec.addNewLdap();
            }
            ldap.setFilter(ldapFilter);
            ldap.setMatchType(matchType);
        } else {
            if (sec.isSetLdap()) sec.unsetLdap();
        }

        // Host auth and the custom constraint below follow the same rule: a blank value removes
        // the section.
        if (requiredGroup != null && !"".equals(requiredGroup)) {
            HostAuthRepositoryConfigType hostauth = sec.getHostAuth();
            if (hostauth == null) {
                hostauth = sec.addNewHostAuth();
            }
            hostauth.setRequiredGroup(requiredGroup);
        } else {
            if (sec.isSetHostAuth()) sec.unsetHostAuth();
        }

        if (customRestriction != null && !"".equals(customRestriction)) {
            CustomRepositoryConfigType custom = sec.getCustom();
            if (custom == null) {
                custom = sec.addNewCustom();
            }
            custom.setConstraint(customRestriction);
        } else {
            if (sec.isSetCustom()) sec.unsetCustom();
        }

        // Second save, covering the settings written after storeGroups saved the group list.
        saveCfg();

        return SUCCESS;
    }

    private void storeGroups() {
        // Builds a fresh list from the cache and replaces the configured required groups with it,
        // so groups left out of the cache disappear from the XML. An empty cache writes an empty
        // list.
        GroupListType groupList = GroupListType.Factory.newInstance();
        for (String group : getGroupsCache()) {
            groupList.addNewGroup().setName(group);
        }
        if (isDefault()) {
            getCfg().getRepositoryDefaults().getSecurity().setRequiredGroups(groupList);
        } else {
            getCfg().getRepositoryArray(getRep()).getSecurity().setRequiredGroups(groupList);
        }
        // A save failure is not thrown but recorded as an action error, which execute then sees
        // through hasErrors.
        try {
            saveCfg();
        } catch (IOException e) {
            addActionError("Error saving config file: " + e);
        }
    }
}
