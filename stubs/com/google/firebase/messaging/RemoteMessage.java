// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging): a push message with
// its data map. A test or run builds one with RemoteMessage.Builder(to).setData(map).build(), or
// from the extras of the intent that starts a FirebaseMessagingService. Parcelable, so it can
// travel as an Intent extra.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage implements Parcelable {

    private final String to;
    private final String messageId;
    private final String messageType;
    private final Map<String, String> data;

    private RemoteMessage(String to, String messageId, String messageType, Map<String, String> data) {
        this.to = to;
        this.messageId = messageId;
        this.messageType = messageType;
        this.data = data;
    }

    /**
     * The extras of a delivered message: every String extra is a data entry, except the message
     * id ("google.message_id"), the type ("message_type") and the recipient ("google.to").
     */
    public RemoteMessage(Bundle extras) {
        this(extras.getString("google.to"), extras.getString("google.message_id"), extras.getString("message_type"),
                new HashMap<String, String>());
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals("google.to") && !key.equals("google.message_id")
                    && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(to);
        dest.writeString(messageId);
        dest.writeString(messageType);
        dest.writeMap(data);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            String to = in.readString();
            String messageId = in.readString();
            String messageType = in.readString();
            Map<String, String> data = new HashMap<>();
            in.readMap(data, RemoteMessage.class.getClassLoader());
            return new RemoteMessage(to, messageId, messageType, data);
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    public static class Builder {
        private final String to;
        private String messageId;
        private String messageType;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, messageId, messageType, new HashMap<>(data));
        }
    }
}
