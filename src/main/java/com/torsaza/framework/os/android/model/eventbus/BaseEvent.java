package com.torsaza.framework.os.android.model.eventbus;

/**
 * Event object posted through the EventBus by tag, carrying a string and a flag (the home screen's
 * events "onResume", "OnLoadBookStore", opened web pages and files).
 */
public class BaseEvent {
    private String tagString;
    private boolean tagBoolean;

    public String getTagString() {
        return tagString;
    }

    public void setTagString(String tagString) {
        this.tagString = tagString;
    }

    public boolean isTagBoolean() {
        return tagBoolean;
    }

    public void setTagBoolean(boolean tagBoolean) {
        this.tagBoolean = tagBoolean;
    }
}
