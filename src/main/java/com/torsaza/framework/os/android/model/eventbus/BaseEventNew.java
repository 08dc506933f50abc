package com.torsaza.framework.os.android.model.eventbus;

/**
 * Event object posted through the EventBus by tag: an int, a string and an object, set with the
 * Builder.
 */
public class BaseEventNew {
    public int tagInt;
    public String tagString;
    public Object tagObject;

    private BaseEventNew(Builder builder) {
        this.tagInt = builder.tagInt;
        this.tagString = builder.tagString;
        this.tagObject = builder.tagObject;
    }

    public static class Builder {
        private int tagInt;
        private String tagString;
        private Object tagObject;

        public Builder withInt(int value) {
            this.tagInt = value;
            return this;
        }

        public Builder withObject(Object value) {
            this.tagObject = value;
            return this;
        }

        public BaseEventNew build() {
            return new BaseEventNew(this);
        }
    }
}
