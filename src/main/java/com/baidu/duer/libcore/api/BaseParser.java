package com.baidu.duer.libcore.api;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads a response body into the target class. A body {"status", "msg", "data"} is an envelope:
 * a non-zero status is the server's error, else "data" is read; any other body is read whole.
 */
public class BaseParser<T> {

    /**
     * Shared with the Builder passed in, so deserializers added to that Builder later still apply
     * here.
     */
    private final Builder builder;

    public BaseParser(Class<T> target) {
        this(new Builder());
        builder.setTarget(target);
    }

    public BaseParser(Builder builder) {
        this.builder = builder;
    }

    /**
     * @throws ServerError for an envelope with a non-zero status
     * @throws com.google.gson.JsonParseException for a body that is not the target
     */
    @SuppressWarnings("unchecked")
    public T parse(String body) {
        // A body that is not JSON throws here as a JsonParseException.
        JsonElement data = new JsonParser().parse(body);
        // Only an object with a "status" key is an envelope; arrays and other objects are read
        // whole.
        if (data.isJsonObject() && data.getAsJsonObject().has("status")) {
            JsonObject envelope = data.getAsJsonObject();
            int status = envelope.get("status").getAsInt();
            if (status != 0) {
                JsonElement msg = envelope.get("msg");
                // A missing or null msg becomes an empty message.
                throw new ServerError(status, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
            }
            // An absent "data" leaves null, and a model target then reads as null.
            data = envelope.get("data");
        }
        // a list answer without data reads as an empty list, not null
        if (builder.type == Builder.Type.list && (data == null || data.isJsonNull())) {
            data = new JsonArray();
        }
        // A new Gson per call, so every deserializer added to the builder before this call is
        // used.
        return (T) builder.gsonBuilder.create().fromJson(data, builder.target);
    }

    /** The server's own error: its status and message. */
    public static class ServerError extends RuntimeException {
        private final int status;

        public ServerError(int status, String msg) {
            super(msg);
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class Builder {

        public enum Type {
            model, list
        }

        private Class<?> target = Object.class;
        private Type type = Type.model;
        private final GsonBuilder gsonBuilder = new GsonBuilder();

        public Builder setTarget(Class<?> target) {
            this.target = target;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder addDeserializer(Class<?> type, JsonDeserializer<?> deserializer) {
            gsonBuilder.registerTypeAdapter(type, deserializer);
            return this;
        }
    }
}
