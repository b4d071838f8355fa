/*
 * Plain bean that fastjson fills from a notice's JSON through its setters; the screens read it
 * through the getters, and it holds no logic of its own.
 */
package com.cyrator.modes;

/**
 * A notice (fastjson bean); createTime is epoch milliseconds as text.
 */
public class MessageDetail {
    private String id;
    private String content;
    /**
     * A primitive, so a notice whose JSON lacks the flag reads as unread (false).
     */
    private boolean read;
    private int category;
    /**
     * Parse it to a long (Long.parseLong) before handing it to Common.ms2Date, which takes
     * milliseconds.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
