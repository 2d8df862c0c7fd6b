/*
 * Immutable text message with a timestamp, sender and body, created only through its Builder
 * because the constructor is private. The Builder collects the body piece by piece with appendBody
 * and joins the pieces when build() runs.
 */
package bluetooth.others;

public class Message {
    public final long timestamp;
    public final String from;
    public final String body;

    private Message(long timestamp, String from, String body) {
        this.timestamp = timestamp;
        this.from = from;
        this.body = body;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Lines end with \r\n, except the body, which is followed by \n before the closing brace.
        builder.append("sms {\r\n");
        builder.append("timestamp:").append(this.timestamp).append("\r\n");
        builder.append("from:").append(this.from).append("\r\n");
        builder.append("body:").append(this.body);
        builder.append("\n}");
        return builder.toString();
    }

    public static class Builder {
        private long timestamp;
        private String from;
        /**
         * Starts empty, so a message built with no appendBody call has the body "", while an unset
         * from stays null.
         */
        private StringBuilder body;

        public Builder() {
            this.body = new StringBuilder();
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public String getFrom() {
            return from;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public String getBody() {
            return body.toString();
        }

        public Builder appendBody(String bodyPart) {
            this.body.append(bodyPart);
            return this;
        }

        /**
         * The body becomes a String at this point, so later appends to the Builder only affect
         * messages built afterwards.
         */
        public Message build() {
            return new Message(this.getTimestamp(), this.getFrom(), this.getBody());
        }
    }
}
