/*
 * Stand-in for the app's backend database and the Aliyun OSS bucket: the in-memory state that
 * StandInServer reads and changes. The real server and bucket cannot be had, so this holds exactly
 * what the app's API calls and uploads create. Nothing is written to disk.
 *
 * Tests may read these fields; lock on the store (synchronized (StandInServer.STORE)) while the
 * server may still be writing.
 */
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** userId → account. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** blogId → post, in creation order. */
    public final Map<String, Blog> blogs = new LinkedHashMap<>();
    /** All comments, oldest first. */
    public final List<Comment> comments = new ArrayList<>();
    /** groupId → group chat. */
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** IM messages routed to each user and not yet fetched (userId → oldest first). */
    public final Map<String, List<ImMessage>> imQueues = new HashMap<>();
    /** Grows with every IM message routed to a user. */
    public long imSeq;
    public final List<Invitation> invitations = new ArrayList<>();
    /** mobile → last SMS code sent and not yet used. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Transport types offered by /api/blog/truckList (the server's own reference table). */
    public final List<TransportType> trucks = new ArrayList<>();
    public final List<TransportType> boats = new ArrayList<>();
    /** Ads the operator placed: adsId → adsMediaJson (an AdMediaJsonBean as JSON), oldest first. */
    public final Map<String, String> ads = new LinkedHashMap<>();
    /** OSS object key (without bucket) → stored object. */
    public final Map<String, OssObject> objects = new LinkedHashMap<>();
    /** OSS uploadId → multipart upload in progress. */
    public final Map<String, MultipartUpload> uploads = new HashMap<>();

    /** Grows with every publish or polish; orders posts and drives the friend-post red dot. */
    public long seq;

    public Store() {
        reset();
    }

    public synchronized void reset() {
        users.clear();
        blogs.clear();
        comments.clear();
        groups.clear();
        feedback.clear();
        reports.clear();
        messages.clear();
        imQueues.clear();
        imSeq = 0;
        invitations.clear();
        smsCodes.clear();
        // Clearing objects and uploads empties the whole bucket at once and drops every unfinished
        // multipart upload; a real OSS bucket keeps its objects and open uploads until each is
        // deleted or aborted.
        objects.clear();
        uploads.clear();
        ads.clear();
        seq = 0;
        trucks.clear();
        boats.clear();
        trucks.add(new TransportType("T01", "油罐车"));
        trucks.add(new TransportType("T02", "危化品罐车"));
        trucks.add(new TransportType("T03", "沥青罐车"));
        boats.add(new TransportType("B01", "油船"));
        boats.add(new TransportType("B02", "化学品船"));
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    public synchronized List<Comment> commentsOf(String blogId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.blogId.equals(blogId)) list.add(c);
        }
        return list;
    }

    public static class User {
        public String userId;
        public String mobile;
        /** "" until set through /api/user/setPassword. */
        public String password = "";
        public String token = "";
        public String imToken = "";
        public String nickName = "";
        public String sex = "";
        public String signature = "";
        public String address = "";
        public String preference = "";
        public String enterpriseName = "";
        public String businessLicense = "";
        public String website = "";
        /** "0" none or pending (pending when enterpriseName is set), "1" certified, "2" rejected. */
        public String enterpriseAuth = "0";
        /** Opaque version string; changes whenever the profile or avatar changes. */
        public String updateTime = "";
        /** Users this one follows (userId → time followed). */
        public final Map<String, Long> following = new LinkedHashMap<>();
        /** New followers not yet looked at (red dot on the friend list). */
        public final Set<String> newFollowers = new LinkedHashSet<>();
        /** Remark this user gave another user (userId → remark). */
        public final Map<String, String> remarks = new HashMap<>();
        /** Users this one starred. */
        public final Set<String> stars = new LinkedHashSet<>();
        /** Oil-circle permission this user set for another user (userId → auth). */
        public final Map<String, String> auths = new HashMap<>();
        /** Users this one blacklisted, oldest first. */
        public final Set<String> blacklist = new LinkedHashSet<>();
        /** Phone-book entries exactly as uploaded. */
        public final List<String> uploadedMobiles = new ArrayList<>();
        /** Favourite blogs (blogId → time), oldest first. */
        public final Map<String, Long> favourites = new LinkedHashMap<>();
        /** Store.seq when the friend-post feed was last opened at page 1. */
        public long friendFeedSeenSeq;
        public long createTime;
    }

    public static class Blog {
        public String blogId;
        public String userId;
        public int blogType;
        public String productName = "";
        public String blogDescription = "";
        public String blogMediaJson = "";
        public String extLink = "";
        public String sendAddress = "";
        public String sendAddressDisplay = "";
        public String receiveAddress = "";
        public String receiveAddressDisplay = "";
        public String transportType = "";
        public String transportName = "";
        public int viewCount;
        public long createTime;
        /** Publish time, renewed by a polish; shown as updateTime and used for ordering. */
        public long fireTime;
        public long fireSeq;
        /** Day (yyyy-MM-dd) of the last polish, "" if never polished. */
        public String lastPolishDay = "";
    }

    public static class Comment {
        public String commentId;
        public String blogId;
        public String fromUserId;
        /** "" for a top-level comment. */
        public String toUserId;
        public String commentContent;
        public long createTime;
    }

    public static class Group {
        public String id;
        public String groupName;
        public String masterUserId;
        /** Member userIds in joining order, master included. */
        public final List<String> members = new ArrayList<>();
    }

    public static class Feedback {
        public String userId;
        public String feedback;
        public long time;
    }

    public static class Report {
        /** Logged-in user who sent the report, "" for a guest. */
        public String reporterUserId;
        /** The userId field as sent by ReportActivity. */
        public String userId;
        public String blogId;
        public String report;
        public long time;
    }

    public static class Message {
        public String fromUserId;
        /** A userId, or a groupId for a group chat. */
        public String toUserId;
        public boolean toGroup;
        public String messageContent;
        public long time;
    }

    /** One IM message as one recipient gets it (the IM stand-in's wire format). */
    public static class ImMessage {
        public long seq;
        /** "PRIVATE" or "GROUP". */
        public String type;
        /** As the recipient sees it: the sender for PRIVATE, the group id for GROUP. */
        public String targetId;
        public String senderUserId;
        public long sentTime;
        /** The IM kit's content type name ("RC:TxtMsg", "RC:CardMsg", "RC:ReadNtf"). */
        public String objectName;
        /** The content's fields, a JSON text. */
        public String content;
    }

    public static class Invitation {
        public String fromUserId;
        public String mobile;
        public long time;
    }

    public static class TransportType {
        public String transportCode;
        public String transportName;

        public TransportType(String transportCode, String transportName) {
            this.transportCode = transportCode;
            this.transportName = transportName;
        }
    }

    public static class OssObject {
        public String key;
        public byte[] data;
        /** Content-Type sent with the upload, may be "". */
        public String contentType;
        public String etag;
        public long lastModified;
    }

    public static class MultipartUpload {
        public String uploadId;
        public String key;
        public String contentType;
        public final Map<Integer, byte[]> parts = new HashMap<>();
        public final Map<Integer, String> partEtags = new HashMap<>();
    }
}
