/*
 * Supplies entries for an RSS view. execute only returns SUCCESS, and the view reads
 * getNotifications and getReviews, each of which builds a new list of RSSItem beans on every call.
 * The feed user defaults to the current user and can be replaced by name through setUser.
 * Notifications are read inside a transaction, with failures logged rather than thrown; reviews
 * come from those in the Approve, Review and Summarize states.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.notification.Notification;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.fisheye.logging.Logs;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RSSAction extends BaseAction{

    /**
     * Field initialisers run after BaseAction's constructor, so the site URL and default user come
     * from the request CrucibleFilter holds at construction.
     */
    private String siteurl= CrucibleFilter.getSiteURL();
    private CrucibleUser user = getCurrentUser();

    @Override
    public String execute() throws Exception {
        return SUCCESS;
    }

    public void setUser(String userName){
        // Replaces the default user; getNotifications returns an empty list whenever the user that
        // results is null.
        user = CrucibleUserManager.getUserByName(userName);
    }

    /**
     * Inner bean holding one feed entry: title, date, author email, link, description and guid.
     */
    public class RSSItem{
        private String title;
        private Date date;
        private String author;
        private String link;
        private String description;
        private String guid;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public RSSItem() {
        }
    }

    public String getSiteurl() {
        return siteurl;
    }

    public List getNotifications(){
        List items = new LinkedList();
        if(user !=null){
          try{
              beginTx();
              // Asks for at most the 20 latest notifications for the user, in the order the
              // manager returns them.
              List recipients = NotificationManager.INSTANCE.getLatestNotifications(user, 20);
              Iterator iterator = recipients.iterator();
              while(iterator.hasNext()) {
                  Notification note = (Notification) iterator.next();
                  RSSItem item = new RSSItem();
                  // When a notification has no actioner, the author falls back to the email of the
                  // review's moderator.
                  if(note.getActioner()!= null)
                    item.setAuthor(note.getActioner().getEmailStr());
                  else
                    item.setAuthor(note.getReview().getModerator().getEmailStr());
                  item.setDate(note.getCreateDate());
                  item.setTitle(note.getRSSTitle());
                  item.setLink(note.getLink());
                  item.setDescription(note.getRSSNote());
                  // The guid is the notification id as text, so each entry is identified by its
                  // notification.
                  item.setGuid(note.getId().toString());
                  items.add(item);
              }
            commitTx();

          }catch(Throwable e){
              // Any Throwable is logged and swallowed: the items built before the failure are
              // still returned, and the finally block rolls back work that was not committed.
              Logs.APP_LOG.error(e.getMessage(), e);
          }finally{
              rollbackTxIfNotCommited();
          }
        }

        return items;
    }

    public List getReviews(){
        List items = new LinkedList();
        // Duplicate reviews collapse in the HashSet, but its iteration order is undefined, so the
        // feed is not in date order.
        HashSet reviews = new HashSet();

        // The states are passed to ReviewManager by name.
        String[] states = {"Approve", "Review", "Summarize"};
        reviews.addAll(ReviewManager.getReviewsInStates(states));

        for(Iterator iterator = reviews.iterator(); iterator.hasNext();){
            Review review = (Review) iterator.next();
            RSSItem item = new RSSItem();
            item.setAuthor(review.getAuthor().getEmailStr());
            item.setDate(review.getCreateDate());
            // Shape: perma id, a colon and space, the review name, then the state name in
            // parentheses with no space before it.
            item.setTitle(review.getPermaId()+": "+review.getName()+"("+review.getStateName()+")");
            // The site URL, "cru/" and the perma id are joined directly, with no separator added.
            item.setLink(siteurl+"cru/" + review.getPermaId());
            item.setDescription(item.getTitle());
            item.setGuid(review.getId().toString());
            items.add(item);
        }


        return items;
    }
}
