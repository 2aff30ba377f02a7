/*
 * Handles the Edit and Delete links on the project list, whose op and id values come from
 * ProjectData.Operation. The work runs inside a transaction callback. Edit loads the project into
 * ProjectData for the form and returns "success". Delete refuses the default project, and
 * otherwise returns "list" or "error" depending on whether the project manager deleted it. Any
 * other op throws.
 */
package com.evbevex.crucible.actions.admin.project;

import com.atlassian.crucible.spi.TxCallback;
import com.evbevex.crucible.model.Project;

import org.springframework.transaction.TransactionStatus;

public class ProjectOperationAction extends AbstractProjectFormAction
{
    private String op;
    private String id = null;
    private ProjectData project;
    private ProjectDataFactory projectDataFactory;

    public String getOp()
    {
        return op;
    }

    public void setOp(String op)
    {
        this.op = op;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public String execute() throws Exception {
        // Both branches, and the lookups in getProject, run inside this one transaction callback.
        return txTemplate.execute(new TxCallback<String>() {
            public String doInTransaction(TransactionStatus status) throws Exception {
                if ("Edit".equals(op)) {
                    project = projectDataFactory.createFromProject(getProject());
                } else if ("Delete".equals(op)) {
                    final Project p = getProject();
                    // The default project is matched with equals against the project loaded by id.
                    if (projectManager.getDefaultProject().equals(p)) {
                        addActionError("Default Project can't be deleted.");
                        return "error";
                    }
                    // A false result from the manager is reported as the project still having
                    // reviews.
                    if (projectManager.deleteProject(p)) {
                        return "list";
                    }
                    addActionError("Project can't be deleted, it still has reviews.");
                    return "error";
                } else {
                    throw new RuntimeException("Unrecognised operation " + op);
                }

                return "success";
            }
        });
    }

    /**
     * Parses the string id on each call. A null or non-numeric id, such as "abc", makes
     * Integer.parseInt throw, and that is rethrown as a RuntimeException naming the value.
     */
    private Project getProject()
    {
        try
        {
            int idInt = Integer.parseInt(id);
            return projectManager.getProjectById(idInt);
        }
        catch (NumberFormatException nfe)
        {
            throw new RuntimeException(id + " is not a valid integer", nfe);
        }
    }

    /**
     * Null unless an Edit has run in this action.
     */
    public ProjectData getProjectData()
    {
        return project;
    }

    // setter injection
    public void setProjectDataFactory(ProjectDataFactory projectDataFactory)
    {
        this.projectDataFactory = projectDataFactory;
    }
}
